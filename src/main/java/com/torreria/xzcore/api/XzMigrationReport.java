/*
 * Immutable outcome of a migration or table copy: counts applied and skipped, applied ids and
 * warnings.
 */
package com.torreria.xzcore.api;

import java.util.List;

public record XzMigrationReport(
        String pluginName,
        String databasePath,
        int applied,
        int skipped,
        List<String> appliedMigrations,
        List<String> warnings
) {
    /**
     * Copies both lists into unmodifiable ones.
     */
    public XzMigrationReport {
        appliedMigrations = List.copyOf(appliedMigrations);
        warnings = List.copyOf(warnings);
    }
}
