/*
 * Holds an on/off debug switch backed by the debug.enabled config key, and logs prefixed messages
 * only while the switch is on. initialize loads the flag, reload re-reads it from config, and
 * setEnabled writes it back and saves.
 */
package com.torreria.xzcore.service.impl;

import com.torreria.xzcore.api.XzConfigService;
import com.torreria.xzcore.api.XzDebugService;
import com.torreria.xzcore.service.LifecycleManaged;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public final class DebugServiceImpl implements XzDebugService, LifecycleManaged {

    private final JavaPlugin plugin;
    private final XzConfigService configService;
    private boolean enabled;
    private boolean initialized;

    public DebugServiceImpl(JavaPlugin plugin, XzConfigService configService) {
        this.plugin = plugin;
        this.configService = configService;
    }

    @Override
    public void initialize() {
        reload();
        this.initialized = true;
    }

    @Override
    public void shutdown() {
        this.initialized = false;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public String getName() {
        return "XzDebugService";
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Persists the change at once, so it survives restarts and a later reload reads the same
        // value.
        configService.config().set("debug.enabled", enabled);
        configService.save();
    }

    @Override
    public void reload() {
        this.enabled = configService.getBoolean("debug.enabled", false);
    }

    @Override
    public void debug(String message) {
        // Messages are dropped silently when disabled, though the caller has still built the
        // string.
        if (enabled) {
            plugin.getLogger().info("[debug] " + message);
        }
    }

    @Override
    public Map<String, String> snapshot() {
        // Insertion-ordered, so the keys always list as enabled, plugin, version.
        Map<String, String> snapshot = new LinkedHashMap<>();
        snapshot.put("enabled", Boolean.toString(enabled));
        snapshot.put("plugin", plugin.getName());
        snapshot.put("version", plugin.getDescription().getVersion());
        return snapshot;
    }
}
