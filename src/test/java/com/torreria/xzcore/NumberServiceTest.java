/*
 * Checks the number service: money, decimal patterns and compact forms come out the same whatever
 * the default locale, compact rounding rolls over into the next unit, and parsing returns empty
 * rather than throwing on bad text.
 */
package com.torreria.xzcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torreria.xzcore.api.XzNumberService;

import java.util.Locale;
import java.util.OptionalDouble;
import java.util.OptionalInt;

import org.junit.jupiter.api.Test;

/** Job 14: money, compact and decimal formats, and lenient parsing. */
class NumberServiceTest extends EnabledPluginTest {

    @Test
    void formatsDoNotDependOnTheServerLocale() {
        XzNumberService numbers = api().numbers();
        Locale original = Locale.getDefault();
        // Germany writes a comma as decimal mark and a dot for grouping, so any locale-bound
        // formatting would change these strings; finally restores the default for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("$1234.50", numbers.money(1234.5));
            assertEquals("1,234.50", numbers.decimal(1234.5, "#,##0.00"));
            // A blank pattern still formats, giving 2.5 with no padding.
            assertEquals("2.5", numbers.decimal(2.5, " "));
            assertEquals("1.5k", numbers.compact(1_500));
        } finally {
            Locale.setDefault(original);
        }
    }

    @Test
    void compactMovesUpAUnitWhenRoundingReachesIt() {
        XzNumberService numbers = api().numbers();
        assertEquals("999", numbers.compact(999));
        // 999,949 is 999.949k and rounds to 999.9k; 999,950 would round to 1000.0k, so it shows as
        // 1.0m instead, and 999,950,000 likewise as 1.0b.
        assertEquals("999.9k", numbers.compact(999_949));
        assertEquals("1.0m", numbers.compact(999_950));
        assertEquals("1.0b", numbers.compact(999_950_000));
        // Long.MIN_VALUE has no positive counterpart, and it comes back as its plain decimal
        // string.
        assertEquals(Long.toString(Long.MIN_VALUE), numbers.compact(Long.MIN_VALUE));
    }

    @Test
    void parsingIsLenient() {
        XzNumberService numbers = api().numbers();
        // Surrounding spaces are trimmed, but trailing letters make the whole input fail.
        assertEquals(OptionalInt.of(42), numbers.parseInt(" 42 "));
        assertTrue(numbers.parseInt("4x").isEmpty());
        assertEquals(OptionalDouble.of(2.5), numbers.parseDouble("2.5"));
        assertTrue(numbers.parseDouble("two").isEmpty());
    }
}
