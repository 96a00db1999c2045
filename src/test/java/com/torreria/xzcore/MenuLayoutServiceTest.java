/*
 * Tests how menu layouts are parsed from rows of symbols into inventory slots and how broken
 * layouts are reported. Slots are numbered row by row, nine per row, and symbols may be written
 * packed or separated by spaces.
 */
package com.torreria.xzcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torreria.xzcore.api.XzMenuLayout;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Job 12: menu layouts from rows of symbols. */
class MenuLayoutServiceTest extends EnabledPluginTest {

    @Test
    void rowsOfSymbolsBecomeSlots() {
        // Three rows of nine give 27 slots; A sits in row 2 column 4, so slot 9 + 3 = 12, B two
        // columns later at 14, and the border # covers 9 + 2 + 9 = 20 slots.
        XzMenuLayout layout = api().menuLayouts().parse(List.of("#########", "#..A.B..#", "#########"), Set.of("#", ".", "A", "B"));
        assertTrue(layout.valid(), layout.warnings().toString());
        assertEquals(27, layout.size());
        assertEquals(List.of(12), layout.slots("A"));
        assertEquals(List.of(14), layout.slots("B"));
        assertEquals(20, layout.slots("#").size());
        assertEquals(List.of(), layout.slots("Z"));

        // Space-separated symbols may be longer than one character; each row has nine tokens and
        // the first token xx lands on slot 0.
        XzMenuLayout spaced = api().menuLayouts().parse(List.of("xx x x x x x x x x", "# # # # # # # # #", "# # # # # # # # #"),
                Set.of("#", "x", "xx"));
        assertEquals(List.of(0), spaced.slots("xx"));
    }

    @Test
    void badLayoutsAreInvalidWithWarnings() {
        // Row count and row width are both checked and each problem gets its own warning in order;
        // the second row has only 8 symbols, and its ? gives no warning of its own.
        XzMenuLayout layout = api().menuLayouts().parse(List.of("#########", "###?####"), Set.of("#"));
        assertFalse(layout.valid());
        assertEquals(List.of("item-layout must contain 3-6 rows, found 2.",
                "item-layout row 2 must contain exactly 9 symbols, found 8."), layout.warnings());

        layout = api().menuLayouts().parse(List.of("#########", "####?####", "#########"), Set.of("#"));
        // Warnings count rows and columns from 1: ? is the fifth symbol of the second row.
        assertEquals(List.of("item-layout row 2 column 5 has unknown symbol '?'."), layout.warnings());
        assertFalse(layout.valid());
        // An empty row list gives a single warning in place of the row-count one.
        assertEquals(List.of("item-layout is missing."), api().menuLayouts().parse(List.of(), Set.of("#")).warnings());
    }
}
