/*
 * Exercises the central database through the API: execute, query, transaction, health check and
 * path on one table, then the failure paths. Every future is joined, so each step finishes before
 * the next starts.
 */
package com.torreria.xzcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torreria.xzcore.api.XzDatabaseService;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.concurrent.CompletionException;

import org.junit.jupiter.api.Test;

/** Job 8: the central SQLite database. */
class DatabaseServiceTest extends EnabledPluginTest {

    /**
     * Returns -1 when no row comes back, so a missing result cannot pass as a count of zero.
     */
    static int count(XzDatabaseService database, String table) {
        return database.query("SELECT COUNT(*) FROM " + table, rows -> rows.next() ? rows.getInt(1) : -1).join();
    }

    @Test
    void executeQueryAndTransactionRoundTrip() {
        XzDatabaseService database = api().database();
        database.execute("CREATE TABLE players (name TEXT, coins INTEGER)").join();
        // The future holds the affected row count.
        assertEquals(1, database.execute("INSERT INTO players VALUES (?, ?)", "Ann", 5).join());
        // The transaction adds 1, so Ann's 5 coins become 6.
        database.transaction(connection -> {
            try (PreparedStatement statement = connection.prepareStatement("UPDATE players SET coins = coins + 1")) {
                statement.executeUpdate();
            }
        }).join();
        assertEquals(6, database.query("SELECT coins FROM players WHERE name = ?",
                rows -> rows.next() ? rows.getInt(1) : -1, "Ann").join());
        assertTrue(database.isHealthy());
        assertEquals(dataFile("xzcore.db").getAbsolutePath(), database.getDatabasePath());
    }

    @Test
    void aFailedTransactionCommitsNothing() {
        XzDatabaseService database = api().database();
        database.execute("CREATE TABLE players (name TEXT)").join();
        // A RuntimeException from the callback reaches join as the direct cause of the
        // CompletionException.
        CompletionException runtime = assertThrows(CompletionException.class, () -> database.transaction(connection -> {
            connection.prepareStatement("INSERT INTO players VALUES ('Ann')").executeUpdate();
            throw new IllegalStateException("callback failed");
        }).join());
        assertInstanceOf(IllegalStateException.class, runtime.getCause());
        // An SQLException from the callback also fails the future; its cause is not checked here.
        assertThrows(CompletionException.class, () -> database.transaction(connection -> {
            connection.prepareStatement("INSERT INTO players VALUES ('Bob')").executeUpdate();
            throw new SQLException("callback failed");
        }).join());
        // Both inserts were rolled back, so the table is empty.
        assertEquals(0, count(database, "players"));
    }

    @Test
    void aBadStatementFailsTheFuture() {
        CompletionException failure = assertThrows(CompletionException.class,
                () -> api().database().execute("INSERT INTO nosuch VALUES (1)").join());
        // The SQLException sits two levels below the CompletionException, under the exception the
        // service wraps it in.
        assertInstanceOf(SQLException.class, failure.getCause().getCause());
    }
}
