/*
 * Contract for command helpers: permission checks for a sender, and narrowing a set of completion
 * candidates by typed input.
 */
package com.torreria.xzcore.api;

import java.util.Collection;
import java.util.List;

import org.bukkit.command.CommandSender;

public interface XzCommandService {
    boolean has(CommandSender sender, String permission);
    List<String> filter(Collection<String> candidates, String input);
}
