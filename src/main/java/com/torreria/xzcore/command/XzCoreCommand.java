/*
 * Handles the admin command. onCommand checks the permission first, then picks a subcommand from
 * the lowercased first argument, and sends every reply as a messages.yml key through the message
 * service. onTabComplete applies the same permission check and filters fixed word lists by the
 * typed prefix. Reload runs a Runnable supplied by the caller, and health lines come from the
 * health service's snapshot.
 */
package com.torreria.xzcore.command;

import com.torreria.xzcore.api.XzCoreApi;
import com.torreria.xzcore.health.HealthCheck;
import com.torreria.xzcore.health.HealthCheckService;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * /xzcore health | reload | debug [on|off]; every text comes from messages.yml.
 */
public final class XzCoreCommand implements CommandExecutor, TabCompleter {
    /**
     * Permission node checked by both onCommand and onTabComplete.
     */
    private static final String PERMISSION = "xzcore.admin";
    private static final List<String> SUBCOMMANDS = List.of("health", "reload", "debug");
    private static final List<String> TOGGLES = List.of("on", "off");

    private final XzCoreApi api;
    private final HealthCheckService healthService;
    private final Runnable reloadAction;

    public XzCoreCommand(XzCoreApi api, HealthCheckService healthService, Runnable reloadAction) {
        this.api = api;
        this.healthService = healthService;
        this.reloadAction = reloadAction;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A refused sender gets the no-permission message and no subcommand runs; returning true
        // keeps the server from also printing the command's usage.
        if (!api.commands().has(sender, PERMISSION)) {
            api.messages().sendPrefixed(sender, "no-permission");
            return true;
        }
        // No arguments map to "", which falls to the default branch along with any unknown word;
        // "HEALTH" matches because of the lowercasing.
        switch (args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT)) {
            case "health" -> health(sender);
            case "reload" -> reload(sender);
            case "debug" -> debug(sender, args);
            default -> api.messages().sendPrefixed(sender, "usage", Map.of("version", api.getVersion()));
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (!api.commands().has(sender, PERMISSION)) {
            return List.of();
        }
        if (args.length == 1) {
            return api.commands().filter(SUBCOMMANDS, args[0]);
        }
        // A second argument is completed only after "debug", with case ignored, so "xzcore health
        // " gets an empty list.
        if (args.length == 2 && args[0].equalsIgnoreCase("debug")) {
            return api.commands().filter(TOGGLES, args[1]);
        }
        return List.of();
    }

    private void health(CommandSender sender) {
        for (HealthCheck check : healthService.snapshot()) {
            // One line per check, choosing the message key by its healthy flag.
            api.messages().sendPrefixed(sender, check.healthy() ? "health-ok" : "health-fail",
                    Map.of("name", check.name(), "detail", check.detail()));
        }
    }

    private void reload(CommandSender sender) {
        try {
            // Only RuntimeException is caught. String.valueOf turns a null exception message into
            // "null", because Map.of rejects null values.
            reloadAction.run();
            api.messages().sendPrefixed(sender, "reload-done");
        } catch (RuntimeException exception) {
            api.messages().sendPrefixed(sender, "reload-failed", Map.of("error", String.valueOf(exception.getMessage())));
        }
    }

    private void debug(CommandSender sender, String[] args) {
        // A missing second argument becomes "", which is not in TOGGLES, so a bare "debug" lists
        // the snapshot; "ON" is lowercased first and accepted.
        String toggle = args.length > 1 ? args[1].toLowerCase(Locale.ROOT) : "";
        if (TOGGLES.contains(toggle)) {
            api.debug().setEnabled(toggle.equals("on"));
            api.messages().sendPrefixed(sender, "debug-toggled", Map.of("state", toggle));
            return;
        }
        // Each snapshot entry becomes one debug-entry line, in the map's iteration order.
        api.debug().snapshot().forEach((key, value) ->
                api.messages().sendPrefixed(sender, "debug-entry", Map.of("key", key, "value", value)));
    }
}
