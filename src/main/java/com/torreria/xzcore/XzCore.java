/*
 * Runs the core plugin's lifecycle and publishes its API through static accessors. onLoad stores
 * the instance; onEnable builds and initializes the bootstrap, wraps its registry in the API
 * object, registers the xzcore command and only then marks the plugin ready. Any exception during
 * enable is logged and the plugin asks to be disabled. onDisable clears the ready flag, shuts the
 * bootstrap down and nulls the static fields, so getInstance and getApi throw once the plugin is
 * gone.
 */
package com.torreria.xzcore;

import com.torreria.xzcore.api.XzCoreApi;
import com.torreria.xzcore.bootstrap.XzBootstrap;
import com.torreria.xzcore.command.XzCoreCommand;
import com.torreria.xzcore.health.HealthCheckService;
import com.torreria.xzcore.service.impl.DefaultXzCoreApi;

import java.util.logging.Level;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class XzCore extends JavaPlugin {

    /**
     * Set in onLoad, before onEnable runs, and cleared in onDisable.
     */
    private static XzCore instance;
    private static XzCoreApi api;
    private XzBootstrap bootstrap;
    private boolean ready;

    @Override
    public void onLoad() {
        instance = this;
    }

    @Override
    public void onEnable() {
        try {
            bootstrap = new XzBootstrap(this);
            bootstrap.initialize();
            // The ready state and version are handed over as callbacks, so the API reads their
            // current values on each call.
            api = new DefaultXzCoreApi(bootstrap.registry(), this::isReady, () -> getDescription().getVersion());
            registerCommands(bootstrap.healthService());
            // Reached only if everything above succeeded; an earlier exception leaves ready false.
            ready = true;
            getLogger().info("XzCore v" + getDescription().getVersion() + " enabled");
            getLogger().info("Registered services: " + String.join(", ", api.services().registeredTypeNames()));
            getLogger().info("Database backend: " + api.database().getDatabaseType());
        } catch (Exception exception) {
            getLogger().log(Level.SEVERE, "Failed to enable XzCore", exception);
            // Hands the plugin to the plugin manager for disabling instead of rethrowing the
            // exception.
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    @Override
    public void onDisable() {
        // Cleared first so the ready callback held by the API reports false while shutdown runs.
        ready = false;
        // Null when enable failed before the bootstrap was built, or when onDisable runs twice.
        if (bootstrap != null) {
            bootstrap.shutdown();
        }
        api = null;
        bootstrap = null;
        instance = null;
    }

    public static XzCore getInstance() {
        if (instance == null) {
            throw new IllegalStateException("XzCore is not enabled");
        }
        return instance;
    }

    public static XzCoreApi getApi() {
        if (api == null) {
            throw new IllegalStateException("XzCore API is not available");
        }
        return api;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Passed to the command executor as its reload callback.
     */
    private void reloadCore() {
        if (bootstrap == null) {
            throw new IllegalStateException("Bootstrap is not initialized");
        }
        bootstrap.reload();
    }

    private void registerCommands(HealthCheckService healthService) {
        // Bukkit returns null for a command that plugin.yml does not declare.
        PluginCommand command = getCommand("xzcore");
        if (command == null) {
            throw new IllegalStateException("Command 'xzcore' is not declared in plugin.yml");
        }
        // One object serves as both executor and tab completer.
        XzCoreCommand executor = new XzCoreCommand(api, healthService, this::reloadCore);
        command.setExecutor(executor);
        command.setTabCompleter(executor);
    }
}
