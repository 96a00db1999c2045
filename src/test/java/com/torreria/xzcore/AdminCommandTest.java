/*
 * Drives the admin command through the test server's dispatch and tabComplete helpers, with a
 * sender that either has or lacks the permission. Each test compares the exact text produced from
 * messages.yml. Some tests edit the data files on disk before reloading, and the debug tests read
 * config.yml back to confirm the flag was written.
 */
package com.torreria.xzcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** Jobs 2 to 5: /xzcore health, reload, debug, usage, permission and tab completion. */
class AdminCommandTest extends EnabledPluginTest {

    @Test
    void healthGivesOneHealthyLinePerCheck() {
        List<String> lines = dispatch(true, "xzcore health");
        // Eight checks are expected, with the database line fourth; the order comes from the
        // health snapshot.
        assertEquals(8, lines.size());
        assertEquals("[XzCore] database: OK - SQLITE connection active", lines.get(3));
        assertTrue(lines.stream().allMatch(line -> line.contains(": OK - ")), lines.toString());
    }

    @Test
    void reloadRereadsMessagesAndTheDebugFlag() throws Exception {
        Path messages = dataFile("messages.yml").toPath();
        // Only the file on disk changes; the loaded messages stay the same until reload re-reads
        // them.
        Files.writeString(messages, Files.readString(messages).replace("XzCore v<version>", "Edited v<version>"));
        Path config = dataFile("config.yml").toPath();
        Files.writeString(config, Files.readString(config).replace("enabled: false", "enabled: true"));

        assertEquals(List.of("[XzCore] config.yml and messages.yml reloaded."), dispatch(true, "xzcore reload"));
        // The bare command prints usage, whose text now comes from the edited messages.yml.
        assertTrue(dispatch(true, "xzcore").get(0).startsWith("[XzCore] Edited v0.2.0"));
        assertTrue(api().debug().isEnabled());
    }

    @Test
    void debugShowsTheSnapshotAndSwitchesLogging() {
        // Snapshot entries are expected in this order: enabled, plugin, version.
        assertEquals(List.of("[XzCore] enabled: false", "[XzCore] plugin: XzCore", "[XzCore] version: 0.2.0"),
                dispatch(true, "xzcore debug"));
        assertEquals(List.of("[XzCore] Debug logging is now on."), dispatch(true, "xzcore debug on"));
        assertTrue(YamlConfiguration.loadConfiguration(dataFile("config.yml")).getBoolean("debug.enabled", false));
        // Upper-case OFF is accepted because the toggle is lowercased.
        dispatch(true, "xzcore debug OFF");
        assertFalse(api().debug().isEnabled());
        assertFalse(YamlConfiguration.loadConfiguration(dataFile("config.yml")).getBoolean("debug.enabled", true));
    }

    @Test
    void usageAndPermission() {
        List<String> usage = List.of("[XzCore] XzCore v0.2.0: /xzcore health | reload | debug [on|off]");
        assertEquals(usage, dispatch(true, "xzcore"));
        assertEquals(usage, dispatch(true, "xzcore nosuch"));

        List<String> refused = List.of("[XzCore] You do not have permission to use this command.");
        assertEquals(refused, dispatch(false, "xzcore health"));
        assertEquals(refused, dispatch(false, "xzcore debug on"));
        // The refused "debug on" leaves the flag off.
        assertFalse(api().debug().isEnabled());
    }

    @Test
    void tabCompletionOffersMatchingSubCommands() {
        Sender admin = new Sender(true);
        // "De" matches "debug" because the filter ignores case.
        assertEquals(List.of("debug"), server.tabComplete(admin, "xzcore De"));
        assertEquals(List.of("health", "reload", "debug"), server.tabComplete(admin, "xzcore "));
        assertEquals(List.of("on", "off"), server.tabComplete(admin, "xzcore debug "));
        assertEquals(List.of("off"), server.tabComplete(admin, "xzcore debug of"));
        // No second argument is offered after health.
        assertEquals(List.of(), server.tabComplete(admin, "xzcore health "));
        assertEquals(List.of(), server.tabComplete(new Sender(false), "xzcore "));
    }
}
