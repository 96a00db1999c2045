/* Stand-in for the Paper API: a handful of materials, enough for XzCore and its tests. */
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR,
    STONE,
    DIAMOND_SWORD;

    /**
     * Null when the name, in any case, names no material.
     */
    public static Material matchMaterial(String name) {
        try {
            // Unlike Paper, this stub does not strip a minecraft: prefix.
            return valueOf(name.trim().toUpperCase(Locale.ROOT).replace(' ', '_'));
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}
