/* Stand-in for the Paper API: enables and disables plugins, and cancels a disabled plugin's tasks. */
package org.bukkit.plugin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class PluginManager {
    private final BukkitScheduler scheduler;
    private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();

    public PluginManager(BukkitScheduler scheduler) {
        this.scheduler = scheduler;
    }

    public void enablePlugin(Plugin plugin) {
        JavaPlugin javaPlugin = (JavaPlugin) plugin;
        plugins.add(javaPlugin);
        javaPlugin.setEnabled(true);
    }

    public void disablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(false);
        scheduler.cancelTasks(plugin);
    }

    /** Last enabled first, as the server stops them. */
    public void disablePlugins() {
        for (int index = plugins.size() - 1; index >= 0; index--) {
            disablePlugin(plugins.get(index));
        }
        plugins.clear();
    }
}
