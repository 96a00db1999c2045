/*
 * Contract for namespaced keys and typed persistent data on any PersistentDataHolder. Each
 * operation comes in two forms, one taking a NamespacedKey and one taking a plain string key.
 */
package com.torreria.xzcore.api;

import java.util.Optional;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.persistence.PersistentDataType;

public interface XzKeyService {
    /**
     * Builds a key from one string; the two-argument form also takes an explicit namespace.
     */
    NamespacedKey key(String key);
    NamespacedKey key(String namespace, String key);
    <P, C> void set(PersistentDataHolder holder, NamespacedKey key, PersistentDataType<P, C> type, C value);
    <P, C> void set(PersistentDataHolder holder, String key, PersistentDataType<P, C> type, C value);
    <P, C> Optional<C> get(PersistentDataHolder holder, NamespacedKey key, PersistentDataType<P, C> type);
    <P, C> Optional<C> get(PersistentDataHolder holder, String key, PersistentDataType<P, C> type);
    <P, C> boolean has(PersistentDataHolder holder, NamespacedKey key, PersistentDataType<P, C> type);
    <P, C> boolean has(PersistentDataHolder holder, String key, PersistentDataType<P, C> type);
    /**
     * Needs no data type, since removal is by key only.
     */
    void remove(PersistentDataHolder holder, NamespacedKey key);
    void remove(PersistentDataHolder holder, String key);
}
