/*
 * Contract for a switchable debug logger that can reload and report its state as a string map.
 */
package com.torreria.xzcore.api;

import java.util.Map;

public interface XzDebugService {
    boolean isEnabled();
    void setEnabled(boolean enabled);
    void reload();
    void debug(String message);
    Map<String, String> snapshot();
}
