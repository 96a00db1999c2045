/* Stand-in for the Paper API: anything that carries persistent data. */
package org.bukkit.persistence;

public interface PersistentDataHolder {
    PersistentDataContainer getPersistentDataContainer();
}
