// Stand-in for the Bukkit API: runs tasks on server ticks (a task scheduled now runs on the next tick at the
// earliest) and asynchronous tasks on other threads. A task that throws is logged and the server goes on.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final Server server;
    private final List<BukkitTask> tasks = new ArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Scheduler async");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;
    private int nextId = 1;

    public BukkitScheduler(Server server) {
        this.server = server;
    }

    public BukkitTask runTask(JavaPlugin plugin, Runnable task) {
        return schedule(plugin, task, 1, -1);
    }

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1);
    }

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        // A period of 0 or less repeats every tick here, while Bukkit treats 0 as 1 and a negative
        // period as a single run.
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    public synchronized BukkitTask runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        BukkitTask handle = new BukkitTask(nextId++, plugin, task, -1, -1);
        async.execute(() -> run(handle));
        return handle;
    }

    private synchronized BukkitTask schedule(JavaPlugin plugin, Runnable task, long delay, long period) {
        // The owner is not checked, while Bukkit throws IllegalPluginAccessException for a
        // disabled plugin.
        BukkitTask handle = new BukkitTask(nextId++, plugin, task, currentTick + Math.max(1, delay), period);
        tasks.add(handle);
        return handle;
    }

    public synchronized void cancelTasks(JavaPlugin plugin) {
        // Asynchronous tasks are never in this list, so they are not cancelled here, unlike in
        // Bukkit.
        tasks.stream().filter(task -> task.getOwner() == plugin).forEach(BukkitTask::cancel);
        tasks.removeIf(BukkitTask::isCancelled);
    }

    /** One server tick: runs every task that is due, in the order they were scheduled. */
    public void tick() {
        List<BukkitTask> due;
        synchronized (this) {
            currentTick++;
            due = tasks.stream().filter(task -> task.nextRun <= currentTick).toList();
        }
        for (BukkitTask task : due) {
            run(task);
            synchronized (this) {
                if (task.period > 0 && !task.isCancelled()) {
                    task.nextRun = currentTick + task.period;
                } else {
                    tasks.remove(task);
                }
            }
        }
    }

    private void run(BukkitTask task) {
        if (task.isCancelled()) {
            return;
        }
        try {
            task.runnable.run();
        } catch (Throwable e) {
            server.getLogger().log(Level.WARNING, "Task #" + task.getTaskId() + " for "
                    + task.getOwner().getName() + " generated an exception", e);
        }
    }
}
