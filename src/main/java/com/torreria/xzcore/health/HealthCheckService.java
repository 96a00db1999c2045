/*
 * Builds a list of named pass/fail checks from what the shared service registry currently holds.
 * Most checks only test whether a service type is registered. The config check also needs config()
 * and messages() to be non-null, and the database check also calls the service's own isHealthy.
 * isHealthy combines the list, so one failed probe makes the whole result unhealthy. The
 * initialized flag is changed only by the lifecycle methods and is not read when checks are built.
 */
package com.torreria.xzcore.health;

import com.torreria.xzcore.api.XzConfigService;
import com.torreria.xzcore.api.XzDatabaseService;
import com.torreria.xzcore.api.XzDebugService;
import com.torreria.xzcore.api.XzKeyService;
import com.torreria.xzcore.api.XzMessageService;
import com.torreria.xzcore.api.XzServiceRegistry;
import com.torreria.xzcore.api.XzStorageService;
import com.torreria.xzcore.api.XzTaskService;
import com.torreria.xzcore.service.LifecycleManaged;

import java.util.ArrayList;
import java.util.List;

public final class HealthCheckService implements LifecycleManaged {

    private final XzServiceRegistry registry;
    private boolean initialized;

    public HealthCheckService(XzServiceRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void initialize() {
        this.initialized = true;
    }

    @Override
    public void shutdown() {
        this.initialized = false;
    }

    @Override
    public boolean isInitialized() {
        return this.initialized;
    }

    @Override
    public String getName() {
        return "XzHealthChecks";
    }

    /**
     * Returns a fresh mutable list in a fixed order, so callers may change it without affecting
     * later snapshots.
     */
    public List<HealthCheck> snapshot() {
        List<HealthCheck> checks = new ArrayList<>();
        // Missing services become null here rather than throwing, so the checks below guard
        // against null.
        XzConfigService configService = registry.find(XzConfigService.class).orElse(null);
        XzDatabaseService databaseService = registry.find(XzDatabaseService.class).orElse(null);
        checks.add(new HealthCheck("config", configService != null && configService.config() != null && configService.messages() != null,
                "config.yml and messages.yml loaded"));
        // Healthy only when at least 13 services are registered
        checks.add(new HealthCheck("registry", registry.registeredTypes().size() >= 13,
                registry.registeredTypes().size() + " services registered"));
        checks.add(new HealthCheck("debug", registry.has(XzDebugService.class), "debug service available"));
        // The detail is built even when the check fails: it names the backend type whenever the
        // service exists, e.g. "SQLITE connection active".
        checks.add(new HealthCheck("database", databaseService != null && databaseService.isHealthy(),
                databaseService == null ? "database service unavailable" : databaseService.getDatabaseType()
                        + " connection active"));
        checks.add(new HealthCheck("storage", registry.has(XzStorageService.class), "plugin-scoped storage available"));
        checks.add(new HealthCheck("messages", registry.has(XzMessageService.class), "message renderer available"));
        checks.add(new HealthCheck("keys", registry.has(XzKeyService.class), "PDC key service available"));
        checks.add(new HealthCheck("tasks", registry.has(XzTaskService.class), "task scheduler available"));
        return checks;
    }

    public boolean isHealthy() {
        // Each call rebuilds the whole snapshot, so the database probe runs again every time.
        return snapshot().stream().allMatch(HealthCheck::healthy);
    }
}
