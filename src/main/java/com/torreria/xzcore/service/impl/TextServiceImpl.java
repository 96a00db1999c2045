/*
 * Substitutes <key> placeholders with literal String.replace and hands rendering, together with
 * the placeholders, to the message service's component method. Both apply overloads share the
 * single-string version. The lifecycle methods only flip a flag.
 */
package com.torreria.xzcore.service.impl;

import com.torreria.xzcore.api.XzMessageService;
import com.torreria.xzcore.api.XzTextService;
import com.torreria.xzcore.service.LifecycleManaged;

import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

/**
 * Plain <key> substitution; rendering goes through the message service so both parse text the
 * same way.
 */
public final class TextServiceImpl implements XzTextService, LifecycleManaged {
    private final XzMessageService messages;
    private boolean initialized;

    public TextServiceImpl(final XzMessageService messages) {
        this.messages = messages;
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
        return "XzTextService";
    }

    @Override
    public String apply(final String input, final Map<String, String> placeholders) {
        String result = input;
        for (final Map.Entry<String, String> entry : placeholders.entrySet()) {
            // Every occurrence of each tag is replaced, and a null value becomes empty: "Hi
            // <name>" with name=Ann gives "Hi Ann". Entries are applied in the map's order, so a
            // value that contains another key's tag is only replaced if that key comes later.
            result = result.replace("<" + entry.getKey() + ">", entry.getValue() == null ? "" : entry.getValue());
        }
        return result;
    }

    @Override
    public List<String> apply(final List<String> inputs, final Map<String, String> placeholders) {
        // Each line is handled on its own; the result is an unmodifiable list.
        return inputs.stream().map(line -> apply(line, placeholders)).toList();
    }

    @Override
    public Component render(final String input, final Map<String, String> placeholders) {
        return messages.component(input, placeholders);
    }
}
