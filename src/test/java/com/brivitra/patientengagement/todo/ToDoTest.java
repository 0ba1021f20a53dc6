package com.brivitra.patientengagement.todo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.PETestCase;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.time.Duration;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;

public class ToDoTest extends PETestCase {

    private JsonObject todo() {
        return patientJson().getAsJsonObject("todo");
    }

    private ComponentActivity openToDo() {
        startAppAndLogin();
        ComponentActivity activity = open(BaseFeatureType.TODO.getComponentIntent(app(), patientContext()));
        waitForText(activity, "Check your blood pressure");
        return activity;
    }

    @Test
    public void todaysTasksAreListed() {
        openToDo();
    }

    @Test
    public void aChangeInTheChangesTabOpensItsDetailPage() {
        ComponentActivity activity = openToDo();
        tapText(activity, app().getString(R.string.wp_todo_changes_title));
        RecyclerView changes = activity.findViewById(R.id.wp_todo_changes_recycler_view);
        waitFor("the change listed", () -> {
            // scrolls to the end of the list, as a user would on a small screen
            changes.scrollToPosition(changes.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return activity.findViewById(R.id.wp_todo_change_container) != null;
        });
        tap(activity.findViewById(R.id.wp_todo_change_container));
        String url = loadedPage(activity);
        assertTrue(url, url.contains("mode=todochangedetails"));
    }

    @Test
    public void remindersShowTheReminderGroups() {
        ComponentActivity activity = openToDo();
        tapText(activity, app().getString(R.string.wp_todo_more_tab_title));
        tapText(activity, app().getString(R.string.wp_todo_manage_reminders));
        tapText(activity, app().getString(R.string.wp_todo_personalize_schedule_manage_my_schedule));
        // the reminder groups at the server's times
        waitForText(activity, "8:00 AM");
        waitForText(activity, "6:00 PM");
    }

    @Test
    public void patientCreatedTasksShowTheServersEmptyList() {
        ComponentActivity activity = openToDo();
        tapText(activity, app().getString(R.string.wp_todo_more_tab_title));
        tapText(activity, app().getString(R.string.wp_manage_todo_reminders_label_patientcreatedtasks));
        waitFor("the empty list", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            View empty = activity.findViewById(R.id.wp_pct_emptyView);
            return empty != null && empty.getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void questionnairesToAnswerAreListed() {
        ComponentActivity activity = openToDo();
        tapText(activity, app().getString(R.string.wp_todo_more_tab_title));
        tapText(activity, app().getString(R.string.wp_todo_bottom_sheet_answer_questionnaire_header_text));
        waitForText(activity, "Daily wellness check");
        waitForText(activity, "Sleep survey");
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
