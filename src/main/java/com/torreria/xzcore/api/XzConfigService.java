/*
 * Contract for the core's configuration and messages files, with typed getters that fall back to a
 * given default. It also lets other plugins resolve, load and save their own data files.
 */
package com.torreria.xzcore.api;

import java.io.File;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public interface XzConfigService {
    FileConfiguration config();
    FileConfiguration messages();
    void reload();
    void save();

    /**
     * Each typed getter returns def when the path is absent; getStringList takes no default.
     */
    String getString(String path, String def);
    String getMessageString(String path, String def);
    boolean getBoolean(String path, boolean def);
    int getInt(String path, int def);
    long getLong(String path, long def);
    double getDouble(String path, double def);
    List<String> getStringList(String path);

    File resolveDataFile(Plugin plugin, String fileName);
    FileConfiguration loadConfiguration(Plugin plugin, String fileName);
    void saveConfiguration(FileConfiguration config, File file);
}
