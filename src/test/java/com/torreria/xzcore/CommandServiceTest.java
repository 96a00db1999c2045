/*
 * Checks has against senders with and without the permission, and checks filter's
 * case-insensitive, order-keeping prefix match, including empty and null input, which keep every
 * candidate.
 */
package com.torreria.xzcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torreria.xzcore.api.XzCommandService;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Job 16: permission checks and tab-completion filtering. */
class CommandServiceTest extends EnabledPluginTest {

    @Test
    void permissionAndFilter() {
        XzCommandService commands = api().commands();
        assertTrue(commands.has(new Sender(true), "xzcore.admin"));
        assertFalse(commands.has(new Sender(false), "xzcore.admin"));

        List<String> candidates = List.of("Reload", "reset", "health");
        // "RE" keeps Reload and reset in their original case and drops health.
        assertEquals(List.of("Reload", "reset"), commands.filter(candidates, "RE"));
        assertEquals(candidates, commands.filter(candidates, ""));
        assertEquals(candidates, commands.filter(candidates, null));
        assertEquals(List.of(), commands.filter(candidates, "x"));
    }
}
