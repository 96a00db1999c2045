/*
 * One schema step: a stable id that is recorded once the step is applied, plus the work it does on
 * a given connection.
 */
package com.torreria.xzcore.database.migration;

import com.torreria.xzcore.database.DatabaseType;

import java.sql.Connection;
import java.sql.SQLException;

public interface DatabaseMigration {

    String id();

    void migrate(Connection connection, DatabaseType databaseType) throws SQLException;
}
