package com.torreria.xzcore.api;

import java.util.List;

import org.bukkit.plugin.Plugin;

/**
 * Gives each owning plugin its own database handle, migrations and status.
 */
public interface XzStorageService {
    XzDatabaseService database(Plugin owner);
    XzDatabaseService database(Plugin owner, String name);
    XzMigrationReport migrate(Plugin owner, List<XzDatabaseMigration> migrations);
    /**
     * replace decides whether existing target tables are overwritten.
     */
    XzMigrationReport copyLegacyTables(Plugin owner, List<String> tables, boolean replace);
    XzDataStatus status(Plugin owner, List<String> tables);
    List<XzDataStatus> statuses();
}
