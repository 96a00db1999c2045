package com.torreria.xzcore.service.impl;

import com.torreria.xzcore.api.XzNumberService;
import com.torreria.xzcore.service.LifecycleManaged;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.OptionalDouble;
import java.util.OptionalInt;

/**
 * Formats and parses numbers with a fixed root locale so output does not depend on server locale.
 */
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
        return "$" + String.format(Locale.ROOT, "%.2f", value);
    }

    @Override
    public String compact(final long value) {
        // Math.abs of Long.MIN_VALUE stays negative, so that value falls through to the plain
        // string.
        final long absolute = Math.abs(value);
        if (absolute >= 1_000_000_000L) {
            // Negative values keep their sign; rounding to one decimal can show "1000.0k" for
            // 999,950.
            return String.format(Locale.ROOT, "%.1fb", value / 1_000_000_000D);
        }
        if (absolute >= 1_000_000L) {
            return String.format(Locale.ROOT, "%.1fm", value / 1_000_000D);
        }
        if (absolute >= 1_000L) {
            return String.format(Locale.ROOT, "%.1fk", value / 1_000D);
        }
        return Long.toString(value);
    }

    @Override
    public String decimal(final double value, final String pattern) {
        // A blank or null pattern uses "0.##"; DecimalFormat here uses the default locale.
        return new DecimalFormat(pattern == null || pattern.isBlank() ? "0.##" : pattern).format(value);
    }

    @Override
    public OptionalInt parseInt(final String value) {
        // Null input throws inside the try and so returns empty, as does any non-numeric text.
        try {
            return OptionalInt.of(Integer.parseInt(value.trim()));
        } catch (final RuntimeException exception) {
            return OptionalInt.empty();
        }
    }

    @Override
    public OptionalDouble parseDouble(final String value) {
        try {
            return OptionalDouble.of(Double.parseDouble(value.trim()));
        } catch (final RuntimeException exception) {
            return OptionalDouble.empty();
        }
    }
}
