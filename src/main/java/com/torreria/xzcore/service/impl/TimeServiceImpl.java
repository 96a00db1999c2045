/*
 * Formats counts of seconds or ticks as text. durationTicks converts at 20 ticks per second and
 * then takes the same path as durationSeconds, where addUnit drops every unit that is zero.
 * Integer division truncates, so fractions of a second are lost.
 */
package com.torreria.xzcore.service.impl;

import com.torreria.xzcore.api.XzTimeService;
import com.torreria.xzcore.service.LifecycleManaged;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Durations such as "1h 2m 5s" that leave zero units out, and clock times such as "01:02:05".
 */
public final class TimeServiceImpl implements XzTimeService, LifecycleManaged {
    private static final long TICKS_PER_SECOND = 20L;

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
        return "XzTimeService";
    }

    @Override
    public String durationSeconds(final long seconds) {
        final List<String> parts = new ArrayList<>();
        // Example 3725: 0 days is dropped, 3725 % 86400 / 3600 = 1h, 3725 % 3600 / 60 = 2m and
        // 3725 % 60 = 5s, giving "1h 2m 5s"; 90061 gives "1d 1h 1m 1s".
        addUnit(parts, seconds / 86_400L, "d");
        addUnit(parts, seconds % 86_400L / 3_600L, "h");
        addUnit(parts, seconds % 3_600L / 60L, "m");
        // Seconds always show when nothing else does, so zero reads "0s".
        if (seconds % 60L != 0L || parts.isEmpty()) {
            parts.add(seconds % 60L + "s");
        }
        return String.join(" ", parts);
    }

    @Override
    public String durationTicks(final long ticks) {
        // 45 ticks become 2 seconds, giving "2s"; the remaining 5 ticks are dropped.
        return durationSeconds(ticks / TICKS_PER_SECOND);
    }

    @Override
    public String clockSeconds(final long seconds) {
        // Hours do not wrap at 24, so 90000 seconds reads "25:00:00".
        final long hours = seconds / 3_600L;
        final long minutes = seconds % 3_600L / 60L;
        // Hours are left out below one hour, so 125 seconds reads "02:05".
        return hours > 0L
                ? String.format(Locale.ROOT, "%02d:%02d:%02d", hours, minutes, seconds % 60L)
                : String.format(Locale.ROOT, "%02d:%02d", minutes, seconds % 60L);
    }

    private void addUnit(final List<String> parts, final long amount, final String unit) {
        if (amount != 0L) {
            parts.add(amount + unit);
        }
    }
}
