/*
 * Contract for placeholder replacement on a string or a list, and for rendering a string as a
 * component.
 */
package com.torreria.xzcore.api;

import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

public interface XzTextService {
    String apply(String input, Map<String, String> placeholders);
    List<String> apply(List<String> inputs, Map<String, String> placeholders);
    Component render(String input, Map<String, String> placeholders);
}
