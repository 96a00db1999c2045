/*
 * Checks the message service: messages looked up by path in messages.yml and rendered with
 * placeholders, raw text rendered as a component, and sending to a sender with or without the
 * prefix. A path that is not found renders a Missing message marker instead of failing.
 */
package com.torreria.xzcore;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torreria.xzcore.api.XzMessageService;

import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.junit.jupiter.api.Test;

/** Job 7: messages from messages.yml and from raw text, sent with and without the prefix. */
class MessageServiceTest extends EnabledPluginTest {

    @Test
    void renderLooksUpThePathAndComponentRendersTheText() {
        XzMessageService messages = api().messages();
        // The usage message takes its version from the placeholder map, here 9.9, not the plugin's
        // own version.
        assertEquals("XzCore v9.9: /xzcore health | reload | debug [on|off]",
                plain(messages.render("usage", Map.of("version", "9.9"))));
        assertEquals("[XzCore] ", plain(messages.render("prefix")));

        // The red tag colours the root component, and the value's <bold> tag does not show in the
        // plain text.
        Component raw = messages.component("<red>Hi <who></red>", Map.of("who", "<bold>Ann"));
        assertEquals("Hi Ann", plain(raw));
        assertEquals(NamedTextColor.RED, raw.color());
        // A single string is treated as text, not a path: usage comes back unchanged while
        // render("usage") looks it up.
        assertEquals("usage", plain(messages.component("usage")));
    }

    @Test
    void aMissingPathShowsTheMarker() {
        assertEquals("Missing message: no.such", plain(api().messages().render("no.such")));
        Sender sender = new Sender(true);
        // A missing path is sent as the marker with no prefix, unlike the found message in
        // sendAndSendPrefixed.
        api().messages().sendPrefixed(sender, "no.such");
        assertEquals(List.of("Missing message: no.such"), sender.lines);
    }

    @Test
    void sendAndSendPrefixed() {
        Sender sender = new Sender(true);
        api().messages().send(sender, "debug-toggled", Map.of("state", "on"));
        api().messages().sendPrefixed(sender, "debug-toggled", Map.of("state", "off"));
        assertEquals(List.of("Debug logging is now on.", "[XzCore] Debug logging is now off."), sender.lines);
    }
}
