/* Stand-in for the Paper API: whoever runs a command; messages arrive through Adventure's Audience. */
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

/**
 * Lacks getName and sendMessage(String), which Paper's CommandSender has.
 */
public interface CommandSender extends Audience {
    boolean hasPermission(String name);
}
