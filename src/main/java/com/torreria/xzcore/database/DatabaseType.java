/*
 * Database backends, parsed from config text regardless of letter case or surrounding spaces.
 */
package com.torreria.xzcore.database;

import java.util.Locale;

public enum DatabaseType {
    SQLITE,
    MYSQL;

    public static DatabaseType from(String value) {
        return DatabaseType.valueOf(value.trim().toUpperCase(Locale.ROOT));
    }
}
