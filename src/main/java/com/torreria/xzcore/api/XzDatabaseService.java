/*
 * Contract for asynchronous SQL access: statements, mapped queries and transactions run through
 * CompletableFuture, plus raw connection access and health.
 */
package com.torreria.xzcore.api;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.CompletableFuture;

public interface XzDatabaseService {
    Connection getConnection() throws SQLException;
    CompletableFuture<Integer> execute(String sql, Object... params);
    <T> CompletableFuture<T> query(String sql, ResultSetMapper<T> mapper, Object... params);
    CompletableFuture<Void> transaction(TransactionCallback callback);
    String getDatabaseType();
    boolean isHealthy();

    /**
     * Implementations without a separate path report the backend type here.
     */
    default String getDatabasePath() {
        return getDatabaseType();
    }

    @FunctionalInterface
    interface ResultSetMapper<T> {
        T map(ResultSet resultSet) throws SQLException;
    }

    @FunctionalInterface
    interface TransactionCallback {
        void execute(Connection connection) throws SQLException;
    }
}
