package com.brivitra.patientengagement.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

    /**
     * Logs in, opens To Do, and returns once a known task from today's list is drawn, so callers
     * start from a loaded list.
     */
    private ComponentActivity openToDo() {
        startAppAndLogin();
        ComponentActivity activity = open(BaseFeatureType.TODO.getComponentIntent(app(), patientContext()));
        waitForText(activity, "Check your blood pressure");
        return activity;
    }

    /** Opens To Do and, in its More tab, the entry with this label. */
    private ComponentActivity openFromMore(int label) {
        ComponentActivity activity = openToDo();
        // The More tab is opened first, then the entry whose label has the given string resource
        // id is tapped on it.
        tapText(activity, app().getString(R.string.wp_todo_more_tab_title));
        tapText(activity, app().getString(label));
        return activity;
    }

    /** Scrolls the list row by row, as a user would, until the text is shown; returns its row. */
    private static View scrollToRow(Activity activity, RecyclerView list, String text) {
        // Each poll walks every adapter position, because RecyclerView binds views only for rows
        // near the visible ones, so a row further down has no view until it has been scrolled to.
        waitFor("\"" + text + "\" in the list", () -> {
            // Idling first lets any pending adapter update land before the item count is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // While the adapter is null the loop does not run and the poll returns false, so
            // waitFor keeps trying until the list is filled.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                // Each scroll is followed by an idle so that the newly bound rows are laid out
                // before they are searched.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                if (findText(list, text) != null) {
                    return true;
                }
            }
            return false;
        });
        // findText returns a view inside the row, and climbing the parent chain until the list's
        // direct child gives the row itself, on which callers look up action buttons.
        View row = findText(list, text);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    /**
     * Depth-first search for the first view with this id that already has an adapter, skipping
     * another view with the same id that has no adapter yet. A view with a matching id is cast to
     * RecyclerView, so the id must belong to a list.
     */
    private static RecyclerView listWithRows(View view, int id) {
        if (view.getId() == id && ((RecyclerView) view).getAdapter() != null) {
            return (RecyclerView) view;
        }
        // For any view that is not a ViewGroup the loop condition is false at once, so the method
        // returns null for it.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = listWithRows(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aTaskTickedDoneOnItsRowIsCompletedOnTheServer() {
        ComponentActivity activity = openToDo();
        RecyclerView list = activity.findViewById(R.id.wp_todo_recycler_view);
        // The row's first action button is the control that ticks the task done.
        tap(scrollToRow(activity, list, "Take a 20-minute walk").findViewById(R.id.firstActionButton));
        // The walk on today's list is the second instance of the third task in the data file.
        JsonObject instance = todo().getAsJsonArray("tasks").get(2).getAsJsonObject()
                .getAsJsonArray("TaskInstances").get(1).getAsJsonObject();
        // The poll passes once that instance's stored status value becomes 1, the value that the
        // questionnaire test below finds paired with the name Completed.
        waitFor("the task completed", () -> instance.getAsJsonObject("TaskStatus").get("Value").getAsInt() == 1);
        // a done task leaves today's list
        waitFor("the row gone", () -> {
            // Each poll idles 50 ms so that the list can refresh after the change before the
            // screen text is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return !screenText(activity).contains("Take a 20-minute walk");
        });
    }

    @Test
    public void theFutureTasksLinkShowsTomorrowsTasks() {
        ComponentActivity activity = openToDo();
        RecyclerView list = activity.findViewById(R.id.wp_todo_recycler_view);
        // The future tasks link is a row in today's list, so it is scrolled into view like any
        // task before it is tapped.
        tap(scrollToRow(activity, list, app().getString(R.string.wp_todo_future_task_list_link)));
        waitForText(activity, app().getString(R.string.wp_tomorrow));
    }

    @Test
    public void theOverdueViewListsYesterdaysTask() {
        startAppAndLogin();
        // The overdue view comes from the component API as a fragment and is hosted in a component
        // screen.
        ComponentActivity activity = host(api(ComponentAPIKey.ToDo, IToDoComponentAPI.class).getToDoOverdueFragment(patientContext()));
        // The one-element array carries the found list out of the waitFor lambda.
        RecyclerView[] overdue = new RecyclerView[1];
        // today's list holds an unused overdue list too; the overdue screen's one has the rows
        waitFor("the overdue list", () -> (overdue[0] = listWithRows(activity.getWindow().getDecorView(), R.id.wp_todo_overdue_recycler_view)) != null);
        // yesterday's walk, not today's tasks
        scrollToRow(activity, overdue[0], "Take a 20-minute walk");
        // Today's blood pressure task must not be among the overdue rows.
        assertNull(findText(overdue[0], "Check your blood pressure"));
    }

    @Test
    public void anEducationTaskOpensItsPage() {
        ComponentActivity activity = openToDo();
        RecyclerView list = activity.findViewById(R.id.wp_todo_recycler_view);
        tap(scrollToRow(activity, list, "Read: Living with high blood pressure"));
        // The tap starts a web screen, which is opened by hand; its page address must be in
        // patienteducation mode.
        String url = loadedPage(open(startedFrom(activity)));
        assertTrue(url, url.contains("mode=patienteducation"));
    }

    @Test
    public void aQuestionnaireTaskAnsweredOnItsPageClosesItAndIsTicked() {
        ComponentActivity activity = openToDo();
        RecyclerView list = activity.findViewById(R.id.wp_todo_recycler_view);
        tap(scrollToRow(activity, list, "Answer: Weekly heart health check"));
        // the task's series (one questionnaire, Q4, of answer SA4) in the questionnaire web screen
        Activity questionnaire = open(startedFrom(activity));
        String url = loadedPage(questionnaire);
        assertTrue(url, url.contains("questionnaire") && url.contains("Q4_SA4"));

        // The answer address found on the page is followed with a filled answer, and the web
        // screen must finish right after.
        follow(questionnaire, addressOn(url, "action=answer"), "answer=Feeling+well");
        assertTrue(questionnaire.isFinishing());
        // The questionnaire task is the fourth task's first instance, and its status is polled
        // until the value is 1 and then checked by name.
        JsonObject status = todo().getAsJsonArray("tasks").get(3).getAsJsonObject().getAsJsonArray("TaskInstances")
                .get(0).getAsJsonObject().getAsJsonObject("TaskStatus");
        waitFor("the task ticked on the server", () -> status.get("Value").getAsInt() == 1);
        assertEquals("Completed", status.get("Name").getAsString());
    }

    @Test
    public void aFlowsheetTaskOpensItsReadingsEntry() {
        ComponentActivity activity = openToDo();
        RecyclerView list = activity.findViewById(R.id.wp_todo_recycler_view);
        tap(scrollToRow(activity, list, "Check your blood pressure"));
        // the task's episode (EP1) through the app's deep link
        waitForText(open(startedFrom(activity)), "Measure your blood pressure every morning.");
    }

    @Test
    public void aChangeInTheChangesTabOpensItsDetailPage() {
        ComponentActivity activity = openToDo();
        // Switches to the Changes tab, whose list is separate from today's list.
        tapText(activity, app().getString(R.string.wp_todo_changes_title));
        RecyclerView changes = activity.findViewById(R.id.wp_todo_changes_recycler_view);
        // The change row binds only once it is scrolled into view, so each poll scrolls to the
        // last position and idles before looking for the row.
        waitFor("the change listed", () -> {
            // scrolls to the end of the list, as a user would on a small screen
            changes.scrollToPosition(changes.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return activity.findViewById(R.id.wp_todo_change_container) != null;
        });
        // Tapping the change loads its detail page inside the same screen, which is why loadedPage
        // is read from this activity.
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
        // The flowsheet category sits lower in the progress list, so the list is scrolled to its
        // last row before that count is awaited.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        waitForText(activity, "0/2\n" + app().getString(R.string.wp_todo_progress_title_category_flowsheets));
    }

    @Test
    public void remindersShowTheReminderGroups() {
        ComponentActivity activity = openFromMore(R.string.wp_todo_manage_reminders);
        // The reminder groups are on the schedule page, which is reached from the reminders
        // screen.
        tapText(activity, app().getString(R.string.wp_todo_personalize_schedule_manage_my_schedule));
        // the reminder groups at the server's times
        waitForText(activity, "8:00 AM");
        // Both reminder times must appear, one for each stored group.
        waitForText(activity, "6:00 PM");
    }

    @Test
    public void choosingDailyDigestRemindersIsStoredOnTheServer() {
        ComponentActivity activity = openFromMore(R.string.wp_todo_manage_reminders);
        // Waiting for the once-daily option ensures that the settings screen is drawn before its
        // digest row is tapped.
        waitForText(activity, app().getString(R.string.wp_todo_personalize_frequency_once_daily));
        tap(activity.findViewById(R.id.wp_notification_settings_daily_digest_row));
        // Both flags are checked under the store's lock. Choosing the digest must turn it on and
        // must also turn general task reminders off.
        waitFor("daily digest stored", () -> {
            synchronized (server.store()) {
                JsonObject setting = todo().getAsJsonObject("notificationSettings").getAsJsonObject("Setting");
                return setting.get("ReceiveDailyDigest").getAsBoolean() && !setting.get("ReceiveGeneralTaskReminders").getAsBoolean();
            }
        });
    }

    @Test
    public void aNotificationTimeZoneChosenFromTheListIsStored() {
        ComponentActivity activity = openFromMore(R.string.wp_todo_manage_reminders);
        tapText(activity, app().getString(R.string.wp_todo_personalize_schedule_manage_my_schedule));
        waitForText(activity, "8:00 AM");
        // Climbs from the 8:00 AM text to the first RecyclerView above it, which is the schedule
        // list that also holds the time zone row.
        View schedule = findText(activity.getWindow().getDecorView(), "8:00 AM");
        while (!(schedule instanceof RecyclerView)) {
            schedule = (View) schedule.getParent();
        }
        // The stored time zone is shown as Reykjavik (GMT). Scrolling to that row and tapping its
        // time zone button opens the zone list.
        tap(scrollToRow(activity, (RecyclerView) schedule, "Reykjavik (GMT)").findViewById(R.id.wp_notification_time_zone_row));
        tapText(activity, "Chicago");
        // The choice is stored under its zone id, so the poll expects America/Chicago and not the
        // shown label.
        waitFor("the time zone stored", () -> {
            synchronized (server.store()) {
                return todo().getAsJsonObject("timeZone").get("NotificationTimeZoneTitle").getAsString().equals("America/Chicago");
            }
        });
    }

    @Test
    public void aTaskCreatedFromTheOwnTaskListIsStoredAndListed() {
        ComponentActivity activity = openFromMore(R.string.wp_manage_todo_reminders_label_patientcreatedtasks);
        // The create button can appear late and can start hidden, so each poll idles 50 ms and
        // then checks both that it exists and that it is visible.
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
        // The name is set after the hold shown above, so that the submit button is on when it is
        // tapped.
        tap(activity.findViewById(R.id.wp_pctSubmitButton));
        // The stored task list is matched as JSON text under the store's lock, since only the new
        // task's name is known here.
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
        // The entry is the questionnaire header under More, and both stored questionnaires to
        // answer must appear in it.
        ComponentActivity activity = openFromMore(R.string.wp_todo_bottom_sheet_answer_questionnaire_header_text);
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

        // The change is marked viewed through the API, and the first stored change must become
        // ViewedByUser.
        toDo.markChangeAsViewed(patientContext(), app(), "CH1", "1", false);
        JsonObject change = todo().getAsJsonArray("changes").get(0).getAsJsonObject();
        waitFor("the change marked viewed", () -> change.get("ViewedByUser").getAsBoolean());
    }

    @Test
    public void updateTaskStatusSetsTheInstanceOnTheServer() {
        startAppAndLogin();
        // The status is set through the API for instance TI-1-1 of TASK1, which the poll below
        // reads back as the first instance of the first stored task.
        api(ComponentAPIKey.ToDo, IToDoComponentAPI.class).updateTaskStatus(patientContext(), app(), "TASK1", "TI-1-1", 1, 0);
        JsonObject instance = todo().getAsJsonArray("tasks").get(0).getAsJsonObject()
                .getAsJsonArray("TaskInstances").get(0).getAsJsonObject();
        waitFor("the task completed", () -> instance.getAsJsonObject("TaskStatus").get("Value").getAsInt() == 1);
    }

    @Test
    public void theDigestTimeRowIsOffWithoutTheRightToChangeTheDigest() {
        JsonObject setting = todo().getAsJsonObject("notificationSettings").getAsJsonObject("Setting");
        // Setting the digest to on but not changeable before login means the first settings load
        // already carries both values.
        setting.addProperty("CanChangeDailyDigest", false);
        setting.addProperty("ReceiveDailyDigest", true);
        ComponentActivity activity = openFromMore(R.string.wp_todo_manage_reminders);
        waitForText(activity, app().getString(R.string.wp_todo_personalize_frequency_once_daily));
        // the rows are turned on once the settings are loaded
        waitFor("the settings loaded", () -> activity.findViewById(R.id.wp_notification_settings_general_task_row).isEnabled());
        // Once the other rows are turned on, the time row must stay off because the digest cannot
        // be changed.
        assertFalse(activity.findViewById(R.id.wp_notification_settings_time_row).isEnabled());
    }

    @Test
    public void aNameTypedAsTheEditorOpensKeepsSubmitOn() {
        ComponentActivity activity = openFromMore(R.string.wp_manage_todo_reminders_label_patientcreatedtasks);
        waitFor("the create button", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            View create = activity.findViewById(R.id.wp_pct_create_button);
            return create != null && create.getVisibility() == View.VISIBLE;
        });
        tap(activity.findViewById(R.id.wp_pct_create_button));
        waitFor("the editor", () -> activity.findViewById(R.id.pctDetailEnterName) != null);
        ((TextView) activity.findViewById(R.id.pctDetailEnterName)).setText("Walk the dog");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // 250 ms later, after the hold has passed, the submit button must be enabled.
        assertTrue(activity.findViewById(R.id.wp_pctSubmitButton).isEnabled());
    }

    @Test
    public void aTimeZoneSearchTypedOverAnotherFindsItsZone() {
        ComponentActivity activity = openFromMore(R.string.wp_todo_manage_reminders);
        tapText(activity, app().getString(R.string.wp_todo_personalize_schedule_manage_my_schedule));
        waitForText(activity, "8:00 AM");
        View schedule = findText(activity.getWindow().getDecorView(), "8:00 AM");
        while (!(schedule instanceof RecyclerView)) {
            schedule = (View) schedule.getParent();
        }
        // Opens the time zone list from the schedule page's time zone row, the same way as in the
        // test that stores a zone.
        tap(scrollToRow(activity, (RecyclerView) schedule, "Reykjavik (GMT)").findViewById(R.id.wp_notification_time_zone_row));
        waitForText(activity, "Chicago");
        TextView search = activity.findViewById(R.id.wp_time_zone_searchbox);
        // One search is typed and then replaced by another, and the list must end up filtered by
        // the second search.
        search.setText("York");
        search.setText("Chicago");
        RecyclerView zones = activity.findViewById(R.id.wp_time_zone_list);
        // Each poll idles 50 ms so that the filtered list can bind its rows before Chicago is
        // looked for.
        waitFor("Chicago listed", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return findText(zones, "Chicago") != null;
        });
    }
}
