/*
 * Stand-in for the Paper API: the server's scheduler. Sync tasks run on one main thread at 20 ticks a second,
 * async tasks on a pool.
 */
package org.bukkit.scheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;

public final class BukkitScheduler {
    private static final long MILLIS_PER_TICK = 50L;

    private final ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor(daemon("Server thread"));
    private final ScheduledExecutorService asyncPool = Executors.newScheduledThreadPool(4, daemon("Scheduler async"));
    private final AtomicInteger nextId = new AtomicInteger();
    private final Map<Integer, BukkitTask> tasks = new ConcurrentHashMap<>();

    public BukkitTask runTask(Plugin owner, Runnable task) {
        return schedule(mainThread, owner, task, 0L, 0L);
    }

    public BukkitTask runTaskAsynchronously(Plugin owner, Runnable task) {
        return schedule(asyncPool, owner, task, 0L, 0L);
    }

    public BukkitTask runTaskLater(Plugin owner, Runnable task, long delayTicks) {
        return schedule(mainThread, owner, task, delayTicks, 0L);
    }

    public BukkitTask runTaskTimer(Plugin owner, Runnable task, long delayTicks, long periodTicks) {
        return schedule(mainThread, owner, task, delayTicks, periodTicks);
    }

    public void cancelTask(int taskId) {
        BukkitTask task = tasks.remove(taskId);
        if (task != null) {
            task.cancel();
        }
    }

    public void cancelTasks(Plugin owner) {
        tasks.values().removeIf(task -> {
            if (task.getOwner() != owner) {
                return false;
            }
            task.cancel();
            return true;
        });
    }

    /** Stops both threads; called by the stand-in server when it stops. */
    public void shutdown() {
        mainThread.shutdownNow();
        asyncPool.shutdownNow();
    }

    private BukkitTask schedule(ScheduledExecutorService executor, Plugin owner, Runnable task, long delayTicks, long periodTicks) {
        BukkitTask handle = new BukkitTask(nextId.incrementAndGet(), owner);
        long delay = Math.max(0L, delayTicks) * MILLIS_PER_TICK;
        // A period of zero runs the task only once here, while Paper's scheduler treats it as one
        // tick and repeats.
        if (periodTicks > 0L) {
            // An exception from the task silently stops every later run, while Paper logs it and
            // keeps the timer going.
            handle.start(executor.scheduleAtFixedRate(task, delay, periodTicks * MILLIS_PER_TICK, TimeUnit.MILLISECONDS));
        } else {
            handle.start(executor.schedule(() -> {
                tasks.remove(handle.getTaskId());
                task.run();
            }, delay, TimeUnit.MILLISECONDS));
        }
        // Tracked once started, so a cancel never meets a task without its future.
        tasks.put(handle.getTaskId(), handle);
        return handle;
    }

    private static ThreadFactory daemon(String name) {
        return runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        };
    }
}
