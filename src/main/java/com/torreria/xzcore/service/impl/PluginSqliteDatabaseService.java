/*
 * Serves one SQLite file through a Hikari pool and a fixed thread pool of the same size. execute,
 * query and transaction all go through submit, which borrows a connection on an executor thread,
 * runs the work and returns the connection. The returned future then completes with the result or
 * fails with an IllegalStateException wrapping the SQLException. close stops the executor first
 * and then the pool; once the executor is shut down, submit returns failed futures immediately.
 * getConnection and isHealthy bypass the executor and run on the caller's thread.
 */
package com.torreria.xzcore.service.impl;

import com.torreria.xzcore.api.XzDatabaseService;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One plugin's own SQLite file, with its own pool and executor, so plugins never wait on each
 * other's work; failures are logged through the owning plugin's logger.
 */
public final class PluginSqliteDatabaseService implements XzDatabaseService {
    private final Logger logger;
    private final File file;
    private final ExecutorService executor;
    private final HikariDataSource dataSource;

    public PluginSqliteDatabaseService(Logger logger, File file, int asyncThreads) {
        this.logger = logger;
        // An absolute path keeps the JDBC URL and getDatabasePath independent of the working
        // directory.
        this.file = file.getAbsoluteFile();
        // SQLite needs the folder to exist before it can create the file; the result of mkdirs is
        // ignored, so a failure only shows at the first connection.
        this.file.getParentFile().mkdirs();
        // Zero or negative counts become 1, and the same number caps the pool, so each worker
        // thread can hold a connection without waiting.
        int threads = Math.max(1, asyncThreads);
        // Daemon threads do not keep the JVM running; every worker gets the same name.
        this.executor = Executors.newFixedThreadPool(threads, runnable -> {
            Thread thread = new Thread(runnable, "XzCore-PluginDatabase");
            thread.setDaemon(true);
            return thread;
        });
        HikariConfig hikari = new HikariConfig();
        hikari.setJdbcUrl("jdbc:sqlite:" + this.file.getPath());
        hikari.setPoolName("XzCore-" + this.file.getName());
        hikari.setMaximumPoolSize(threads);
        // The same lock wait and foreign keys as the central SQLite database.
        hikari.addDataSourceProperty("foreign_keys", "true");
        // SQLite's busy_timeout is in milliseconds, so a locked database is retried for 5 seconds
        // before failing.
        hikari.addDataSourceProperty("busy_timeout", "5000");
        this.dataSource = new HikariDataSource(hikari);
    }

    @Override
    public Connection getConnection() throws SQLException {
        return dataSource.getConnection();
    }

    @Override
    public CompletableFuture<Integer> execute(String sql, Object... parameters) {
        return submit("execute", connection -> {
            try (PreparedStatement statement = prepare(connection, sql, parameters)) {
                // Completes with the affected row count, e.g. 1 for a single-row INSERT.
                return statement.executeUpdate();
            }
        });
    }

    @Override
    public <T> CompletableFuture<T> query(String sql, ResultSetMapper<T> mapper, Object... parameters) {
        return submit("query", connection -> {
            try (PreparedStatement statement = prepare(connection, sql, parameters);
                 ResultSet resultSet = statement.executeQuery()) {
                // The mapper runs while the result set is open and must read everything it needs,
                // because the statement and result set close as soon as it returns.
                return mapper.map(resultSet);
            }
        });
    }

    @Override
    public CompletableFuture<Void> transaction(TransactionCallback callback) {
        return submit("transaction", connection -> {
            // With autocommit off, every statement the callback runs on this connection belongs to
            // one transaction until commit or rollback.
            connection.setAutoCommit(false);
            try {
                callback.execute(connection);
                connection.commit();
            } catch (SQLException | RuntimeException exception) {
                connection.rollback();
                // A RuntimeException leaves supplyAsync as it is, so join throws a
                // CompletionException with the original as its cause; an SQLException reaches
                // submit's catch and is wrapped in IllegalStateException.
                throw exception;
            } finally {
                // Restored before the connection goes back to the pool, so later execute and query
                // calls on it commit each statement again.
                connection.setAutoCommit(true);
            }
            // The Void future completes with null.
            return null;
        });
    }

    @Override
    public String getDatabaseType() {
        return "SQLITE";
    }

    @Override
    public String getDatabasePath() {
        return file.getPath();
    }

    @Override
    public boolean isHealthy() {
        try (Connection connection = getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT 1")) {
            // The result is not read; running the query without error is enough.
            statement.executeQuery();
            return true;
        } catch (SQLException exception) {
            logger.log(Level.WARNING, "Database health check failed for " + file.getName(), exception);
            return false;
        }
    }

    /**
     * Queued work gets up to 10 seconds to finish before the pool closes; later calls fail.
     */
    public void close() {
        executor.shutdown();
        try {
            // Waits up to 10 seconds; if tasks are still running, shutdownNow interrupts them and
            // drops those still queued.
            if (!executor.awaitTermination(10, TimeUnit.SECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException exception) {
            // Restores the interrupt flag for the caller before forcing the stop.
            Thread.currentThread().interrupt();
            executor.shutdownNow();
        }
        // Closed after the executor, so work that finished in the wait still had its connections.
        dataSource.close();
    }

    private <T> CompletableFuture<T> submit(String action, ConnectionWork<T> work) {
        if (executor.isShutdown()) {
            return CompletableFuture.failedFuture(new IllegalStateException("Database service is not available"));
        }
        // Only SQLException is caught here; a RuntimeException from the work passes through
        // unchanged. Example: a bad INSERT makes join throw CompletionException, caused by
        // IllegalStateException, caused by the SQLException.
        return CompletableFuture.supplyAsync(() -> {
            try (Connection connection = getConnection()) {
                return work.run(connection);
            } catch (SQLException exception) {
                logger.log(Level.WARNING, "Database " + action + " failed", exception);
                throw new IllegalStateException("Database " + action + " failed", exception);
            }
        }, executor);
    }

    private PreparedStatement prepare(Connection connection, String sql, Object... parameters) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        // JDBC parameters are 1-based, so parameters[0] binds the first "?"; a call with no extra
        // arguments binds nothing.
        for (int index = 0; index < parameters.length; index++) {
            statement.setObject(index + 1, parameters[index]);
        }
        return statement;
    }

    @FunctionalInterface
    private interface ConnectionWork<T> {
        T run(Connection connection) throws SQLException;
    }
}
