/* Stand-in for the Paper API: what an executor and a tab completer are handed for the command they serve. */
package org.bukkit.command;

/**
 * Holds no name, label or permission in this stub, unlike Paper's Command.
 */
public abstract class Command {
}
