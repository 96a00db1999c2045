/*
 * Gives the plugin JDBC access. It reads backend and pool settings from config, opens a Hikari
 * pool, brings the schema up to date, and then serves connections and asynchronous statements.
 * Async work runs on a fixed pool of daemon threads. getConnection, execute, query and transaction
 * all refuse to work unless the service is initialized and its pool or executor is still open. If
 * initialize fails, it tears down whatever it created and rethrows; shutdown drains the executor
 * before it closes the pool.
 */
package com.torreria.xzcore.service.impl;

import com.torreria.xzcore.api.XzConfigService;
import com.torreria.xzcore.api.XzDatabaseService;
import com.torreria.xzcore.api.XzDebugService;
import com.torreria.xzcore.database.DatabaseType;
import com.torreria.xzcore.database.migration.CoreBootstrapMigration;
import com.torreria.xzcore.database.migration.MigrationRunner;
import com.torreria.xzcore.service.LifecycleManaged;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;

public final class DatabaseServiceImpl implements XzDatabaseService, LifecycleManaged {

    private final JavaPlugin plugin;
    private final XzConfigService configService;
    private final XzDebugService debugService;
    /**
     * Null before initialize and again after shutdown; replaced on each initialize.
     */
    private HikariDataSource dataSource;
    private ExecutorService executor;
    private DatabaseType databaseType;
    /**
     * Set only after migrations succeed, and cleared first in shutdown so new calls are refused
     * while the executor drains.
     */
    private boolean initialized;

    public DatabaseServiceImpl(JavaPlugin plugin, XzConfigService configService, XzDebugService debugService) {
        this.plugin = plugin;
        this.configService = configService;
        this.debugService = debugService;
    }

    @Override
    public void initialize() throws SQLException {
        try {
            // A missing key falls back to SQLITE; an unknown name throws IllegalArgumentException,
            // which the catch below turns into a teardown and rethrow.
            databaseType = DatabaseType.from(configService.getString("database.type", "SQLITE"));
            // A configured value of 0 or below is raised to 1, e.g. async-threads 0 gives a pool
            // of one thread.
            executor = Executors.newFixedThreadPool(Math.max(1, configService.getInt("database.async-threads", 2)),
                    runnable -> {
                        Thread thread = new Thread(runnable, "XzCore-Database");
                        thread.setDaemon(true);
                        return thread;
                    });
            // Hikari opens the pool here, so bad credentials or an unreachable host can fail at
            // this point.
            dataSource = new HikariDataSource(buildConfig());
            MigrationRunner migrationRunner = new MigrationRunner(plugin.getLogger(), List.of(new CoreBootstrapMigration()));
            // Runs before initialized is set, because getConnection refuses work until then, so
            // the runner uses the pool directly.
            migrationRunner.run(dataSource, databaseType);
            initialized = true;
            debugService.debug("Database initialized using " + databaseType);
        } catch (SQLException | RuntimeException exception) {
            // Release anything created before the failure
            shutdown();
            throw exception;
        }
    }

