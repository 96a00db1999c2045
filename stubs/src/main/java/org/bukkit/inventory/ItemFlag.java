/* Stand-in for the Paper API: flags that hide parts of an item's tooltip. */
package org.bukkit.inventory;

/**
 * Only two of Paper's flags exist here.
 */
public enum ItemFlag {
    HIDE_ENCHANTS,
    HIDE_ATTRIBUTES
}
