/*
 * Result of parsing a menu layout: validity, row count, slot indices per symbol and any warnings.
 */
package com.torreria.xzcore.api;

import java.util.List;
import java.util.Map;

public record XzMenuLayout(
        boolean valid,
        int rows,
        Map<String, List<Integer>> slotsBySymbol,
        List<String> warnings
) {
    /**
     * Copies the map and list into unmodifiable ones.
     */
    public XzMenuLayout {
        slotsBySymbol = Map.copyOf(slotsBySymbol);
        warnings = List.copyOf(warnings);
    }

    /**
     * Nine slots per row, so a 3-row layout has 27 slots.
     */
    public int size() {
        return rows * 9;
    }

    /**
     * Returns an empty list for a symbol with no slots, never null.
     */
    public List<Integer> slots(String symbol) {
        return slotsBySymbol.getOrDefault(symbol, List.of());
    }
}
