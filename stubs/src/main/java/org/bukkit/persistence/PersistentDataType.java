/* Stand-in for the Paper API: the type a persistent value is stored and read as. */
package org.bukkit.persistence;

@FunctionalInterface
public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = () -> String.class;
    PersistentDataType<Integer, Integer> INTEGER = () -> Integer.class;

    Class<C> getComplexType();
}
