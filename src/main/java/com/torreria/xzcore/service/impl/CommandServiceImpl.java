/*
 * Provides permission checks and prefix filtering for tab completion. The lifecycle methods only
 * flip a flag. has passes the check straight to the sender's own permission test.
 */
package com.torreria.xzcore.service.impl;

import com.torreria.xzcore.api.XzCommandService;
import com.torreria.xzcore.service.LifecycleManaged;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.CommandSender;

public final class CommandServiceImpl implements XzCommandService, LifecycleManaged {
    private boolean initialized;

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
        return "XzCommandService";
    }

    @Override
    public boolean has(final CommandSender sender, final String permission) {
        return sender.hasPermission(permission);
    }

    @Override
    public List<String> filter(final Collection<String> candidates, final String input) {
        // Case is ignored and order kept; null or empty input keeps every candidate.
        final String prefix = input == null ? "" : input.toLowerCase(Locale.ROOT);
        // Example: with candidates Reload, reset and health and the input "RE", the prefix "re" is
        // compared against "reload", "reset" and "health", so Reload and reset are kept in their
        // original case. Stream.toList returns an unmodifiable list.
        return candidates.stream()
                .filter(candidate -> candidate.toLowerCase(Locale.ROOT).startsWith(prefix))
                .toList();
    }
}
