/*
 * Contract for number formatting and parsing; parse results are empty optionals instead of
 * exceptions.
 */
package com.torreria.xzcore.api;

import java.util.OptionalDouble;
import java.util.OptionalInt;

public interface XzNumberService {
    String money(double value);
    String compact(long value);
    String decimal(double value, String pattern);
    OptionalInt parseInt(String input);
    OptionalDouble parseDouble(String input);
}