    @Override
    public void shutdown() {
        initialized = false;
        if (executor != null) {
            executor.shutdown();
            try {
                // Queued tasks get up to 10 seconds to finish before running ones are interrupted.
                if (!executor.awaitTermination(10, TimeUnit.SECONDS)) {
                    executor.shutdownNow();
                }
            } catch (InterruptedException exception) {
                // Restores the interrupt flag for the caller, then still forces the executor down.
                Thread.currentThread().interrupt();
                executor.shutdownNow();
            }
        }
        // The executor is stopped first, so tasks still holding pool connections can finish before
        // the pool closes.
        if (dataSource != null && !dataSource.isClosed()) {
            dataSource.close();
        }
        // Nulling both lets a later initialize start fresh and makes the executor guards in the
        // async methods fail fast.
        executor = null;
        dataSource = null;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public String getName() {
        // databaseType is kept after shutdown, so the name still shows the last backend used.
        return "XzDatabaseService(" + (databaseType == null ? "uninitialized" : databaseType.name()) + ")";
    }

    @Override
    public Connection getConnection() throws SQLException {
        // Also checked inside async tasks, so work that was queued before shutdown but runs after
        // it fails with this exception.
        if (!initialized || dataSource == null || dataSource.isClosed()) {
            throw new SQLException("Database service is not initialized");
        }
        return dataSource.getConnection();
    }

    @Override
    public CompletableFuture<Integer> execute(String sql, Object... parameters) {
        // Returns an already-failed future instead of queuing work on a stopped executor.
        if (!initialized || executor == null || executor.isShutdown()) {
            return CompletableFuture.failedFuture(new IllegalStateException("Database service is not available"));
        }
        // The connection and statement close when the task ends, and the future completes with the
        // affected row count.
        return CompletableFuture.supplyAsync(() -> {
            try (Connection connection = getConnection();
                 PreparedStatement statement = connection.prepareStatement(sql)) {
                bind(statement, parameters);
                return statement.executeUpdate();
            } catch (SQLException exception) {
                plugin.getLogger().log(Level.WARNING, "Database execute failed", exception);
                // Wrapped because the supplier cannot throw checked exceptions; callers who join
                // the future see it inside a CompletionException.
                throw new IllegalStateException("Database execute failed", exception);
            }
        }, executor);
    }

    @Override
    public <T> CompletableFuture<T> query(String sql, ResultSetMapper<T> mapper, Object... parameters) {
        if (!initialized || executor == null || executor.isShutdown()) {
            return CompletableFuture.failedFuture(new IllegalStateException("Database service is not available"));
        }
        return CompletableFuture.supplyAsync(() -> {
            try (Connection connection = getConnection();
                 PreparedStatement statement = connection.prepareStatement(sql)) {
                bind(statement, parameters);
                try (ResultSet resultSet = statement.executeQuery()) {
                    // The mapper must read everything it needs here, because the result set closes
                    // as soon as map returns.
                    return mapper.map(resultSet);
                }
            } catch (SQLException exception) {
                plugin.getLogger().log(Level.WARNING, "Database query failed", exception);
                throw new IllegalStateException("Database query failed", exception);
            }
        }, executor);
    }

    @Override
    public CompletableFuture<Void> transaction(TransactionCallback callback) {
        if (!initialized || executor == null || executor.isShutdown()) {
            return CompletableFuture.failedFuture(new IllegalStateException("Database service is not available"));
        }
        return CompletableFuture.runAsync(() -> {
            try (Connection connection = getConnection()) {
                // All of the callback's statements share this connection and commit or roll back
                // as one unit.
                connection.setAutoCommit(false);
                try {
                    callback.execute(connection);
                    connection.commit();
                } catch (SQLException | RuntimeException exception) {
                    // Any failure rolls back, so the finally's autocommit reset commits nothing.
                    connection.rollback();
                    // A RuntimeException from the callback leaves the task unwrapped and unlogged;
                    // only SQLExceptions reach the catch below.
                    throw exception;
                } finally {
                    // Reset before close hands the connection back to the pool.
                    connection.setAutoCommit(true);
                }
            } catch (SQLException exception) {
                plugin.getLogger().log(Level.WARNING, "Database transaction failed", exception);
                throw new IllegalStateException("Database transaction failed", exception);
            }
        }, executor);
    }

    @Override
    public String getDatabaseType() {
        return databaseType == null ? "UNKNOWN" : databaseType.name();
    }

    @Override
    public String getDatabasePath() {
        // Resolves the file the same way buildConfig does, so this matches the JDBC path in use;
        // for MySQL it gives only host and database, e.g. "localhost/xzcore" with no port.
        if (databaseType == DatabaseType.SQLITE) {
            return new File(plugin.getDataFolder(), configService.getString("database.sqlite.file", "xzcore.db")).getAbsolutePath();
        }
        return configService.getString("database.mysql.host", "localhost") + "/"
                + configService.getString("database.mysql.database", "xzcore");
    }

    @Override
    public boolean isHealthy() {
        if (!initialized) {
            return false;
        }
        try (Connection connection = getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT 1")) {
            statement.executeQuery();
            return true;
        } catch (SQLException exception) {
            plugin.getLogger().log(Level.WARNING, "Database health check failed", exception);
            return false;
        }
    }

    private HikariConfig buildConfig() {
        HikariConfig hikari = new HikariConfig();
        if (databaseType == DatabaseType.SQLITE) {
            // The file name is resolved under the plugin data folder, e.g. the default gives
            // xzcore.db inside that folder.
            File databaseFile = new File(plugin.getDataFolder(), configService.getString("database.sqlite.file", "xzcore.db"));
            File parent = databaseFile.getParentFile();
            if (parent != null) {
                // Creates any missing folders so the SQLite driver can create the file.
                parent.mkdirs();
            }
            hikari.setJdbcUrl("jdbc:sqlite:" + databaseFile.getAbsolutePath());
            hikari.setMaximumPoolSize(configService.getInt("database.sqlite.max-pool-size", 4));
            hikari.setMinimumIdle(configService.getInt("database.sqlite.min-idle", 1));
            // These four entries are passed to the SQLite driver as connection properties.
            hikari.addDataSourceProperty("journal_mode", configService.getString("database.sqlite.journal-mode", "WAL"));
            hikari.addDataSourceProperty("synchronous", configService.getString("database.sqlite.synchronous", "NORMAL"));
            hikari.addDataSourceProperty("foreign_keys", "true");
            // busy_timeout is in milliseconds, so a connection waits up to 5 seconds on a locked
            // database.
            hikari.addDataSourceProperty("busy_timeout", "5000");
        } else {
            String host = configService.getString("database.mysql.host", "localhost");
            int port = configService.getInt("database.mysql.port", 3306);
            String database = configService.getString("database.mysql.database", "xzcore");
            String username = configService.getString("database.mysql.username", "root");
            String password = configService.getString("database.mysql.password", "");
            // Locale.ROOT keeps the port formatted as plain ASCII digits whatever the default
            // locale, e.g. 3306.
            hikari.setJdbcUrl(String.format(
                    Locale.ROOT,
                    "jdbc:mysql://%s:%d/%s?useSSL=false&allowPublicKeyRetrieval=true&serverTimezone=UTC",
                    host,
                    port,
                    database
            ));
            hikari.setUsername(username);
            hikari.setPassword(password);
            hikari.setMaximumPoolSize(configService.getInt("database.mysql.max-pool-size", 10));
            hikari.setMinimumIdle(configService.getInt("database.mysql.min-idle", 2));
            hikari.addDataSourceProperty("cachePrepStmts", "true");
            hikari.addDataSourceProperty("prepStmtCacheSize", "250");
            hikari.addDataSourceProperty("prepStmtCacheSqlLimit", "2048");
            hikari.addDataSourceProperty("useServerPrepStmts", "true");
        }
        hikari.setPoolName("XzCore-DB");
        // All three timeouts are in milliseconds; the defaults are 5 seconds to get a connection,
        // 5 minutes idle, and 30 minutes of lifetime.
        hikari.setConnectionTimeout(configService.getLong("database.connection-timeout", 5000L));
        hikari.setIdleTimeout(configService.getLong("database.idle-timeout", 300000L));
        hikari.setMaxLifetime(configService.getLong("database.max-lifetime", 1800000L));
        long leakDetection = configService.getLong("database.leak-detection", 0L);
        // Zero or a negative value leaves Hikari's leak detection setting untouched.
        if (leakDetection > 0L) {
            hikari.setLeakDetectionThreshold(leakDetection);
        }
        return hikari;
    }

    private void bind(PreparedStatement statement, Object... parameters) throws SQLException {
        for (int index = 0; index < parameters.length; index++) {
            // JDBC parameters are 1-based, so array element 0 binds to the first placeholder.
            statement.setObject(index + 1, parameters[index]);
        }
    }
}
