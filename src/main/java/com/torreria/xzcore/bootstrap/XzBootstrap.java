/*
 * Builds the plugin's core services one at a time and publishes each in a new registry under its
 * API interface. Each constructor receives the already-started services it reads from. Every
 * service passes through start, which records it in the started list before initializing it, so
 * the list follows creation order, and shutdown walks it backwards so dependents stop before what
 * they depend on. The registry and health service are only assigned in initialize, so registry,
 * healthService and reload depend on initialize having run. The health service is created last,
 * over the filled registry, and is tracked for shutdown but not registered.
 */
package com.torreria.xzcore.bootstrap;

import com.torreria.xzcore.api.XzCommandService;
import com.torreria.xzcore.api.XzConfigService;
import com.torreria.xzcore.api.XzDatabaseService;
import com.torreria.xzcore.api.XzDebugService;
import com.torreria.xzcore.api.XzItemService;
import com.torreria.xzcore.api.XzKeyService;
import com.torreria.xzcore.api.XzMenuLayoutService;
import com.torreria.xzcore.api.XzMessageService;
import com.torreria.xzcore.api.XzNumberService;
import com.torreria.xzcore.api.XzServiceRegistry;
import com.torreria.xzcore.api.XzStorageService;
import com.torreria.xzcore.api.XzTaskService;
import com.torreria.xzcore.api.XzTextService;
import com.torreria.xzcore.api.XzTimeService;
import com.torreria.xzcore.health.HealthCheckService;
import com.torreria.xzcore.registry.DefaultXzServiceRegistry;
import com.torreria.xzcore.service.LifecycleManaged;
import com.torreria.xzcore.service.impl.CommandServiceImpl;
import com.torreria.xzcore.service.impl.ConfigServiceImpl;
import com.torreria.xzcore.service.impl.DatabaseServiceImpl;
import com.torreria.xzcore.service.impl.DebugServiceImpl;
import com.torreria.xzcore.service.impl.ItemServiceImpl;
import com.torreria.xzcore.service.impl.KeyServiceImpl;
import com.torreria.xzcore.service.impl.MenuLayoutServiceImpl;
import com.torreria.xzcore.service.impl.MessageServiceImpl;
import com.torreria.xzcore.service.impl.NumberServiceImpl;
import com.torreria.xzcore.service.impl.StorageServiceImpl;
import com.torreria.xzcore.service.impl.TaskServiceImpl;
import com.torreria.xzcore.service.impl.TextServiceImpl;
import com.torreria.xzcore.service.impl.TimeServiceImpl;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Creates the services in dependency order, registers each under its interface and stops them in
 * reverse order.
 */
public final class XzBootstrap {

    private final JavaPlugin plugin;
    /**
     * Creation order of every service whose initialize was attempted; shutdown depends on this
     * order being dependency order.
     */
    private final List<LifecycleManaged> started = new ArrayList<>();
    /**
     * Null until initialize runs; shutdown checks for that.
     */
    private DefaultXzServiceRegistry registry;
    private HealthCheckService healthService;

    public XzBootstrap(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void initialize() throws Exception {
        registry = new DefaultXzServiceRegistry();
        // Each start call returns the concrete type so the next constructors can take it directly;
        // the order is fixed by those arguments, e.g. the database needs both config and debug.
        ConfigServiceImpl config = start(XzConfigService.class, new ConfigServiceImpl(plugin));
        DebugServiceImpl debug = start(XzDebugService.class, new DebugServiceImpl(plugin, config));
        DatabaseServiceImpl database = start(XzDatabaseService.class, new DatabaseServiceImpl(plugin, config, debug));
        start(XzStorageService.class, new StorageServiceImpl(plugin, config, database));
        MessageServiceImpl messages = start(XzMessageService.class, new MessageServiceImpl(config));
        TextServiceImpl text = start(XzTextService.class, new TextServiceImpl(messages));
        start(XzItemService.class, new ItemServiceImpl(text));
        start(XzMenuLayoutService.class, new MenuLayoutServiceImpl());
        start(XzNumberService.class, new NumberServiceImpl());
        start(XzTimeService.class, new TimeServiceImpl());
        start(XzCommandService.class, new CommandServiceImpl());
        start(XzTaskService.class, new TaskServiceImpl(plugin));
        start(XzKeyService.class, new KeyServiceImpl(plugin));
        // Built after every registration so it sees the whole registry; added to started last, so
        // it is the first one shut down.
        healthService = new HealthCheckService(registry);
        healthService.initialize();
        started.add(healthService);
    }

    /**
     * Safe after a failed initialize: only what was started is shut down.
     */
    public void shutdown() {
        // With config at index 0 and the health service at the end, the health service stops first
        // and config stops last.
        for (int index = started.size() - 1; index >= 0; index--) {
            started.get(index).shutdown();
        }
        // Emptying the list means a second shutdown call stops no service twice.
        started.clear();
        if (registry != null) {
            registry.clear();
        }
    }

    /**
     * Config first, so the debug flag and messages are read from the re-read files.
     */
    public void reload() {
        registry.require(XzConfigService.class).reload();
        registry.require(XzDebugService.class).reload();
        registry.require(XzMessageService.class).reload();
    }

    public XzServiceRegistry registry() {
        return registry;
    }

    public HealthCheckService healthService() {
        return healthService;
    }

    /**
     * T is the interface used as the registry key and S the concrete class, so the caller keeps
     * the concrete reference while the registry stores it as T; type.cast throws
     * ClassCastException if S does not implement T.
     */
    private <T, S extends LifecycleManaged> S start(Class<T> type, S service) throws Exception {
        // Tracked before initialize, so a service that fails halfway is still shut down.
        started.add(service);
        service.initialize();
        // Registration follows a successful initialize, so the registry never holds a service
        // whose initialize threw.
        registry.register(type, type.cast(service));
        return service;
    }
}
