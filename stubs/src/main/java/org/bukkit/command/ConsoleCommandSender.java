/* Stand-in for the Paper API: the server console, which holds every permission and prints plain text. */
package org.bukkit.command;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

/**
 * A class here; Paper has an interface.
 */
public final class ConsoleCommandSender implements CommandSender {
    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public void sendMessage(Component message) {
        System.out.println(PlainTextComponentSerializer.plainText().serialize(message));
    }
}
