/* Stand-in for the Paper API: a scheduled task, known by its id and owner. */
package org.bukkit.scheduler;

import java.util.concurrent.Future;

import org.bukkit.plugin.Plugin;

public final class BukkitTask {
    private final int taskId;
    private final Plugin owner;
    private volatile Future<?> future;

    BukkitTask(int taskId, Plugin owner) {
        this.taskId = taskId;
        this.owner = owner;
    }

    void start(Future<?> future) {
        this.future = future;
    }

    public int getTaskId() {
        return taskId;
    }

    public Plugin getOwner() {
        return owner;
    }

    public void cancel() {
        // The task stays in the scheduler's table; Paper removes it there.
        future.cancel(false);
    }
}
