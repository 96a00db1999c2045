/*
 * Contract for formatting durations given in seconds or ticks, and seconds as clock time.
 */
package com.torreria.xzcore.api;

public interface XzTimeService {
    String durationSeconds(long seconds);
    String durationTicks(long ticks);
    String clockSeconds(long seconds);
}
