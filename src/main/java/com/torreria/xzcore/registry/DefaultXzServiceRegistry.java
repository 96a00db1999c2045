/*
 * Keeps one implementation per interface type and returns it typed as the interface that was asked
 * for. Registration requires the key to be an interface, the object to implement it, and the slot
 * to be free. Lookups return an Optional, or throw through require. Every method locks on the
 * instance, and the backing map keeps registration order, which registeredTypes reflects.
 */
package com.torreria.xzcore.registry;

import com.torreria.xzcore.api.XzServiceRegistry;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public final class DefaultXzServiceRegistry implements XzServiceRegistry {

    private final Map<Class<?>, Object> services = new LinkedHashMap<>();

    @Override
    public synchronized <T> Optional<T> find(Class<T> serviceType) {
        Objects.requireNonNull(serviceType, "serviceType");
        // The cast cannot fail, because register only stores objects that are instances of their
        // key.
        return Optional.ofNullable(serviceType.cast(this.services.get(serviceType)));
    }

    @Override
    public synchronized <T> T require(Class<T> serviceType) {
        // Calling find while already holding the lock is fine, since Java monitors are reentrant.
        return find(serviceType)
                .orElseThrow(() -> new IllegalStateException("Service is not registered: " + serviceType.getName()));
    }

    @Override
    public synchronized boolean has(Class<?> serviceType) {
        Objects.requireNonNull(serviceType, "serviceType");
        return this.services.containsKey(serviceType);
    }

    @Override
    public synchronized Set<Class<?>> registeredTypes() {
        // Returns a read-only copy, so later registrations or a clear do not show up in it.
        return Collections.unmodifiableSet(new LinkedHashSet<>(this.services.keySet()));
    }

    public synchronized <T> void register(Class<T> serviceType, T implementation) {
        Objects.requireNonNull(serviceType, "serviceType");
        Objects.requireNonNull(implementation, "implementation");
        if (!serviceType.isInterface()) {
            throw new IllegalArgumentException("Service types must be interfaces: " + serviceType.getName());
        }
        if (!serviceType.isInstance(implementation)) {
            throw new IllegalArgumentException("Implementation does not match service type: " + serviceType.getName());
        }
        if (this.services.containsKey(serviceType)) {
            throw new IllegalStateException("Service already registered: " + serviceType.getName());
        }
        this.services.put(serviceType, implementation);
    }

    public synchronized void clear() {
        this.services.clear();
    }
}
