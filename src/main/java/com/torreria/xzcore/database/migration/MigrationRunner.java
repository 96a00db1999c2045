/*
 * Brings a database schema up to date by applying migrations in list order on one pooled
 * connection. It first makes sure the tracking table exists. For each migration it then checks
 * whether the id is recorded there, and if not, it runs the migration and inserts the id inside
 * one transaction. A failing migration is rolled back and its exception rethrown, which ends the
 * loop, so later migrations wait for the next run.
 */
package com.torreria.xzcore.database.migration;

import com.torreria.xzcore.database.DatabaseType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Logger;

import javax.sql.DataSource;

public final class MigrationRunner {

    private final Logger logger;
    private final List<DatabaseMigration> migrations;

    public MigrationRunner(Logger logger, List<DatabaseMigration> migrations) {
        this.logger = logger;
        // Copied once, so the order fixed at construction is the order migrations run in, and
        // later edits to the caller's list have no effect.
        this.migrations = List.copyOf(migrations);
    }

    public void run(DataSource dataSource, DatabaseType databaseType) throws SQLException {
        try (Connection connection = dataSource.getConnection()) {
            ensureMigrationTable(connection);
            for (DatabaseMigration migration : migrations) {
                if (isApplied(connection, migration.id())) {
                    continue;
                }
                logger.info("Applying migration " + migration.id());
                boolean originalAutoCommit = connection.getAutoCommit();
                // The migration's work and its tracking row are committed together, so a rollback
                // also discards the id record.
                connection.setAutoCommit(false);
                try {
                    migration.migrate(connection, databaseType);
                    recordApplied(connection, migration.id());
                    connection.commit();
                } catch (SQLException exception) {
                    connection.rollback();
                    throw exception;
                } finally {
                    // Restores the caller's autocommit mode whether the migration committed or
                    // failed.
                    connection.setAutoCommit(originalAutoCommit);
                }
            }
        }
    }

    private void ensureMigrationTable(Connection connection) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(
                "CREATE TABLE IF NOT EXISTS xzcore_schema_migrations ("
                        + "migration_id VARCHAR(64) PRIMARY KEY,"
                        + "applied_at BIGINT NOT NULL)")) {
            statement.execute();
        }
    }

    private boolean isApplied(Connection connection, String migrationId) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(
                "SELECT migration_id FROM xzcore_schema_migrations WHERE migration_id = ?")) {
            statement.setString(1, migrationId);
            try (ResultSet resultSet = statement.executeQuery()) {
                // Any matching row means the id was recorded, so the migration is skipped.
                return resultSet.next();
            }
        }
    }

    private void recordApplied(Connection connection, String migrationId) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(
                "INSERT INTO xzcore_schema_migrations (migration_id, applied_at) VALUES (?, ?)")) {
            statement.setString(1, migrationId);
            statement.setLong(2, System.currentTimeMillis());
            statement.executeUpdate();
        }
    }
}
