/*
 * Start/stop contract for core services, with a readiness flag and a display name.
 */
package com.torreria.xzcore.service;

public interface LifecycleManaged {

    void initialize() throws Exception;

    void shutdown();

    boolean isInitialized();

    String getName();
}
