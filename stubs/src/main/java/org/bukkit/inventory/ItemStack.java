/* Stand-in for the Paper API: a stack of one material, whose meta is handed out and taken back as a copy. */
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public final class ItemStack {
    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this.type = type;
        // Air holds no meta, as on the server.
        this.meta = type == Material.AIR ? null : new ItemMeta();
    }

    public Material getType() {
        return type;
    }

    public ItemMeta getItemMeta() {
        return meta == null ? null : meta.clone();
    }

    public boolean setItemMeta(ItemMeta meta) {
        if (this.meta == null) {
            return false;
        }
        // A null meta throws here, where Paper clears the meta.
        this.meta = meta.clone();
        return true;
    }
}
