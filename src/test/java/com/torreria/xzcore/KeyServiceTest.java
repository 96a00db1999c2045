/*
 * Checks the key service: turning free text into NamespacedKeys, and setting, reading, testing and
 * removing persistent values on an ItemMeta with either a full key or a plain name. A plain name
 * resolves to the same key as key(name), so a value stored one way can be read the other.
 */
package com.torreria.xzcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torreria.xzcore.api.XzKeyService;

import java.util.Optional;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

/** Job 18: namespaced keys from free text and persistent data on a holder. */
class KeyServiceTest extends EnabledPluginTest {

    @Test
    void keysAreBuiltFromFreeText() {
        // A single argument gets the xzcore namespace; the text is lower-cased and the colon
        // becomes an underscore, so Shop:Item gives xzcore:shop_item.
        assertEquals("xzcore:shop_item", api().keys().key("Shop:Item").toString());
        // With two arguments the first is trimmed, lower-cased and its inner space turned into an
        // underscore to form the namespace; the slash survives because keys allow '/'.
        assertEquals("my_shop:price/gold", api().keys().key(" My Shop ", "Price/Gold").toString());
    }

    @Test
    void valuesAreSetReadAndRemovedByKeyAndByName() {
        XzKeyService keys = api().keys();
        ItemMeta meta = new ItemMeta();
        NamespacedKey owner = keys.key("shop", "owner");
        keys.set(meta, owner, PersistentDataType.STRING, "Ann");
        keys.set(meta, "Price", PersistentDataType.INTEGER, 5);

        assertEquals(Optional.of("Ann"), keys.get(meta, owner, PersistentDataType.STRING));
        // Names are matched without regard to case: Price, price and PRICE reach the same entry.
        assertEquals(Optional.of(5), keys.get(meta, "price", PersistentDataType.INTEGER));
        assertEquals(Optional.of(5), keys.get(meta, keys.key("price"), PersistentDataType.INTEGER));
        assertTrue(keys.has(meta, "PRICE", PersistentDataType.INTEGER));
        // has also checks the type, so an integer entry asked for as STRING reports false.
        assertFalse(keys.has(meta, "price", PersistentDataType.STRING));

        keys.remove(meta, owner);
        keys.remove(meta, "price");
        assertFalse(keys.has(meta, owner, PersistentDataType.STRING));
        assertTrue(keys.get(meta, "price", PersistentDataType.INTEGER).isEmpty());
    }
}
