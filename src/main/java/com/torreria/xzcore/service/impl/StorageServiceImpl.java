/*
 * Gives each plugin its own SQLite database file in its data folder, runs that plugin's migrations
 * once each, copies named tables out of the central database into the plugin's file, and reports
 * row counts and applied migrations. Database handles are cached by lowercased plugin name plus
 * file name, and shutdown closes them all. Applied migration ids and the one-time copy marker
 * share one tracking table in each plugin database, so migrate and copyLegacyTables both read and
 * write it. Table names are checked against an identifier pattern before being joined into SQL
 * text.
 */
package com.torreria.xzcore.service.impl;

import com.torreria.xzcore.api.XzConfigService;
import com.torreria.xzcore.api.XzDataStatus;
import com.torreria.xzcore.api.XzDatabaseMigration;
import com.torreria.xzcore.api.XzDatabaseService;
import com.torreria.xzcore.api.XzMigrationReport;
import com.torreria.xzcore.api.XzStorageService;
import com.torreria.xzcore.service.LifecycleManaged;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public final class StorageServiceImpl implements XzStorageService, LifecycleManaged {
    /**
     * Names backup folders to the second, so two backups started in the same second share a folder
     * and the later copy overwrites the earlier one.
     */
    private static final DateTimeFormatter BACKUP_FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");
    /**
     * Allows 1 to 96 letters, digits, dots, underscores or hyphens and no path separator; "." and
     * ".." also match, so validateFileName rejects them separately.
     */
    private static final Pattern SAFE_FILE_NAME = Pattern.compile("[A-Za-z0-9._-]{1,96}");
    /**
     * Allows up to 64 characters, starting with a letter or underscore; names that pass are
     * concatenated directly into SELECT, INSERT and DROP statements.
     */
    private static final Pattern SAFE_SQL_IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]{0,63}");
    /**
     * The 128-character limit matches the VARCHAR(128) migration_id column of the tracking table.
     */
    private static final Pattern SAFE_MIGRATION_ID = Pattern.compile("[A-Za-z0-9._:-]{1,128}");

    private final JavaPlugin corePlugin;
    private final XzConfigService configService;
    private final XzDatabaseService legacyDatabase;
    /**
     * Keyed as "lowercased name:file name"; plugin "MyShop" with the default file gives
     * "myshop:myshop.db".
     */
    private final Map<String, PluginSqliteDatabaseService> databases = new HashMap<>();
    /**
     * Holds the latest status per lowercased plugin name; a refresh replaces the value but keeps
     * the entry's first position, so statuses() lists plugins in the order they were first
     * refreshed.
     */
    private final Map<String, XzDataStatus> statuses = new LinkedHashMap<>();
    /**
     * Set by initialize and cleared by shutdown; no other method of this class reads it.
     */
    private boolean initialized;

    public StorageServiceImpl(
            JavaPlugin corePlugin,
            XzConfigService configService,
            XzDatabaseService legacyDatabase) {
        this.corePlugin = corePlugin;
        this.configService = configService;
        this.legacyDatabase = legacyDatabase;
    }

    @Override
    public void initialize() {
        this.initialized = true;
    }

    @Override
    public void shutdown() {
        // Closing before clearing means a later database() call builds a fresh service instead of
        // returning a closed one.
        databases.values().forEach(PluginSqliteDatabaseService::close);
        databases.clear();
        statuses.clear();
        initialized = false;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public String getName() {
        return "XzStorageService";
    }

    @Override
    public XzDatabaseService database(Plugin owner) {
        // The default file comes from pluginId, so "My Shop!" maps to "myshop.db"; a name with no
        // allowed characters maps to ".db", which still passes the file-name check.
        return database(owner, pluginId(owner) + ".db");
    }

    @Override
    public XzDatabaseService database(Plugin owner, String fileName) {
        Objects.requireNonNull(owner, "owner");
        validateFileName(fileName);
        // The key uses the full lowercased name rather than pluginId, so "My Shop" keys as "my
        // shop:myshop.db".
        String key = owner.getName().toLowerCase(Locale.ROOT) + ":" + fileName;
        // The thread count is read only when the service is first created, so later config changes
        // do not affect a cached database.
        return databases.computeIfAbsent(key, ignored -> new PluginSqliteDatabaseService(
                owner.getLogger(),
                new File(owner.getDataFolder(), fileName),
                configService.getInt("storage.plugin-sqlite.async-threads", 2)));
    }

    @Override
    public XzMigrationReport migrate(Plugin owner, List<XzDatabaseMigration> migrations) {
        Objects.requireNonNull(owner, "owner");
        Objects.requireNonNull(migrations, "migrations");
        // Every id is checked before any database work, so one bad id fails the whole call without
        // opening a transaction.
        for (XzDatabaseMigration migration : migrations) {
            validateMigrationId(migration.id());
        }

        XzDatabaseService database = database(owner);
        List<String> applied = new ArrayList<>();
        List<String> warnings = new ArrayList<>();
        // A one-element array lets the transaction callback change the count, since lambdas
        // capture only effectively final locals.
        int[] skipped = {0};

        // Pending migrations and their tracking rows run inside one transaction, and join() waits
        // for it so the lists below are complete when the report is built.
        database.transaction(connection -> {
            ensureMigrationTable(connection);
            for (XzDatabaseMigration migration : migrations) {
                // Migrations run in list order and recorded ids are skipped, so on a fresh
                // database the list [a, b, a] applies a and b and skips the second a, giving
                // applied 2, skipped 1.
                if (isApplied(connection, migration.id())) {
                    skipped[0]++;
                    continue;
                }
                owner.getLogger().info("Applying " + owner.getName() + " migration " + migration.id());
                migration.migrate(connection, database.getDatabaseType());
                recordApplied(connection, migration.id());
                applied.add(migration.id());
            }
        }).join();

        XzMigrationReport report = new XzMigrationReport(owner.getName(), database.getDatabasePath(), applied.size(),
                skipped[0], applied, warnings);
        // An empty table list makes the refresh record only migrations and health.
        refreshStatus(owner, List.of());
        return report;
    }

    @Override
    public XzMigrationReport copyLegacyTables(Plugin owner, List<String> tableNames, boolean deleteAfterCopy) {
        Objects.requireNonNull(owner, "owner");
        validateTableNames(tableNames);
        XzDatabaseService target = database(owner);
        List<String> warnings = new ArrayList<>();
        List<String> copied = new ArrayList<>();
        // Stored in the same tracking table as migration ids; once recorded, every later call for
        // this plugin returns early whatever tables it names.
        String marker = "legacy-central-copy-v1";
        target.transaction(connection -> {
            ensureMigrationTable(connection);
            if (isApplied(connection, marker)) {
                warnings.add("Legacy central data copy already completed for " + owner.getName() + ".");
            }
        }).join();
        if (!warnings.isEmpty()) {
            // Reports nothing applied and one skipped step, the copy itself.
            return new XzMigrationReport(owner.getName(), target.getDatabasePath(), 0, 1, List.of(), warnings);
        }

        // The backup runs before any copying; it returns false when the central database is not
        // SQLite or its file is missing, and that false later prevents dropping tables.
        boolean centralBackupAvailable = backupLegacyDatabase(warnings);
        List<String> verifiedTables = new ArrayList<>();
        try (Connection sourceConnection = legacyDatabase.getConnection();
             Connection targetConnection = target.getConnection()) {
            // Copied rows and the marker commit together, or a SQLException rolls all of them
            // back.
            targetConnection.setAutoCommit(false);
            try {
                // Duplicate names collapse while order is kept, so a table listed twice is copied
                // once.
                for (String table : new LinkedHashSet<>(tableNames)) {
                    // Tables absent from the central database are skipped without being verified,
                    // so they are never dropped.
                    if (!tableExists(sourceConnection, table)) {
                        continue;
                    }
                    // The target schema must already exist; a missing target table leaves the
                    // legacy table in place and unverified.
                    if (!tableExists(targetConnection, table)) {
                        warnings.add("Legacy table " + table + " exists but target table is missing; leaving legacy table untouched.");
                        continue;
                    }
                    long sourceRows = countRows(sourceConnection, table);
                    long targetRows = countRows(targetConnection, table);
                    // An empty source table counts as verified without copying, so it can still be
                    // dropped.
                    if (sourceRows == 0L) {
                        verifiedTables.add(table);
                        continue;
                    }
                    // Copying into a non-empty table could duplicate rows, so it is skipped and
                    // left unverified.
                    if (targetRows > 0L) {
                        warnings.add("Target table " + table + " already has " + targetRows + " row(s); skipping legacy copy to avoid duplicates.");
                        continue;
                    }
                    copyTable(sourceConnection, targetConnection, table);
                    long copiedRows = countRows(targetConnection, table);
                    // Counts are compared inside the uncommitted transaction; 120 source rows must
                    // give 120 target rows, and a mismatch throws, rolling back every table copied
                    // so far and the marker.
                    if (copiedRows != sourceRows) {
                        throw new SQLException("Legacy copy verification failed for " + table
                                + ": source=" + sourceRows + ", target=" + copiedRows);
                    }
                    copied.add(table);
                    verifiedTables.add(table);
                }
                // The marker is recorded even when some tables produced warnings, so later calls
                // do not retry those tables.
                ensureMigrationTable(targetConnection);
                recordApplied(targetConnection, marker);
                targetConnection.commit();
            } catch (SQLException exception) {
                targetConnection.rollback();
                // Rethrowing after rollback lets the outer catch wrap the error.
                throw exception;
            } finally {
                // Autocommit is restored whether the block committed or rolled back.
                targetConnection.setAutoCommit(true);
            }

            // Dropping needs both the caller's request and a successful file backup, and covers
            // only verified tables, which are either copied or empty at the source.
            if (deleteAfterCopy && centralBackupAvailable) {
                for (String table : verifiedTables) {
                    if (tableExists(sourceConnection, table)) {
                        try (PreparedStatement statement = sourceConnection.prepareStatement("DROP TABLE " + table)) {
                            statement.executeUpdate();
                        }
                    }
                }
            }
        } catch (SQLException exception) {
            // SQL failures from either connection surface as an unchecked IllegalStateException,
            // and no status refresh or report follows.
            throw new IllegalStateException("Failed to copy legacy central data for " + owner.getName(), exception);
        }

        refreshStatus(owner, tableNames);
        return new XzMigrationReport(owner.getName(), target.getDatabasePath(), copied.size(), 0, copied, warnings);
    }

    @Override
    public XzDataStatus status(Plugin owner, List<String> tableNames) {
        Objects.requireNonNull(owner, "owner");
        validateTableNames(tableNames);
        return refreshStatus(owner, tableNames);
    }

    @Override
    public List<XzDataStatus> statuses() {
        // Includes statuses refreshed by status(), migrate and copyLegacyTables for each plugin
        // since the last shutdown.
        return List.copyOf(statuses.values());
    }

    /**
     * Opens the plugin's default database through the cache if it is not open yet.
     */
    private XzDataStatus refreshStatus(Plugin owner, List<String> tableNames) {
        validateTableNames(tableNames);
        XzDatabaseService database = database(owner);
        Map<String, Long> tableRows = new LinkedHashMap<>();
        List<String> migrations = new ArrayList<>();
        List<String> warnings = new ArrayList<>();

        try (Connection connection = database.getConnection()) {
            for (String table : tableNames) {
                if (tableExists(connection, table)) {
                    tableRows.put(table, countRows(connection, table));
                } else {
                    // Uses -1 for a missing table, so it stays distinct from an existing table
                    // with 0 rows.
                    tableRows.put(table, -1L);
                    warnings.add("Missing table: " + table);
                }
            }
            // Checks first because a plugin that never called migrate has no tracking table.
            if (tableExists(connection, "xzcore_plugin_schema_migrations")) {
                try (PreparedStatement statement = connection.prepareStatement(
                        "SELECT migration_id FROM xzcore_plugin_schema_migrations ORDER BY migration_id");
                     ResultSet resultSet = statement.executeQuery()) {
                    while (resultSet.next()) {
                        migrations.add(resultSet.getString("migration_id"));
                    }
                }
            }
        } catch (SQLException exception) {
            // SQL errors become warnings, so a status is still stored and returned with whatever
            // was gathered before the failure.
            warnings.add(exception.getMessage());
        }

        XzDataStatus status = new XzDataStatus(owner.getName(), database.getDatabasePath(), database.getDatabaseType(),
                database.isHealthy(), tableRows, migrations, warnings);
        statuses.put(owner.getName().toLowerCase(Locale.ROOT), status);
        return status;
    }

    private boolean backupLegacyDatabase(List<String> warnings) {
        // Only an SQLite central database can be backed up by copying its file.
        if (!"SQLITE".equalsIgnoreCase(legacyDatabase.getDatabaseType())) {
            warnings.add("Legacy database backup skipped because central database is "
                    + legacyDatabase.getDatabaseType() + "; central tables will be left untouched.");
            return false;
        }
        // Resolves the configured file, defaulting to "xzcore.db", against the core plugin's data
        // folder.
        File legacyFile = new File(corePlugin.getDataFolder(), configService.getString("database.sqlite.file", "xzcore.db"));
        if (!legacyFile.exists()) {
            warnings.add("Legacy SQLite file does not exist; central tables will be left untouched.");
            return false;
        }
        File backupRoot = new File(corePlugin.getDataFolder(), "backups/storage-migration-"
                + LocalDateTime.now().format(BACKUP_FORMAT));
        // If the folder cannot be created, the copy below fails and is reported as an
        // IllegalStateException.
        backupRoot.mkdirs();
        try {
            Files.copy(legacyFile.toPath(), new File(backupRoot, legacyFile.getName()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to back up legacy central database before migration", exception);
        }
    }

    private void ensureMigrationTable(Connection connection) throws SQLException {
        // IF NOT EXISTS makes repeated calls harmless, and the primary key makes inserting an
        // already-recorded id fail.
        try (PreparedStatement statement = connection.prepareStatement(
                "CREATE TABLE IF NOT EXISTS xzcore_plugin_schema_migrations ("
                        + "migration_id VARCHAR(128) PRIMARY KEY,"
                        + "applied_at BIGINT NOT NULL)")) {
            statement.execute();
        }
    }

    private boolean isApplied(Connection connection, String migrationId) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(
                "SELECT migration_id FROM xzcore_plugin_schema_migrations WHERE migration_id = ?")) {
            statement.setString(1, migrationId);
            try (ResultSet resultSet = statement.executeQuery()) {
                // Any matching row means the id was applied.
                return resultSet.next();
            }
        }
    }

    private void recordApplied(Connection connection, String migrationId) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(
                "INSERT INTO xzcore_plugin_schema_migrations (migration_id, applied_at) VALUES (?, ?)")) {
            statement.setString(1, migrationId);
            // Stores the application time in epoch milliseconds.
            statement.setLong(2, System.currentTimeMillis());
            statement.executeUpdate();
        }
    }

    private boolean tableExists(Connection connection, String table) throws SQLException {
        DatabaseMetaData metaData = connection.getMetaData();
        // Tries the exact name first, then the uppercase form, because some databases store
        // unquoted identifiers in uppercase.
        try (ResultSet resultSet = metaData.getTables(null, null, table, new String[] {"TABLE"})) {
            if (resultSet.next()) {
                return true;
            }
        }
        try (ResultSet resultSet = metaData.getTables(null, null, table.toUpperCase(Locale.ROOT), new String[] {"TABLE"})) {
            return resultSet.next();
        }
    }

    private long countRows(Connection connection, String table) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement("SELECT COUNT(*) FROM " + table);
             ResultSet resultSet = statement.executeQuery()) {
            // COUNT(*) returns one row, and 0 is returned only if no row comes back.
            return resultSet.next() ? resultSet.getLong(1) : 0L;
        }
    }

    /**
     * Column names come from the source result, so the target table must have columns with the
     * same names; all rows go into one batch executed at the end.
     */
    private void copyTable(Connection source, Connection target, String table) throws SQLException {
        try (PreparedStatement select = source.prepareStatement("SELECT * FROM " + table);
             ResultSet resultSet = select.executeQuery()) {
            ResultSetMetaData metaData = resultSet.getMetaData();
            List<String> columns = new ArrayList<>();
            for (int index = 1; index <= metaData.getColumnCount(); index++) {
                columns.add(metaData.getColumnName(index));
            }
            String columnCsv = String.join(", ", columns);
            // Builds one placeholder per column, so three columns give "?, ?, ?".
            String placeholders = String.join(", ", columns.stream().map(ignored -> "?").toList());
            try (PreparedStatement insert = target.prepareStatement(
                    "INSERT INTO " + table + " (" + columnCsv + ") VALUES (" + placeholders + ")")) {
                while (resultSet.next()) {
                    for (int index = 1; index <= columns.size(); index++) {
                        insert.setObject(index, resultSet.getObject(index));
                    }
                    insert.addBatch();
                }
                insert.executeBatch();
            }
        }
    }

    private String pluginId(Plugin plugin) {
        // Trims, lowercases and strips everything outside a-z, 0-9, underscore and hyphen, so "
        // Xz-Shop " becomes "xz-shop".
        return plugin.getName().trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_-]", "");
    }

    private void validateFileName(String fileName) {
        Objects.requireNonNull(fileName, "fileName");
        if (!SAFE_FILE_NAME.matcher(fileName).matches() || fileName.equals(".") || fileName.equals("..")) {
            throw new IllegalArgumentException("Unsafe plugin database file name: " + fileName);
        }
    }

    private void validateTableNames(List<String> tableNames) {
        Objects.requireNonNull(tableNames, "tableNames");
        for (String tableName : tableNames) {
            validateSqlIdentifier(tableName, "table name");
        }
    }

    private void validateMigrationId(String migrationId) {
        Objects.requireNonNull(migrationId, "migrationId");
        if (!SAFE_MIGRATION_ID.matcher(migrationId).matches()) {
            throw new IllegalArgumentException("Unsafe migration id: " + migrationId);
        }
    }

    private void validateSqlIdentifier(String value, String label) {
        Objects.requireNonNull(value, label);
        if (!SAFE_SQL_IDENTIFIER.matcher(value).matches()) {
            throw new IllegalArgumentException("Unsafe SQL " + label + ": " + value);
        }
    }
}
