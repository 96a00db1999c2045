package com.torreria.xzcore.api;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A migration is identified by id so it can be recorded as applied and skipped later.
 */
public interface XzDatabaseMigration {
    String id();

    /**
     * databaseType names the backend, such as SQLITE, so a migration can adapt its SQL.
     */
    void migrate(Connection connection, String databaseType) throws SQLException;
}
