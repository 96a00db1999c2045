/*
 * Gives every test class a freshly enabled XzCore: each test gets its own temporary folder, a new
 * Server built on it and the main plugin loaded from it, and the server is shut down afterwards.
 * Tests reach the plugin's services through api(). They can enable again with a written config.yml
 * through restart, add more plugins with otherPlugin, run console lines through dispatch with a
 * Sender that records plain text, and collect log messages with capture.
 */
package com.torreria.xzcore;

import com.torreria.xzcore.api.XzCoreApi;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test runs against XzCore enabled by the stand-in server in a fresh folder, the way the
 * server enables it.
 */
abstract class EnabledPluginTest {
    /**
     * JUnit creates this folder per test and it becomes the server's root, so plugin data folders
     * land inside it, as StorageServiceTest expects for plugins/Shop/shop.db.
     */
    @TempDir
    Path folder;
    Server server;
    XzCore plugin;

    @BeforeEach
    void enable() throws Exception {
        server = new Server(folder.toFile());
        plugin = (XzCore) server.loadMainPlugin();
    }

    @AfterEach
    void stop() {
        server.shutdown();
        // Logger.getLogger returns the same named logger in every test, so handlers added by
        // capture must be removed here or they would keep collecting into earlier tests' lists.
        Logger logger = Logger.getLogger("XzCore");
        for (Handler handler : logger.getHandlers()) {
            logger.removeHandler(handler);
        }
    }

    /** Stops the server, writes config.yml when given, and enables XzCore again on a new server. */
    void restart(String configYaml) throws Exception {
        // The old server is shut down before config.yml is written, so only the next enable reads
        // it; enable then replaces both server and plugin. A null configYaml keeps the existing
        // file.
        server.shutdown();
        if (configYaml != null) {
            Files.writeString(dataFile("config.yml").toPath(), configYaml);
        }
        enable();
    }

    XzCoreApi api() {
        // Goes through the static accessor, so it returns the API of the most recently enabled
        // plugin; LifecycleTest shows it throws IllegalStateException once the plugin is disabled.
        return XzCore.getApi();
    }

    File dataFile(String name) {
        return new File(plugin.getDataFolder(), name);
    }

    /** A second plugin, enabled under its own name and data folder. */
    JavaPlugin otherPlugin(String name) {
        // Each call builds a new anonymous JavaPlugin whose main class is "test." plus the name
        // and loads it on the current server.
        return server.load(new JavaPlugin() { }, new PluginDescriptionFile(name, "1.0", "test." + name));
    }

    /** The lines the sender gets for one console line. */
    List<String> dispatch(boolean admin, String line) {
        // A fresh Sender per call, so the returned lines hold only the replies to this one line.
        Sender sender = new Sender(admin);
        server.dispatchCommand(sender, line);
        return sender.lines;
    }

    static List<String> capture(Logger logger) {
        // A copy-on-write list, because log messages may be published from other threads while the
        // test reads the list.
        List<String> lines = new CopyOnWriteArrayList<>();
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Only the raw message text is kept, without level or parameters, so tests compare
                // exact message strings.
                lines.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return lines;
    }

    static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    static final class Sender implements CommandSender {
        final List<String> lines = new ArrayList<>();
        private final boolean admin;

        Sender(boolean admin) {
            this.admin = admin;
        }

        @Override
        public boolean hasPermission(String name) {
            // Grants only the single xzcore.admin permission, and only when admin is true; every
            // other permission check fails.
            return admin && name.equals("xzcore.admin");
        }

        @Override
        public void sendMessage(Component message) {
            // Messages are stored as plain text without colour or formatting, so assertions
            // compare only the words.
            lines.add(plain(message));
        }
    }
}
