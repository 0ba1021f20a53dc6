package com.brivitra.patientengagement.todo.enums;

/**
 * Where a data fragment's request stands.
 */
public enum DataLoadStatusEnum {
    NOT_STARTED,
    IN_PROGRESS,
    COMPLETED,
    ERROR
}
