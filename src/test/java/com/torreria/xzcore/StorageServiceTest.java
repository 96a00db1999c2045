/*
 * Tests the storage service that gives each plugin its own database: the SQLite file under the
 * plugin's folder, migrations applied once by id, copying legacy tables out of the central
 * database, and per-plugin status. JUnit runs the base class's enable before the shop method, so
 * api() is ready when each test gets a fresh Shop plugin. The migration helper builds an
 * XzDatabaseMigration from an id and one SQL statement, and MysqlDatabaseTest reuses it.
 */
package com.torreria.xzcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torreria.xzcore.api.XzDataStatus;
import com.torreria.xzcore.api.XzDatabaseMigration;
import com.torreria.xzcore.api.XzDatabaseService;
import com.torreria.xzcore.api.XzMigrationReport;
import com.torreria.xzcore.api.XzStorageService;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 10: a database per plugin, its migrations, the legacy copy and status. */
class StorageServiceTest extends EnabledPluginTest {
    XzStorageService storage;
    JavaPlugin shop;

    /**
     * The migration runs its statement on the connection it is given and ignores the database
     * type, so the SQL must suit whichever backend runs it.
     */
    static XzDatabaseMigration migration(String id, String sql) {
        return new XzDatabaseMigration() {
            @Override
            public String id() {
                return id;
            }

            @Override
            public void migrate(Connection connection, String databaseType) throws SQLException {
                connection.prepareStatement(sql).executeUpdate();
            }
        };
    }

    /**
     * The ids are what the service records and later uses to skip migrations it has already
     * applied.
     */
    static final XzDatabaseMigration ITEMS = migration("001_items", "CREATE TABLE items (name TEXT, price INTEGER)");
    static final XzDatabaseMigration SALES = migration("002_sales", "CREATE TABLE sales (item TEXT)");

    @BeforeEach
    void shop() {
        storage = api().storage();
        shop = otherPlugin("Shop");
    }

    @Test
    void eachPluginGetsItsOwnSqliteFile() {
        XzDatabaseService database = storage.database(shop);
        // The file is named after the lower-cased plugin name and sits in plugins/Shop under the
        // test folder, given as an absolute path.
        assertEquals(new File(folder.toFile(), "plugins/Shop/shop.db").getAbsolutePath(), database.getDatabasePath());
        database.execute("CREATE TABLE notes (text TEXT)").join();
        database.execute("INSERT INTO notes VALUES (?)", "hello").join();
        assertEquals(1, DatabaseServiceTest.count(database, "notes"));
        assertTrue(new File(shop.getDataFolder(), "shop.db").isFile());
        assertEquals("SQLITE", database.getDatabaseType());
        // Asking again for the same plugin returns the very same instance.
        assertTrue(database == storage.database(shop) && database.isHealthy());
        // A file name that climbs out of the plugin folder is refused with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> storage.database(shop, "../escape.db"));
    }

    @Test
    void migrateAppliesThenSkipsAndRejectsAnUnsafeId() {
        XzMigrationReport first = storage.migrate(shop, List.of(ITEMS, SALES));
        assertEquals(List.of("001_items", "002_sales"), first.appliedMigrations());
        // A rerun with the same ids applies nothing and counts both as skipped.
        XzMigrationReport rerun = storage.migrate(shop, List.of(ITEMS, SALES));
        assertEquals(0, rerun.applied());
        assertEquals(2, rerun.skipped());

        // The bad id rejects the whole batch: the status below still lists only the first two ids,
        // so 003_ok, placed before it, was not recorded either.
        assertThrows(IllegalArgumentException.class, () -> storage.migrate(shop,
                List.of(migration("003_ok", "CREATE TABLE ok (x TEXT)"), migration("bad id; --", "SELECT 1"))));
        assertEquals(List.of("001_items", "002_sales"), storage.status(shop, List.of()).migrations());
    }

    @Test
    void legacyTablesAreCopiedVerifiedBackedUpAndDropped() {
        XzDatabaseService central = api().database();
        central.execute("CREATE TABLE items (name TEXT, price INTEGER)").join();
        central.execute("INSERT INTO items VALUES ('sword', 10), ('bow', 7)").join();
        central.execute("CREATE TABLE sales (item TEXT)").join();
        // Only items exists in Shop's database, so sales has no target table.
        storage.migrate(shop, List.of(ITEMS));

        // With true, items is copied into Shop's database and dropped from the central one after a
        // backup, while sales is left alone with a warning.
        XzMigrationReport report = storage.copyLegacyTables(shop, List.of("items", "sales"), true);
        assertEquals(List.of("items"), report.appliedMigrations());
        assertEquals(List.of("Legacy table sales exists but target table is missing; leaving legacy table untouched."),
                report.warnings());
        assertEquals(2, DatabaseServiceTest.count(storage.database(shop), "items"));
        // One backup directory appears under XzCore's backups folder, holding a copy of xzcore.db.
        File[] backups = dataFile("backups").listFiles();
        assertTrue(backups.length == 1 && new File(backups[0], "xzcore.db").isFile());
        // Counting the dropped central table throws, while the untouched sales table still counts
        // 0 rows.
        assertThrows(RuntimeException.class, () -> DatabaseServiceTest.count(central, "items"));
        assertEquals(0, DatabaseServiceTest.count(central, "sales"));

        // A second copy for the same plugin is skipped as a whole with a warning, even though
        // items is listed again.
        XzMigrationReport again = storage.copyLegacyTables(shop, List.of("items"), true);
        assertEquals(1, again.skipped());
        assertEquals(List.of("Legacy central data copy already completed for Shop."), again.warnings());
    }

    @Test
    void statusCountsRowsAndListsMigrations() {
        storage.migrate(shop, List.of(ITEMS));
        storage.database(shop).execute("INSERT INTO items VALUES ('sword', 10)").join();
        XzDataStatus status = storage.status(shop, List.of("items", "missing"));
        // A listed table that does not exist counts as -1 and adds a Missing table warning, yet
        // the status stays healthy.
        assertEquals(Map.of("items", 1L, "missing", -1L), status.tableRows());
        assertEquals(List.of("001_items"), status.migrations());
        assertEquals(List.of("Missing table: missing"), status.warnings());
        assertTrue(status.healthy());
        // statuses() returns one entry, equal to the status just built for Shop.
        assertEquals(List.of(status), storage.statuses());
        // A table name that is not a plain identifier is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> storage.status(shop, List.of("items; DROP TABLE items")));
    }
}
