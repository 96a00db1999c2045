/*
 * Result of one probe: its label, pass or fail, and a readable note.
 */
package com.torreria.xzcore.health;

public record HealthCheck(String name, boolean healthy, String detail) {
}
