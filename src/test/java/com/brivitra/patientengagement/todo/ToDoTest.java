package com.brivitra.patientengagement.todo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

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
    public void progressTabShowsTheServersCountsPerCategory() {
        ComponentActivity activity = openToDo();
        tapText(activity, app().getString(R.string.wp_todo_progress_title));
        // completed/total of the data file's tasks, above each category's title
        waitForText(activity, "0/1\n" + app().getString(R.string.wp_todo_progress_title_category_education));
        RecyclerView rows = activity.findViewById(R.id.wp_todo_progress_recycler_view);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        waitForText(activity, "0/2\n" + app().getString(R.string.wp_todo_progress_title_category_flowsheets));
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
    public void aTaskCreatedFromTheOwnTaskListIsStoredAndListed() {
        ComponentActivity activity = openToDo();
        tapText(activity, app().getString(R.string.wp_todo_more_tab_title));
        tapText(activity, app().getString(R.string.wp_manage_todo_reminders_label_patientcreatedtasks));
        waitFor("the create button", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            View create = activity.findViewById(R.id.wp_pct_create_button);
            return create != null && create.getVisibility() == View.VISIBLE;
        });
        tap(activity.findViewById(R.id.wp_pct_create_button));
        waitFor("the editor", () -> activity.findViewById(R.id.pctDetailEnterName) != null);
        // the editor holds its button for 200 ms after it opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        ((TextView) activity.findViewById(R.id.pctDetailEnterName)).setText("Walk the dog");
        tap(activity.findViewById(R.id.wp_pctSubmitButton));
        waitFor("the task stored", () -> {
            synchronized (server.store()) {
                return todo().getAsJsonArray("patientCreatedTasks").toString().contains("Walk the dog");
            }
        });
        // back on the reloaded list
        waitFor("the task listed", () -> activity.findViewById(R.id.pctDetailEnterName) == null
                && screenText(activity).contains("Walk the dog"));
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
