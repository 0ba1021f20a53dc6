/*
 * Wraps a list of Task objects and filters out the questionnaire tasks, optionally narrowed to one
 * persistent series type. Each query builds a new list from the current contents, so results
 * reflect the list at call time.
 */
package com.brivitra.patientengagement.todo.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a list of persistent tasks.
 */
public class PersistentTasks {

/////// Constructors ///////

    public PersistentTasks() {
        _tasks = new ArrayList<>();
    }

/////// Getters / Setters ///////

    public List<Task> getTasks() {
        // Returns the stored list itself, so changes made through it alter this object.
        return _tasks;
    }

    public void setTasks(List<Task> tasks) {
        _tasks = tasks;
    }

/////// Public Methods ///////

    public List<Task> getQuestionnaireTasks() {
        // Keeps a task only when its doc type is QUESTIONNAIRE and it has a series; that null
        // check lets the type filter call the series without a guard.
        List<Task> ret = new ArrayList<>();
        for(Task task : _tasks) {
            if(task.getDocTypeEnum() == Task.TaskDocType.QUESTIONNAIRE
                    && task.getTaskInfo().getQuestionnaireSeries() != null) {
                ret.add(task);
            }
        }
        return ret;
    }

    public List<Task> getQuestionnaireTasksOfType(QuestionnaireSeries.PersistentQuestionnaireSeriesType type) {
        List<Task> ret = new ArrayList<>();
        for(Task task : getQuestionnaireTasks()) {
            if(task.getTaskInfo().getQuestionnaireSeries().getPersistentQuestionnaireTypeEnum() == type) {
                ret.add(task);
            }
        }
        return ret;
    }

    public boolean hasQuestionnaireOfType(QuestionnaireSeries.PersistentQuestionnaireSeriesType type) {
        return numQuestionnairesOfType(type) > 0;
    }

    /**
     * Builds the whole filtered list just to count it, and hasQuestionnaireOfType goes through
     * here as well.
     */
    public int numQuestionnairesOfType(QuestionnaireSeries.PersistentQuestionnaireSeriesType type) {
       return getQuestionnaireTasksOfType(type).size();
    }

/////// Fields ///////

    private List<Task> _tasks;
}
