/*
 * Exposes a single integer badge count through getBadgeCount.
 */
package com.brivitra.patientengagement.todo.shared;

public interface IToDoTabBadgeCount {
    int getBadgeCount();
}
