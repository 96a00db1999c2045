/*
 * Turns MiniMessage strings and configured message paths into Adventure components and sends them
 * to command senders. render and sendPrefixed look the path up through the config service. When
 * the message is absent, each substitutes a red notice naming the path. Placeholders become
 * component tags through resolvers. reload does nothing here, and the lifecycle flag is not
 * checked.
 */
package com.torreria.xzcore.service.impl;

import com.torreria.xzcore.api.XzConfigService;
import com.torreria.xzcore.api.XzMessageService;
import com.torreria.xzcore.service.LifecycleManaged;

import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.command.CommandSender;

public final class MessageServiceImpl implements XzMessageService, LifecycleManaged {
    /**
     * The <path> tag is filled through resolvers, so the missing path itself is parsed as
     * MiniMessage before insertion.
     */
    private static final String MISSING_TEMPLATE = "<red>Missing message: <path></red>";

    private final XzConfigService configService;
    private final MiniMessage miniMessage;
    private boolean initialized;

    public MessageServiceImpl(final XzConfigService configService) {
        this.configService = configService;
        this.miniMessage = MiniMessage.miniMessage();
    }

    @Override
    public void initialize() {
        initialized = true;
    }

    @Override
    public void shutdown() {
        initialized = false;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public String getName() {
        return "XzMessageService";
    }

    @Override
    public Component component(final String input) {
        return component(input, Map.of());
    }

    @Override
    public Component component(final String input, final Map<String, String> placeholders) {
        // Null input parses as an empty string; placeholders must be non-null because resolvers
        // streams its entries.
        return miniMessage.deserialize(input == null ? "" : input, resolvers(placeholders));
    }

    @Override
    public Component render(final String path) {
        return render(path, Map.of());
    }

    @Override
    public Component render(final String path, final Map<String, String> placeholders) {
        // Passing null as the default lets a missing message be told apart from one configured as
        // empty.
        final String message = configService.getMessageString(path, null);
        if (message == null) {
            return component(MISSING_TEMPLATE, Map.of("path", path));
        }
        return component(message, placeholders);
    }

    @Override
    public void send(final CommandSender sender, final String path) {
        send(sender, path, Map.of());
    }

    @Override
    public void send(final CommandSender sender, final String path, final Map<String, String> placeholders) {
        sender.sendMessage(render(path, placeholders));
    }

    @Override
    public void sendPrefixed(final CommandSender sender, final String path) {
        sendPrefixed(sender, path, Map.of());
    }

    @Override
    public void sendPrefixed(final CommandSender sender, final String path, final Map<String, String> placeholders) {
        // The prefix defaults to empty and is joined before parsing, so placeholders resolve in
        // both parts and tags opened in the prefix carry into the message. A missing message is
        // sent without the prefix.
        final String prefix = configService.getMessageString("prefix", "");
        final String message = configService.getMessageString(path, null);
        if (message == null) {
            sender.sendMessage(component(MISSING_TEMPLATE, Map.of("path", path)));
            return;
        }
        sender.sendMessage(component(prefix + message, placeholders));
    }

    @Override
    public void reload() {
    }

    private TagResolver[] resolvers(final Map<String, String> placeholders) {
        // Each value is itself parsed as MiniMessage and inserted as a component, so a value of
        // "<green>5" shows green; null values become empty text.
        return placeholders.entrySet().stream()
                .map(entry -> Placeholder.component(entry.getKey(), miniMessage.deserialize(entry.getValue() == null ? "" : entry.getValue())))
                .toArray(TagResolver[]::new);
    }
}
