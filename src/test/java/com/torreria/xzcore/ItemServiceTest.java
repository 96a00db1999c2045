/*
 * Exercises the item service through the enabled API: material lookup by name, reading an item
 * template from a config section with fallbacks, and building an ItemStack from a template with
 * placeholders filled in. Name parsing tolerates spaces and case, an unknown flag drops only that
 * flag, a section with an unknown material gives the plain fallback template, and AIR yields a
 * stack without meta.
 */
package com.torreria.xzcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torreria.xzcore.api.XzItemService;
import com.torreria.xzcore.api.XzItemTemplate;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

/** Job 11: materials, templates from config sections, and items made from them. */
class ItemServiceTest extends EnabledPluginTest {

    @Test
    void materialIsMatchedLeniently() {
        // Surrounding spaces and lower case are accepted; an unknown name and null both give an
        // empty Optional rather than an exception.
        assertEquals(Optional.of(Material.DIAMOND_SWORD), api().items().material(" diamond_sword "));
        assertTrue(api().items().material("no_such_block").isEmpty());
        assertTrue(api().items().material(null).isEmpty());
    }

    @Test
    void templateReadsTheSectionOrFallsBack() {
        YamlConfiguration config = new YamlConfiguration();
        config.set("shop.material", "diamond_sword");
        config.set("shop.name", "<gold><item>");
        config.set("shop.lore", List.of("Costs <price>"));
        config.set("shop.glint", true);
        // One flag has a leading space and lower case and one is unknown; the expected template
        // keeps only HIDE_ENCHANTS, so an unknown flag is dropped without failing the template.
        config.set("shop.flags", List.of(" hide_enchants", "NO_SUCH_FLAG"));
        config.set("bad.material", "no_such_block");
        XzItemService items = api().items();

        // Every value here comes from the section, so none of the fallbacks appear in the result,
        // and the trailing map is empty.
        XzItemTemplate template = items.template(config.getConfigurationSection("shop"), Material.STONE, "x", List.of("y"));
        assertEquals(new XzItemTemplate(Material.DIAMOND_SWORD, "<gold><item>", List.of("Costs <price>"), true,
                List.of(ItemFlag.HIDE_ENCHANTS), Map.of()), template);
        // A null section and a section naming an unknown material both equal XzItemTemplate.simple
        // built from the fallbacks.
        assertEquals(XzItemTemplate.simple(Material.STONE, "x", List.of("y")),
                items.template(null, Material.STONE, "x", List.of("y")));
        assertEquals(XzItemTemplate.simple(Material.STONE, "x", List.of("y")),
                items.template(config.getConfigurationSection("bad"), Material.STONE, "x", List.of("y")));
    }

    @Test
    void createFillsPlaceholdersFlagsAndGlint() {
        XzItemTemplate template = new XzItemTemplate(Material.DIAMOND_SWORD, "<gold><item>", List.of("Costs <price>"),
                true, List.of(ItemFlag.HIDE_ENCHANTS), Map.of());
        // The <gold> tag becomes styling while <item> and <price> take their map values, so the
        // plain text reads Blade and Costs 5.
        ItemStack stack = api().items().create(template, Map.of("item", "Blade", "price", "5"));
        ItemMeta meta = stack.getItemMeta();
        assertEquals(Material.DIAMOND_SWORD, stack.getType());
        assertEquals("Blade", plain(meta.displayName()));
        assertEquals(List.of("Costs 5"), meta.lore().stream().map(EnabledPluginTest::plain).toList());
        assertTrue(meta.getItemFlags().contains(ItemFlag.HIDE_ENCHANTS));
        assertTrue(meta.getEnchantmentGlintOverride());

        // AIR has no item meta, so create must cope with a null meta and still return a stack
        // instead of failing.
        ItemStack air = api().items().create(XzItemTemplate.simple(Material.AIR, "x", List.of()), Map.of());
        assertNull(air.getItemMeta());
    }
}
