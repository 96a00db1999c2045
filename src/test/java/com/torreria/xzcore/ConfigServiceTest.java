/*
 * Reads config.yml and messages.yml through the service's getters, checking both present values
 * and fallback defaults. It then uses the helpers on another plugin's data folder. Finally it
 * checks that a save which cannot be written is logged instead of thrown.
 */
package com.torreria.xzcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torreria.xzcore.api.XzConfigService;

import java.io.File;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

/** Job 6: typed getters, the messages file, and another plugin's data file. */
class ConfigServiceTest extends EnabledPluginTest {

    @Test
    void gettersReadConfigYmlWithDefaults() {
        XzConfigService config = api().config();
        assertEquals("SQLITE", config.getString("database.type", "x"));
        // These values come from the bundled config.yml copied at startup.
        assertEquals(2, config.getInt("storage.plugin-sqlite.async-threads", 0));
        assertEquals(300000L, config.getLong("database.idle-timeout", 0L));
        assertFalse(config.getBoolean("debug.enabled", true));
        assertEquals(1.5, config.getDouble("no.such.path", 1.5));
        assertEquals("fallback", config.getString("no.such.path", "fallback"));
        // A missing list path gives an empty list, not null.
        assertEquals(List.of(), config.getStringList("no.such.path"));
        assertTrue(config.getMessageString("prefix", "").contains("XzCore"));
        assertEquals("none", config.getMessageString("no-such-message", "none"));
    }

    @Test
    void anotherPluginsFileIsResolvedSavedAndLoaded() {
        XzConfigService config = api().config();
        JavaPlugin shop = otherPlugin("Shop");
        File file = config.resolveDataFile(shop, "prices.yml");
        // The other plugin's file resolves inside that plugin's folder under the test's temporary
        // folder.
        assertEquals(new File(folder.toFile(), "plugins/Shop/prices.yml"), file);

        FileConfiguration prices = config.loadConfiguration(shop, "prices.yml");
        prices.set("items.diamond", 12.5);
        config.saveConfiguration(prices, file);
        // Loading the file again from disk shows the saved value.
        assertEquals(12.5, config.loadConfiguration(shop, "prices.yml").getDouble("items.diamond", 0));
    }

    @Test
    void aFailedSaveIsLoggedNotThrown() {
        List<String> log = capture(Logger.getLogger("XzCore"));
        // The target lies below config.yml, which is a regular file, so the save cannot succeed.
        File blocked = new File(plugin.getDataFolder(), "config.yml/inner.yml");
        api().config().saveConfiguration(api().config().config(), blocked);
        // The captured log holds only the message text.
        assertEquals(List.of("Could not save " + blocked), log);
    }
}
