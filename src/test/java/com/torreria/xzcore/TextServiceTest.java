/*
 * Checks text placeholders and rendering: a null value becomes empty text, a name with no entry
 * stays as written, lists are filled element by element, and render fills placeholders and turns
 * tags into styling.
 */
package com.torreria.xzcore;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torreria.xzcore.api.XzTextService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.format.TextDecoration;

import org.junit.jupiter.api.Test;

/** Job 13: placeholders in text and lists, and rendering to a component. */
class TextServiceTest extends EnabledPluginTest {

    @Test
    void placeholdersAreAppliedAndRendered() {
        XzTextService text = api().text();
        // A mutable map is needed because Map.of rejects null values, and the null for rank is the
        // case under test.
        Map<String, String> values = new HashMap<>(Map.of("player", "Ann"));
        values.put("rank", null);
        assertEquals("Hi Ann [] <other>", text.apply("Hi <player> [<rank>] <other>", values));
        assertEquals(List.of("Ann", "-Ann-"), text.apply(List.of("<player>", "-<player>-"), values));

        var component = text.render("<bold>Hi <player>", Map.of("player", "Bob"));
        assertEquals("Hi Bob", plain(component));
        assertEquals(TextDecoration.State.TRUE, component.decoration(TextDecoration.BOLD));
    }
}
