/*
 * Immutable description of an item: material, name, lore, glint, flags and string tags written to
 * its persistent data.
 */
package com.torreria.xzcore.api;

import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataType;

public record XzItemTemplate(
        Material material,
        String name,
        List<String> lore,
        boolean glint,
        List<ItemFlag> flags,
        Map<NamespacedKey, String> stringTags
) {
    /**
     * Copies lore, flags and tags into unmodifiable collections; the copyOf calls throw on null.
     */
    public XzItemTemplate {
        lore = List.copyOf(lore);
        flags = List.copyOf(flags);
        stringTags = Map.copyOf(stringTags);
    }

    /**
     * Builds a template without glint, flags or tags.
     */
    public static XzItemTemplate simple(Material material, String name, List<String> lore) {
        return new XzItemTemplate(material, name, lore, false, List.of(), Map.of());
    }

    /**
     * Tag values are written and read with the STRING type, so each is stored as text.
     */
    public PersistentDataType<String, String> stringTagType() {
        return PersistentDataType.STRING;
    }
}
