/*
 * Creates the key/value metadata table, with an update timestamp, as the first schema migration.
 */
package com.torreria.xzcore.database.migration;

import com.torreria.xzcore.database.DatabaseType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public final class CoreBootstrapMigration implements DatabaseMigration {

    @Override
    public String id() {
        // The runner stores this id in its tracking table, so changing it would make the runner
        // apply this migration again.
        return "001_core_bootstrap";
    }

    @Override
    public void migrate(Connection connection, DatabaseType databaseType) throws SQLException {
        // IF NOT EXISTS makes a rerun harmless, and the same statement is sent for both backends.
        try (PreparedStatement statement = connection.prepareStatement(
                "CREATE TABLE IF NOT EXISTS xzcore_metadata ("
                        + "meta_key VARCHAR(128) PRIMARY KEY,"
                        + "meta_value TEXT,"
                        + "updated_at BIGINT NOT NULL)")) {
            statement.execute();
        }
    }
}
