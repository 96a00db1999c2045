/*
 * Reads and writes Bukkit persistent data under keys built from plain strings. Every path-based
 * overload turns the path into a key in the fixed "xzcore" namespace through key(path) and then
 * delegates to its NamespacedKey overload, which works on the holder's container directly. Both
 * key parts pass through sanitize first. The lifecycle flag is never checked by these methods.
 */
package com.torreria.xzcore.service.impl;

import com.torreria.xzcore.api.XzKeyService;
import com.torreria.xzcore.service.LifecycleManaged;

import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public final class KeyServiceImpl implements XzKeyService, LifecycleManaged {
    /**
     * Single-argument keys always land here, regardless of which plugin calls.
     */
    private static final String DEFAULT_NAMESPACE = "xzcore";

    private final JavaPlugin plugin;
    private boolean initialized;

    public KeyServiceImpl(final JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void initialize() {
        initialized = true;
    }

    @Override
    public void shutdown() {
        initialized = false;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public String getName() {
        return "XzKeyService";
    }

    @Override
    public NamespacedKey key(final String path) {
        return key(DEFAULT_NAMESPACE, path);
    }

    @Override
    public NamespacedKey key(final String namespace, final String path) {
        // Both parts are sanitised so free-form text yields a usable key; key("My Shop", "Coins
        // Total") gives "my_shop:coins_total".
        return new NamespacedKey(sanitize(namespace), sanitize(path));
    }

    @Override
    public <P, C> void set(
            final PersistentDataHolder holder,
            final NamespacedKey key,
            final PersistentDataType<P, C> type,
            final C value
    ) {
        holder.getPersistentDataContainer().set(key, type, value);
    }

    @Override
    public <P, C> void set(
            final PersistentDataHolder holder,
            final String path,
            final PersistentDataType<P, C> type,
            final C value
    ) {
        set(holder, key(path), type, value);
    }

    @Override
    public <P, C> Optional<C> get(
            final PersistentDataHolder holder,
            final NamespacedKey key,
            final PersistentDataType<P, C> type
    ) {
        // A missing value comes back as an empty Optional instead of null.
        return Optional.ofNullable(holder.getPersistentDataContainer().get(key, type));
    }

    @Override
    public <P, C> Optional<C> get(
            final PersistentDataHolder holder,
            final String path,
            final PersistentDataType<P, C> type
    ) {
        return get(holder, key(path), type);
    }

    @Override
    public <P, C> boolean has(
            final PersistentDataHolder holder,
            final NamespacedKey key,
            final PersistentDataType<P, C> type
    ) {
        return holder.getPersistentDataContainer().has(key, type);
    }

    @Override
    public <P, C> boolean has(
            final PersistentDataHolder holder,
            final String path,
            final PersistentDataType<P, C> type
    ) {
        return has(holder, key(path), type);
    }

    @Override
    public void remove(final PersistentDataHolder holder, final NamespacedKey key) {
        holder.getPersistentDataContainer().remove(key);
    }

    @Override
    public void remove(final PersistentDataHolder holder, final String path) {
        remove(holder, key(path));
    }

    /**
     * Shared by namespace and path, so a null for either throws with the message "path".
     * Lower-casing uses the root locale so results do not depend on the server language. Any
     * character outside a-z, 0-9, '/', '.', '_' and '-' becomes '_', so "Player Data!" turns into
     * "player_data_".
     */
    private String sanitize(final String path) {
        Objects.requireNonNull(path, "path");
        return path.trim()
                .toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9/._-]", "_");
    }
}
