/*
 * Contract for building items: resolving a material from text, reading a template from a config
 * section with fallbacks, and creating an ItemStack with placeholders filled in.
 */
package com.torreria.xzcore.api;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

public interface XzItemService {
    /**
     * Empty when the text names no material.
     */
    Optional<Material> material(String value);
    XzItemTemplate template(ConfigurationSection section, Material defaultMaterial, String name, List<String> lore);
    ItemStack create(XzItemTemplate template, Map<String, String> placeholders);
}
