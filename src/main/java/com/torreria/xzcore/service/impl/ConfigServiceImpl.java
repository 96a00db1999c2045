/*
 * Holds the plugin's two YAML files. config.yml stays in the plugin's own config object and is
 * read through typed getters, while messages.yml is parsed into a separate field. initialize
 * copies the default config.yml and then calls reload, which re-reads both; messages stays null
 * until that first reload, so messages() and getMessageString depend on initialize having run. The
 * remaining helpers resolve, load and save YAML files in any plugin's data folder, and a failed
 * save is logged instead of thrown.
 */
package com.torreria.xzcore.service.impl;

import com.torreria.xzcore.api.XzConfigService;
import com.torreria.xzcore.service.LifecycleManaged;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * config.yml through the plugin's own config handling, messages.yml loaded beside it; both are
 * written from the jar only when missing, so an admin's edits survive a restart.
 */
public final class ConfigServiceImpl implements XzConfigService, LifecycleManaged {
    private static final String MESSAGES_FILE = "messages.yml";

    private final JavaPlugin plugin;
    /**
     * Replaced with a new object on each reload, so a reference taken earlier keeps the old
     * contents.
     */
    private FileConfiguration messages;
    private boolean initialized;

    public ConfigServiceImpl(final JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void initialize() {
        // Writes the bundled config.yml only when none exists, before reload reads it.
        plugin.saveDefaultConfig();
        reload();
        initialized = true;
    }

    @Override
    public void shutdown() {
        initialized = false;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public String getName() {
        return "XzConfigService";
    }

    @Override
    public FileConfiguration config() {
        return plugin.getConfig();
    }

    @Override
    public FileConfiguration messages() {
        return messages;
    }

    @Override
    public void reload() {
        // config.yml is re-read first. messages.yml is copied from the jar again if it was deleted
        // since startup, so a removed file comes back with its defaults instead of loading empty.
        plugin.reloadConfig();
        final File messagesFile = new File(plugin.getDataFolder(), MESSAGES_FILE);
        if (!messagesFile.exists()) {
            plugin.saveResource(MESSAGES_FILE, false);
        }
        messages = YamlConfiguration.loadConfiguration(messagesFile);
    }

    @Override
    public void save() {
        // Writes the in-memory config, including any values set through config(), back to
        // config.yml.
        plugin.saveConfig();
    }

    @Override
    public String getString(final String path, final String def) {
        // Each scalar getter returns def when the path is absent; getStringList has no default and
        // yields an empty list instead.
        return config().getString(path, def);
    }

    @Override
    public String getMessageString(final String path, final String def) {
        return messages.getString(path, def);
    }

    @Override
    public boolean getBoolean(final String path, final boolean def) {
        return config().getBoolean(path, def);
    }

    @Override
    public int getInt(final String path, final int def) {
        return config().getInt(path, def);
    }

    @Override
    public long getLong(final String path, final long def) {
        return config().getLong(path, def);
    }

    @Override
    public double getDouble(final String path, final double def) {
        return config().getDouble(path, def);
    }

    @Override
    public List<String> getStringList(final String path) {
        return config().getStringList(path);
    }

    @Override
    public File resolveDataFile(final Plugin owner, final String fileName) {
        // Only joins the owner's data folder and the name; nothing is created on disk.
        return new File(owner.getDataFolder(), fileName);
    }

    @Override
    public FileConfiguration loadConfiguration(final Plugin owner, final String fileName) {
        return YamlConfiguration.loadConfiguration(resolveDataFile(owner, fileName));
    }

    @Override
    public void saveConfiguration(final FileConfiguration configuration, final File file) {
        try {
            // A path that cannot be written, such as one below an existing regular file, ends up
            // in the log with the path, and the caller gets no signal.
            configuration.save(file);
        } catch (final IOException exception) {
            plugin.getLogger().log(Level.WARNING, "Could not save " + file, exception);
        }
    }
}
