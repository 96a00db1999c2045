/*
 * Formats numbers for display and parses them from text, always with root-locale symbols. money
 * and compact build strings with String.format, and decimal applies a DecimalFormat pattern. The
 * parse methods return empty optionals instead of throwing.
 */
package com.torreria.xzcore.service.impl;

import com.torreria.xzcore.api.XzNumberService;
import com.torreria.xzcore.service.LifecycleManaged;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.OptionalDouble;
import java.util.OptionalInt;

public final class NumberServiceImpl implements XzNumberService, LifecycleManaged {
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
        return "XzNumberService";
    }

    @Override
    public String money(final double value) {
        // No grouping is applied: 1234.5 gives "$1234.50", and -3 gives "$-3.00".
        return "$" + String.format(Locale.ROOT, "%.2f", value);
    }

    @Override
    public String compact(final long value) {
        final long absolute = Math.abs(value);
        // Negative values keep their sign. Each unit starts where the one below would round to
        // "1000.0", so 999,950 shows as "1.0m".
        if (absolute >= 999_950_000L) {
            // The sign comes from value, not from absolute, so -1_500_000 gives "-1.5m";
            // 1_234_567_890 gives "1.2b" and 1500 gives "1.5k".
            return String.format(Locale.ROOT, "%.1fb", value / 1_000_000_000D);
        }
        if (absolute >= 999_950L) {
            return String.format(Locale.ROOT, "%.1fm", value / 1_000_000D);
        }
        if (absolute >= 1_000L) {
            return String.format(Locale.ROOT, "%.1fk", value / 1_000D);
        }
        // Magnitudes below 1000 are printed exactly, for example "999" or "-42".
        return Long.toString(value);
    }

    @Override
    public String decimal(final double value, final String pattern) {
        // A blank or null pattern uses "0.##"; the root locale's symbols keep "1,234.50" everywhere.
        return new DecimalFormat(pattern == null || pattern.isBlank() ? "0.##" : pattern,
                DecimalFormatSymbols.getInstance(Locale.ROOT)).format(value);
    }

    @Override
    public OptionalInt parseInt(final String value) {
        try {
            // Null input, decimals such as "12.5" and values beyond int range all raise
            // RuntimeExceptions, which become an empty result.
            return OptionalInt.of(Integer.parseInt(value.trim()));
        } catch (final RuntimeException exception) {
            return OptionalInt.empty();
        }
    }

    @Override
    public OptionalDouble parseDouble(final String value) {
        try {
            // Double.parseDouble also accepts forms such as "1e3" and "NaN"; null or other text
            // yields empty.
            return OptionalDouble.of(Double.parseDouble(value.trim()));
        } catch (final RuntimeException exception) {
            return OptionalDouble.empty();
        }
    }
}
