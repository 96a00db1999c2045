/*
 * Covers the plugin lifecycle and its service registry: what enable writes and logs, that a
 * disable or a failed enable leaves XzCore.getApi throwing IllegalStateException, and how the
 * registry answers for registered and unknown types. The first test attaches its log capture
 * before calling restart, because the startup messages are only logged while enabling.
 */
package com.torreria.xzcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torreria.xzcore.api.XzServiceRegistry;
import com.torreria.xzcore.api.XzTimeService;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

/** Jobs 1 and 20: enable, disable, a failed enable, and the service registry. */
class LifecycleTest extends EnabledPluginTest {

    @Test
    void enableWritesFilesOpensTheDatabaseAndRegistersThirteenServices() throws Exception {
        List<String> log = capture(Logger.getLogger("XzCore"));
        // Enabling again with the existing config sends the startup messages to the handler added
        // just above.
        restart(null);

        assertTrue(dataFile("config.yml").isFile());
        assertTrue(dataFile("messages.yml").isFile());
        assertTrue(dataFile("xzcore.db").isFile());
        List<String> names = List.of("XzConfigService", "XzDebugService", "XzDatabaseService", "XzStorageService",
                "XzMessageService", "XzTextService", "XzItemService", "XzMenuLayoutService", "XzNumberService",
                "XzTimeService", "XzCommandService", "XzTaskService", "XzKeyService");
        // Compared as a list, so the check fails if the thirteen names come back in another order
        // than they were registered.
        assertEquals(names, new ArrayList<>(api().services().registeredTypeNames()));
        // A fresh database holds exactly one applied migration id and an empty metadata table; the
        // -1 in the next query stands for a count that returned no row.
        assertEquals(List.of("001_core_bootstrap"), api().database().query(
                "SELECT migration_id FROM xzcore_schema_migrations", rows -> {
                    List<String> ids = new ArrayList<>();
                    while (rows.next()) {
                        ids.add(rows.getString(1));
                    }
                    return ids;
                }).join());
        assertEquals(0, api().database().query("SELECT COUNT(*) FROM xzcore_metadata", rows -> rows.next() ? rows.getInt(1) : -1).join());
        // containsAll ignores order and extra log lines; the whole log is passed as the failure
        // message.
        assertTrue(log.containsAll(List.of("XzCore v0.2.0 enabled", "Registered services: " + String.join(", ", names),
                "Database backend: SQLITE")), log.toString());
    }

    @Test
    void disableMakesGetApiThrow() {
        assertTrue(plugin.isReady());
        // After shutdown the static accessor throws instead of handing out the disabled plugin's
        // API.
        server.shutdown();
        assertFalse(plugin.isEnabled());
        assertFalse(plugin.isReady());
        assertThrows(IllegalStateException.class, XzCore::getApi);
    }

    @Test
    void unknownDatabaseTypeLeavesThePluginDisabled() throws Exception {
        // An unknown database type makes enable fail: the plugin stays disabled and no API is
        // published.
        restart("database:\n  type: NOSUCH\n");
        assertFalse(plugin.isEnabled());
        assertFalse(plugin.isReady());
        assertThrows(IllegalStateException.class, XzCore::getApi);
    }

    @Test
    void registryFindsRequiresAndReportsServices() {
        XzServiceRegistry services = api().services();
        assertTrue(services.find(XzTimeService.class).isPresent());
        assertTrue(services.has(XzTimeService.class));
        // Runnable stands for a type never registered: find gives empty, has gives false and
        // require throws IllegalStateException.
        assertTrue(services.find(Runnable.class).isEmpty());
        assertFalse(services.has(Runnable.class));
        assertThrows(IllegalStateException.class, () -> services.require(Runnable.class));
        assertEquals(13, services.registeredTypes().size());
        assertTrue(api().isReady());
        assertEquals("0.2.0", api().getVersion());
    }
}
