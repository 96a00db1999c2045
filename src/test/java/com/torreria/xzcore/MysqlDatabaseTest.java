/*
 * Runs the central database on the MYSQL backend against a local server, using the credentials
 * written into config.yml, so that server must be running. It checks the reported type and path,
 * the health command, the recorded bootstrap migration, plain SQL with bound parameters, and
 * copying a legacy table into a plugin's own database, which on this backend skips the backup and
 * leaves the central table in place.
 */
package com.torreria.xzcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torreria.xzcore.api.XzDatabaseService;
import com.torreria.xzcore.api.XzMigrationReport;
import com.torreria.xzcore.api.XzStorageService;

import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

/** Job 9: the central database on MYSQL, against the MariaDB server that .ci/run starts on this machine. */
class MysqlDatabaseTest extends EnabledPluginTest {

    @Test
    void centralDatabaseRunsOnMariadb() throws Exception {
        // restart writes this config and enables again, so every later api() call sees the MYSQL
        // backend.
        restart("""
                database:
                  type: MYSQL
                  mysql:
                    host: localhost
                    port: 3306
                    database: xzcore_test
                    username: xzcore
                    password: xzcore-test
                """);
        XzDatabaseService central = api().database();
        assertEquals("MYSQL", central.getDatabaseType());
        // The path joins host and database name with a slash; port, user and password are left
        // out.
        assertEquals("localhost/xzcore_test", central.getDatabasePath());
        // An admin sender passes the xzcore.admin check, so the health command answers instead of
        // refusing.
        assertTrue(dispatch(true, "xzcore health").stream().allMatch(line -> line.contains(": OK - ")));
        assertEquals(1, central.query("SELECT COUNT(*) FROM xzcore_schema_migrations WHERE migration_id = ?",
                rows -> rows.next() ? rows.getInt(1) : -1, "001_core_bootstrap").join());

        // Dropping first lets the test run again on the same server, which keeps its tables
        // between runs.
        central.execute("DROP TABLE IF EXISTS shop_items").join();
        central.execute("CREATE TABLE shop_items (name VARCHAR(32), price INT)").join();
        // Four parameters bind two rows in one statement, in column order.
        central.execute("INSERT INTO shop_items VALUES (?, ?), (?, ?)", "sword", 10, "bow", 7).join();
        assertEquals(10, central.query("SELECT price FROM shop_items WHERE name = ?",
                rows -> rows.next() ? rows.getInt(1) : -1, "sword").join());

        JavaPlugin shop = otherPlugin("Shop");
        XzStorageService storage = api().storage();
        storage.migrate(shop, List.of(StorageServiceTest.migration("001_items",
                "CREATE TABLE shop_items (name TEXT, price INTEGER)")));
        // Even with the drop flag true, on MYSQL shop_items is reported as applied with a warning
        // that the backup was skipped, and both databases then hold the two rows.
        XzMigrationReport report = storage.copyLegacyTables(shop, List.of("shop_items"), true);
        assertEquals(List.of("shop_items"), report.appliedMigrations());
        assertEquals(List.of("Legacy database backup skipped because central database is MYSQL; "
                + "central tables will be left untouched."), report.warnings());
        assertEquals(2, DatabaseServiceTest.count(storage.database(shop), "shop_items"));
        assertEquals(2, DatabaseServiceTest.count(central, "shop_items"));
    }
}
