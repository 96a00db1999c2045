package com.torreria.xzcore.api;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A migration is identified by id so it can be recorded as applied and skipped later.
 */
public interface XzDatabaseMigration {
    String id();

    /**
     * prefix is passed so table names can be namespaced per owner.
     */
    void migrate(Connection connection, String prefix) throws SQLException;
}
