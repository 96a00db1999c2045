/* Stand-in for the Paper API: a FileConfiguration in YAML, on SnakeYAML. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public final class YamlConfiguration extends FileConfiguration {

    public YamlConfiguration() {
        this(new LinkedHashMap<>());
    }

    private YamlConfiguration(Map<String, Object> values) {
        super(values);
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return values().isEmpty() ? "" : new Yaml(options).dump(values());
    }

    /** Empty when the reader holds no YAML mapping. */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        // Malformed YAML throws here, where Paper logs it and returns an empty configuration.
        Object loaded = new Yaml().load(reader);
        @SuppressWarnings("unchecked")
        Map<String, Object> values = loaded instanceof Map ? (Map<String, Object>) loaded : new LinkedHashMap<>();
        return new YamlConfiguration(values);
    }

    /** Empty when the file is missing or cannot be read, as on the server, which logs the failure. */
    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.exists()) {
            return new YamlConfiguration();
        }
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException | RuntimeException exception) {
            Logger.getLogger("Server").log(Level.SEVERE, "Cannot load " + file, exception);
            return new YamlConfiguration();
        }
    }
}
