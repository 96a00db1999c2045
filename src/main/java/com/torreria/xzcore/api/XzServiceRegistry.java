/*
 * Contract for looking up services by class: find returns an Optional, require returns the service
 * itself.
 */
package com.torreria.xzcore.api;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public interface XzServiceRegistry {
    <T> Optional<T> find(Class<T> type);
    <T> T require(Class<T> type);
    boolean has(Class<?> type);
    Set<Class<?>> registeredTypes();

    /**
     * Keeps the iteration order of registeredTypes; two types with the same simple name in
     * different packages become one entry.
     */
    default Set<String> registeredTypeNames() {
        return registeredTypes().stream()
                .map(Class::getSimpleName)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }
}
