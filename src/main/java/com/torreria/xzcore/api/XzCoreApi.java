/*
 * Single entry point to the core, with one accessor per service plus readiness and version.
 */
package com.torreria.xzcore.api;

public interface XzCoreApi {
    XzServiceRegistry services();
    XzConfigService config();
    XzMessageService messages();
    /**
     * Deprecated but not scheduled for removal; XzStorageService hands out per-plugin databases
     * instead.
     */
    @Deprecated(since = "0.2.0", forRemoval = false) XzDatabaseService database();
    XzStorageService storage();
    XzItemService items();
    XzMenuLayoutService menuLayouts();
    XzTextService text();
    XzNumberService numbers();
    XzTimeService time();
    XzCommandService commands();
    XzTaskService tasks();
    XzKeyService keys();
    XzDebugService debug();
    boolean isReady();
    String getVersion();
}
