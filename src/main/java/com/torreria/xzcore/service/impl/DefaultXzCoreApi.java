/*
 * Acts as a facade over the service registry: each accessor looks up its interface on every call
 * instead of caching it, so it reflects what is registered at that moment. Accessors go through
 * the registry's require, so an absent service throws instead of returning null. Readiness and
 * version come from suppliers given by the creator and are evaluated on each call.
 */
package com.torreria.xzcore.service.impl;

import com.torreria.xzcore.api.XzCommandService;
import com.torreria.xzcore.api.XzConfigService;
import com.torreria.xzcore.api.XzCoreApi;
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

import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

public final class DefaultXzCoreApi implements XzCoreApi {

    private final XzServiceRegistry services;
    private final BooleanSupplier readySupplier;
    private final Supplier<String> versionSupplier;

    /**
     * All three collaborators are mandatory; a null fails construction with a NullPointerException
     * naming the argument.
     */
    public DefaultXzCoreApi(XzServiceRegistry services, BooleanSupplier readySupplier, Supplier<String> versionSupplier) {
        this.services = Objects.requireNonNull(services, "services");
        this.readySupplier = Objects.requireNonNull(readySupplier, "readySupplier");
        this.versionSupplier = Objects.requireNonNull(versionSupplier, "versionSupplier");
    }

    @Override
    public XzServiceRegistry services() {
        // Exposes the same registry instance, so callers can reach services beyond the fixed
        // accessors.
        return services;
    }

    @Override
    public XzConfigService config() {
        // With DefaultXzServiceRegistry, calling this before the config service is registered
        // throws IllegalStateException "Service is not registered: " followed by the interface
        // name.
        return services.require(XzConfigService.class);
    }

    @Override
    public XzMessageService messages() {
        return services.require(XzMessageService.class);
    }

    @Override
    public XzDatabaseService database() {
        // Can return a registered service that is not yet initialized; DatabaseServiceImpl then
        // refuses work on its own.
        return services.require(XzDatabaseService.class);
    }

    @Override
    public XzStorageService storage() {
        return services.require(XzStorageService.class);
    }

    @Override
    public XzItemService items() {
        return services.require(XzItemService.class);
    }

    @Override
    public XzMenuLayoutService menuLayouts() {
        return services.require(XzMenuLayoutService.class);
    }

    @Override
    public XzTextService text() {
        return services.require(XzTextService.class);
    }

    @Override
    public XzNumberService numbers() {
        return services.require(XzNumberService.class);
    }

    @Override
    public XzTimeService time() {
        return services.require(XzTimeService.class);
    }

    @Override
    public XzCommandService commands() {
        return services.require(XzCommandService.class);
    }

    @Override
    public XzTaskService tasks() {
        return services.require(XzTaskService.class);
    }

    @Override
    public XzKeyService keys() {
        return services.require(XzKeyService.class);
    }

    @Override
    public XzDebugService debug() {
        return services.require(XzDebugService.class);
    }

    @Override
    public boolean isReady() {
        // Evaluated on each call, so readiness can change after construction.
        return readySupplier.getAsBoolean();
    }

    @Override
    public String getVersion() {
        // Also evaluated per call; no value is cached here.
        return versionSupplier.get();
    }
}
