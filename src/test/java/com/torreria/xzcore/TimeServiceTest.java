/*
 * Checks formatting of seconds and ticks as durations and clock times.
 */
package com.torreria.xzcore;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torreria.xzcore.api.XzTimeService;

import org.junit.jupiter.api.Test;

/** Job 15: durations and clock times. */
class TimeServiceTest extends EnabledPluginTest {

    @Test
    void durationsAndClocks() {
        XzTimeService time = api().time();
        // 3725 seconds is 1 hour, 2 minutes and 5 seconds; zero units are left out, as 172860 = 2
        // days and 60 seconds shows, yet 0 still gives 0s.
        assertEquals("1h 2m 5s", time.durationSeconds(3725));
        assertEquals("1d 1h 1m 1s", time.durationSeconds(90061));
        assertEquals("2d 1m", time.durationSeconds(172860));
        assertEquals("0s", time.durationSeconds(0));
        // 59 ticks at 20 a second is 2.95 seconds, shown as 2s, so the remainder is dropped rather
        // than rounded.
        assertEquals("2s", time.durationTicks(59));
        assertEquals("01:02:05", time.clockSeconds(3725));
        // Each part is padded to two digits, and hours are left out when there are none: 125
        // seconds gives 02:05.
        assertEquals("02:05", time.clockSeconds(125));
    }
}
