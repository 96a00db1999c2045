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
     * deleteAfterCopy drops the verified central tables once a backup of the central file exists.
     */
    XzMigrationReport copyLegacyTables(Plugin owner, List<String> tables, boolean deleteAfterCopy);
    XzDataStatus status(Plugin owner, List<String> tables);
    List<XzDataStatus> statuses();
}
