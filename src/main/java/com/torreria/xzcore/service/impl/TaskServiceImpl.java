/*
 * Schedules work on the server scheduler on behalf of other plugins, registering each task to the
 * owner plugin. Scheduling is refused unless this service is initialized and both the core plugin
 * and the owner are enabled. Cancelling by owner removes only that owner's tasks, and shutdown
 * cancels only tasks registered to the core plugin itself.
 */
package com.torreria.xzcore.service.impl;

import com.torreria.xzcore.api.XzTaskService;
import com.torreria.xzcore.service.LifecycleManaged;

import java.util.Objects;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class TaskServiceImpl implements XzTaskService, LifecycleManaged {
    private final JavaPlugin plugin;
    private boolean initialized;

    public TaskServiceImpl(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void initialize() {
        this.initialized = true;
    }

    @Override
    public void shutdown() {
        // Tasks registered to other owners are not cancelled here.
        cancelAll(plugin);
        initialized = false;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public String getName() {
        return "XzTaskService";
    }

    @Override
    public BukkitTask runSync(Plugin owner, Runnable task) {
        validateOwner(owner);
        return plugin.getServer().getScheduler().runTask(owner, task);
    }

    @Override
    public BukkitTask runAsync(Plugin owner, Runnable task) {
        validateOwner(owner);
        return plugin.getServer().getScheduler().runTaskAsynchronously(owner, task);
    }

    @Override
    public BukkitTask runLater(Plugin owner, Runnable task, long delayTicks) {
        validateOwner(owner);
        // The delay is in server ticks, normally 20 per second.
        return plugin.getServer().getScheduler().runTaskLater(owner, task, delayTicks);
    }

    @Override
    public BukkitTask runRepeating(Plugin owner, Runnable task, long delayTicks, long periodTicks) {
        validateOwner(owner);
        // A delay of 0 and a period of 20 ticks run the task at once and then about once a second.
        return plugin.getServer().getScheduler().runTaskTimer(owner, task, delayTicks, periodTicks);
    }

    @Override
    public void cancel(int taskId) {
        // Cancelling by id does not check the owner or the initialized flag, so it works after
        // shutdown too.
        plugin.getServer().getScheduler().cancelTask(taskId);
    }

    @Override
    public void cancelAll(Plugin owner) {
        Objects.requireNonNull(owner, "owner");
        plugin.getServer().getScheduler().cancelTasks(owner);
    }

    private void validateOwner(Plugin owner) {
        Objects.requireNonNull(owner, "owner");
        // Checked on every scheduling call, so tasks cannot be scheduled after shutdown or once
        // either plugin is disabled.
        if (!initialized || !plugin.isEnabled() || !owner.isEnabled()) {
            throw new IllegalStateException("Task service is not available for scheduling");
        }
    }
}
