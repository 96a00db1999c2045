/*
 * Stand-in for the Paper server: loads the plugin named by plugin.yml on the classpath into
 * <work folder>/plugins/<name>/, enables it, and dispatches console lines to its commands.
 * Run: java org.bukkit.Server [work folder]; type "<command> [args]", and "stop" to disable and exit.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Unlike Paper, where Server is an interface, this is a class with its own main loop.
 */
public final class Server {
    private final File pluginsFolder;
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager(scheduler);
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();

    public Server(File workFolder) {
        this.pluginsFolder = new File(workFolder, "plugins");
    }

    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        Server server = new Server(new File(args.length > 0 ? args[0] : "."));
        server.loadMainPlugin();
        CommandSender console = new ConsoleCommandSender();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
            if (!line.isBlank() && !server.dispatchCommand(console, line)) {
                System.out.println("Unknown command: " + line.trim());
            }
        }
        server.shutdown();
    }

    /** Creates the main class that plugin.yml names, then loads and enables it. */
    public JavaPlugin loadMainPlugin() throws IOException, ReflectiveOperationException {
        PluginDescriptionFile description;
        try (InputStream stream = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (stream == null) {
                throw new IOException("No plugin.yml on the classpath");
            }
            description = new PluginDescriptionFile(stream);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        return load(plugin, description);
    }

    /** Gives the plugin its data folder and declared commands, calls onLoad and enables it. */
    public JavaPlugin load(JavaPlugin plugin, PluginDescriptionFile description) {
        File dataFolder = new File(pluginsFolder, description.getName());
        dataFolder.mkdirs();
        plugin.init(this, description, dataFolder);
        // Only command names are registered; the aliases and "plugin:command" names that Paper
        // also registers are ignored.
        description.getCommands().keySet()
                .forEach(name -> commands.put(name.toLowerCase(Locale.ROOT), new PluginCommand()));
        // onLoad is followed at once by enabling, where Paper calls onLoad on every plugin before
        // enabling any.
        plugin.onLoad();
        pluginManager.enablePlugin(plugin);
        return plugin;
    }

    /** False when no plugin declares the command. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            return false;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    /** Completions for the last word of a partly typed line, such as "xzcore de" or "xzcore debug ". */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.stripLeading().split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /** Disables every plugin and stops the scheduler, as "stop" does. */
    public void shutdown() {
        pluginManager.disablePlugins();
        scheduler.shutdown();
    }
}
