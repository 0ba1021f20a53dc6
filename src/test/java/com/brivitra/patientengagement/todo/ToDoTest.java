package com.brivitra.patientengagement.todo;

import static org.junit.Assert.assertTrue;

import com.brivitra.patientengagement.PETestCase;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.google.gson.JsonObject;

import org.junit.Test;

import epic.mychart.android.library.components.ComponentActivity;

public class ToDoTest extends PETestCase {

    private JsonObject todo() {
        return patientJson().getAsJsonObject("todo");
    }

    @Test
    public void aChangeOpensItsDetailPageAndIsMarkedViewed() {
        startAppAndLogin();
        IToDoComponentAPI toDo = api(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
        ComponentActivity activity = host(toDo.getToDoChangeDetailsWebViewFragment(patientContext(), app(), "CH1", "1"));
        String url = loadedPage(activity);
        assertTrue(url, url.contains("mode=todochangedetails"));

        toDo.markChangeAsViewed(patientContext(), app(), "CH1", "1", false);
        JsonObject change = todo().getAsJsonArray("changes").get(0).getAsJsonObject();
        waitFor("the change marked viewed", () -> change.get("ViewedByUser").getAsBoolean());
    }

    @Test
    public void updateTaskStatusSetsTheInstanceOnTheServer() {
        startAppAndLogin();
        api(ComponentAPIKey.ToDo, IToDoComponentAPI.class).updateTaskStatus(patientContext(), app(), "TASK1", "TI-1-1", 1, 0);
        JsonObject instance = todo().getAsJsonArray("tasks").get(0).getAsJsonObject()
                .getAsJsonArray("TaskInstances").get(0).getAsJsonObject();
        waitFor("the task completed", () -> instance.getAsJsonObject("TaskStatus").get("Value").getAsInt() == 1);
    }
}
