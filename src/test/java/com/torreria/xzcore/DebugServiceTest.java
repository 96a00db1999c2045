/*
 * Checks that debug messages are logged only while debug is enabled, and that setEnabled writes
 * the flag into config.yml. It also checks that snapshot reports the flag together with the plugin
 * name and version, and that the flag survives a restart.
 */
package com.torreria.xzcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torreria.xzcore.api.XzDebugService;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** Job 19: debug logging that is switched, persisted and shown. */
class DebugServiceTest extends EnabledPluginTest {

    @Test
    void debugLogsOnlyWhenEnabledAndPersists() throws Exception {
        XzDebugService debug = api().debug();
        List<String> log = capture(Logger.getLogger("XzCore"));
        debug.debug("hidden");
        debug.setEnabled(true);
        debug.debug("shown");
        // "hidden" was sent while debug was off, so only "shown" is logged.
        assertEquals(List.of("[debug] shown"), log);
        assertTrue(YamlConfiguration.loadConfiguration(dataFile("config.yml")).getBoolean("debug.enabled", false));
        assertEquals(Map.of("enabled", "true", "plugin", "XzCore", "version", "0.2.0"), debug.snapshot());

        // After the restart the flag is read back from config.yml.
        restart(null);
        assertTrue(api().debug().isEnabled());
    }
}
