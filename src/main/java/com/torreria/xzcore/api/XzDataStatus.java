/*
 * Immutable snapshot of one plugin's data store: backend, health, row counts per table, migrations
 * and warnings.
 */
package com.torreria.xzcore.api;

import java.util.List;
import java.util.Map;

public record XzDataStatus(
        String pluginName,
        String databasePath,
        String databaseType,
        boolean healthy,
        Map<String, Long> tableRows,
        List<String> migrations,
        List<String> warnings
) {
    /**
     * Copies the collections into unmodifiable ones; the copyOf calls throw on a null collection
     * or a null element.
     */
    public XzDataStatus {
        tableRows = Map.copyOf(tableRows);
        migrations = List.copyOf(migrations);
        warnings = List.copyOf(warnings);
    }
}
