/*
 * Parses a menu layout written as text rows into a map from each symbol to the inventory slots it
 * occupies. Problems are collected as warnings instead of being thrown. parse checks the row count
 * and row width and records the slots of each allowed symbol. parseRow splits a row either on
 * spaces or per character.
 */
package com.torreria.xzcore.service.impl;

import com.torreria.xzcore.api.XzMenuLayout;
import com.torreria.xzcore.api.XzMenuLayoutService;
import com.torreria.xzcore.service.LifecycleManaged;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MenuLayoutServiceImpl implements XzMenuLayoutService, LifecycleManaged {
    private boolean initialized;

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
        return "XzMenuLayoutService";
    }

    @Override
    public XzMenuLayout parse(final List<String> rows, final Set<String> allowedSymbols) {
        final List<String> warnings = new ArrayList<>();
        // Insertion order keeps symbols in first-appearance order, and each slot list is ascending
        // because rows and columns are scanned in order.
        final Map<String, List<Integer>> slots = new LinkedHashMap<>();

        if (rows == null || rows.isEmpty()) {
            warnings.add("item-layout is missing.");
            return new XzMenuLayout(false, 0, slots, warnings);
        }

        // A wrong row count only warns; the rows are still parsed, so a 7-row layout records slots
        // up to 62 while the result is marked invalid.
        if (rows.size() < 3 || rows.size() > 6) {
            warnings.add("item-layout must contain 3-6 rows, found " + rows.size() + ".");
        }

        for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
            final List<String> symbols = parseRow(rows.get(rowIndex));
            // A row of the wrong width contributes no slots at all, but later rows keep their own
            // index.
            if (symbols.size() != 9) {
                warnings.add("item-layout row " + (rowIndex + 1) + " must contain exactly 9 symbols, found " + symbols.size() + ".");
                continue;
            }

            for (int column = 0; column < symbols.size(); column++) {
                final String symbol = symbols.get(column);
                // allowedSymbols must be non-null; an unknown symbol leaves its slot unassigned.
                if (!allowedSymbols.contains(symbol)) {
                    warnings.add("item-layout row " + (rowIndex + 1) + " column " + (column + 1) + " has unknown symbol '" + symbol + "'.");
                    continue;
                }
                // Slot index is row times 9 plus column, so row index 2, column 4 maps to slot 22.
                slots.computeIfAbsent(symbol, ignored -> new ArrayList<>()).add(rowIndex * 9 + column);
            }
        }

        // The layout is valid only when no warnings were raised, and the reported row count is the
        // raw count even when some rows were rejected.
        return new XzMenuLayout(warnings.isEmpty(), rows.size(), slots, warnings);
    }

    private List<String> parseRow(final String row) {
        final String normalized = row == null ? "" : row.trim();
        if (normalized.isEmpty()) {
            return List.of();
        }

        // One space switches to token mode, where "# # A" yields three tokens and symbols may be
        // longer than one character. Without spaces, each character is its own symbol, so
        // "#########" gives nine. Tabs alone do not trigger token mode.
        if (normalized.contains(" ")) {
            return List.of(normalized.split("\\s+"));
        }

        final List<String> symbols = new ArrayList<>();
        for (int index = 0; index < normalized.length(); index++) {
            symbols.add(String.valueOf(normalized.charAt(index)));
        }
        return symbols;
    }
}
