/*
 * Builds Bukkit item stacks from configuration in two steps: template reads a configuration
 * section into an XzItemTemplate, and create turns that template into an ItemStack. Where a key is
 * absent or invalid, template falls back to the material, name and lore the caller supplies.
 * create fills placeholders through the injected text service before rendering the name and lore.
 * The lifecycle methods only flip a flag, and neither template nor create reads it.
 */
package com.torreria.xzcore.service.impl;

import com.torreria.xzcore.api.XzItemService;
import com.torreria.xzcore.api.XzItemTemplate;
import com.torreria.xzcore.api.XzTextService;
import com.torreria.xzcore.service.LifecycleManaged;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public final class ItemServiceImpl implements XzItemService, LifecycleManaged {
    private final XzTextService text;
    private boolean initialized;

    public ItemServiceImpl(final XzTextService text) {
        this.text = text;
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
        return "XzItemService";
    }

    @Override
    public Optional<Material> material(final String value) {
        // Null is matched as an empty string and other input is trimmed first; a null result from
        // matchMaterial becomes an empty Optional.
        return Optional.ofNullable(Material.matchMaterial(value == null ? "" : value.trim()));
    }

    @Override
    public XzItemTemplate template(
            final ConfigurationSection section,
            final Material fallbackMaterial,
            final String fallbackName,
            final List<String> fallbackLore
    ) {
        // With a section present, fallbackMaterial.name() is evaluated as the key's default, so
        // fallbackMaterial must then be non-null; an unrecognised name also ends at the fallback.
        final Material parsed = section == null
                ? fallbackMaterial
                : material(section.getString("material", fallbackMaterial.name())).orElse(fallbackMaterial);

        final List<ItemFlag> flags = new ArrayList<>();
        if (section != null) {
            for (final String flag : section.getStringList("flags")) {
                try {
                    // Names are trimmed and upper-cased with the root locale, so "
                    // hide_attributes" becomes HIDE_ATTRIBUTES; valueOf throws for any other text,
                    // which is caught below.
                    flags.add(ItemFlag.valueOf(flag.trim().toUpperCase(Locale.ROOT)));
                } catch (final IllegalArgumentException ignored) {
                    // Unknown item flags are skipped.
                }
            }
        }

        // Fallback lore applies only when the "lore" key is absent, so an explicit empty list
        // gives an item with no lore; glint defaults to false, and string tags are always empty
        // from this method.
        return new XzItemTemplate(
                parsed,
                section == null ? fallbackName : section.getString("name", fallbackName),
                section != null && section.contains("lore")
                        ? section.getStringList("lore")
                        : fallbackLore,
                section != null && section.getBoolean("glint", false),
                flags,
                Map.of()
        );
    }

    @Override
    public ItemStack create(final XzItemTemplate template, final Map<String, String> placeholders) {
        final ItemStack itemStack = new ItemStack(template.material());
        final ItemMeta meta = itemStack.getItemMeta();
        // When getItemMeta returns null, the plain stack of the template's material is returned
        // without name, lore or tags.
        if (meta != null) {
            // Placeholders are applied to the raw text before rendering, and render itself
            // receives an empty map.
            meta.displayName(text.render(text.apply(template.name(), placeholders), Map.of()));
            meta.lore(text.apply(template.lore(), placeholders).stream()
                    .map(line -> text.render(line, Map.of()))
                    .toList());

            if (!template.flags().isEmpty()) {
                meta.addItemFlags(template.flags().toArray(ItemFlag[]::new));
            }

            // The glint value is written even when false, so every created stack carries an
            // explicit override.
            meta.setEnchantmentGlintOverride(template.glint());

            // Each entry is stored as a STRING value under its NamespacedKey in the item's
            // persistent data.
            template.stringTags().forEach((key, value) ->
                    meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, value)
            );
            // getItemMeta hands back a copy, so the edits take effect only once the meta is set
            // back on the stack.
            itemStack.setItemMeta(meta);
        }
        return itemStack;
    }
}
