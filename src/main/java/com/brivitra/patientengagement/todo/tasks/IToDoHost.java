/*
 * Lets a hosted fragment send a typed result and an Intent back to its host.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.content.Intent;

import com.brivitra.patientengagement.todo.models.ToDoShared;

public interface IToDoHost {
    void onResult(ToDoShared.ToDoHostType runningFragment, ToDoShared.ToDoHostResultType resultTypeCode, Intent result);
}
