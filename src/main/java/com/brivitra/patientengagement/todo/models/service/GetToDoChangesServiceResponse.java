package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.todo.models.ToDoChange;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetToDoChangesServiceResponse {

    @SerializedName("ToDoChanges")
    private List<ToDoChange> _toDoChanges;

    /**
     * Sets the List of {@link ToDoChange} for this service response
     *
     * @param toDoChanges List of {@link ToDoChange} sent from the Service
     *                    that represents any changes to the patient's to-do data
     */
    private void setToDoChanges(List<ToDoChange> toDoChanges) {
        _toDoChanges = toDoChanges;
    }

    /**
     * @return List of {@link ToDoChange} from the service,
     * null if they don't exist in the response
     */
    public List<ToDoChange> getChanges() {
        return _toDoChanges;
    }

}
