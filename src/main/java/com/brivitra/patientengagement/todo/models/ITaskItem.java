package com.brivitra.patientengagement.todo.models;

/**
 * Common interface for to-do task items.
 */
public interface ITaskItem
{
    /**
     * FutureTasks and HealthAdvisory return false for every argument.
     */
    boolean isSameTaskItem(ITaskItem otherTaskItem);
}
