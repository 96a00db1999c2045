/*
 * Contract for chat messages: render configured paths or raw text as Adventure components, with or
 * without placeholders, and send them to a sender, with or without a prefix.
 */
package com.torreria.xzcore.api;

import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;

public interface XzMessageService {
    /**
     * Looks the text up by path; component takes the text itself.
     */
    Component render(String path);
    Component render(String path, Map<String, String> placeholders);
    Component component(String text);
    Component component(String text, Map<String, String> placeholders);
    void send(CommandSender sender, String path);
    void send(CommandSender sender, String path, Map<String, String> placeholders);
    void sendPrefixed(CommandSender sender, String path);
    void sendPrefixed(CommandSender sender, String path, Map<String, String> placeholders);
    /**
     * Rereads the message source.
     */
    void reload();
}
