/*
 * Checks the task service: tasks are scheduled on the server scheduler under the given owner
 * plugin, sync ones on the thread named Server thread and async ones elsewhere, delays and periods
 * count in ticks, tasks can be cancelled by id or all at once per owner, and a disabled owner is
 * refused. Each wait has a timeout, so a task that never runs fails the test instead of hanging
 * it.
 */
package com.torreria.xzcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torreria.xzcore.api.XzTaskService;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.junit.jupiter.api.Test;

/** Job 17: tasks run under their owner plugin on the server's scheduler. */
class TaskServiceTest extends EnabledPluginTest {

    @Test
    void tasksRunUnderTheOwner() throws Exception {
        XzTaskService tasks = api().tasks();
        JavaPlugin shop = otherPlugin("Shop");
        CompletableFuture<String> sync = new CompletableFuture<>();
        CompletableFuture<String> async = new CompletableFuture<>();
        // Each task reports the name of the thread it ran on through its future; the returned
        // task's owner is the plugin passed in, not XzCore.
        BukkitTask task = tasks.runSync(shop, () -> sync.complete(Thread.currentThread().getName()));
        tasks.runAsync(shop, () -> async.complete(Thread.currentThread().getName()));
        assertEquals(shop, task.getOwner());
        assertEquals("Server thread", sync.get(5, TimeUnit.SECONDS));
        assertNotEquals("Server thread", async.get(5, TimeUnit.SECONDS));

        long start = System.nanoTime();
        CountDownLatch later = new CountDownLatch(1);
        tasks.runLater(shop, later::countDown, 4);
        assertTrue(later.await(5, TimeUnit.SECONDS));
        // A delay of 4 ticks at 50 ms a tick is at least 200 ms, measured from the start time.
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(200));

        CountDownLatch repeats = new CountDownLatch(3);
        // No initial delay and a period of 1 tick; the latch opens after three runs.
        tasks.runRepeating(shop, repeats::countDown, 0, 1);
        assertTrue(repeats.await(5, TimeUnit.SECONDS));
    }

    @Test
    void cancelByIdAndByOwner() throws Exception {
        XzTaskService tasks = api().tasks();
        JavaPlugin shop = otherPlugin("Shop");
        JavaPlugin bank = otherPlugin("Bank");
        AtomicInteger byId = new AtomicInteger();
        AtomicInteger shopRuns = new AtomicInteger();
        AtomicInteger bankRuns = new AtomicInteger();
        // Every task waits 2 ticks before its first run, so cancelling right away stops it before
        // it can count; this first one is cancelled by its id.
        tasks.cancel(tasks.runRepeating(shop, byId::incrementAndGet, 2, 1).getTaskId());
        tasks.runRepeating(shop, shopRuns::incrementAndGet, 2, 1);
        tasks.runLater(shop, shopRuns::incrementAndGet, 2);
        tasks.runRepeating(bank, bankRuns::incrementAndGet, 2, 1);
        // cancelAll stops Shop's repeating and delayed tasks alike but leaves Bank's task running,
        // which counts at least once within the 300 ms sleep.
        tasks.cancelAll(shop);
        Thread.sleep(300);
        assertEquals(0, byId.get());
        assertEquals(0, shopRuns.get());
        assertTrue(bankRuns.get() > 0);
    }

    @Test
    void aDisabledOwnerIsRefused() {
        JavaPlugin shop = otherPlugin("Shop");
        // Disabling Shop through the plugin manager makes runSync and runLater throw
        // IllegalStateException instead of scheduling.
        server.getPluginManager().disablePlugin(shop);
        assertThrows(IllegalStateException.class, () -> api().tasks().runSync(shop, () -> { }));
        assertThrows(IllegalStateException.class, () -> api().tasks().runLater(shop, () -> { }, 1));
    }
}
