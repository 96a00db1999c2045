/*
 * Contract for scheduling sync, async, delayed and repeating tasks for a given plugin and
 * cancelling them by id or by owner.
 */
package com.torreria.xzcore.api;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public interface XzTaskService {
    BukkitTask runSync(Plugin owner, Runnable task);
    BukkitTask runAsync(Plugin owner, Runnable task);
    /**
     * Delays and periods are in server ticks.
     */
    BukkitTask runLater(Plugin owner, Runnable task, long delayTicks);
    BukkitTask runRepeating(Plugin owner, Runnable task, long delayTicks, long periodTicks);
    void cancel(int taskId);
    void cancelAll(Plugin owner);
}
