/*
 * Tests the messages inbox, message detail and message tasks. Tests that read the whole list run
 * on a 1000dp-tall screen. The task test follows a message task into its questionnaire page and
 * answers it, then checks both the server's message and the task icons counted by shownTaskIcons.
 * The delete test uses holdRequests to block the app's serial request queue, so the delete is
 * answered only after the screen has been left.
 */
package epic.mychart.android.library.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.messages.WPAPIMessages;
import epic.mychart.android.library.utilities.DeviceUtil;

public class MessagesActivityTest extends FeatureTestCase {

    @Test
    @Config(qualifiers = "h1000dp")
    public void inboxListsTheReceivedMessages() {
        startAppAndLogin();
        Activity activity = open(WPAPIMessages.makeMessageListIntent(app()));
        waitForText(activity, "Your lab results are ready");
        waitForText(activity, "Appointment reminder");
    }

    @Test
    public void messageDetailShowsItsBody() {
        startAppAndLogin();
        Activity activity = open(WPAPIMessages.makeMessageDetailsIntent(app(), "M1"));
        waitForText(activity, "your recent blood work looks normal");
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void answeringAMessageTaskCompletesItOnTheServerAndInTheList() {
        startAppAndLogin();
        Activity messages = open(WPAPIMessages.makeMessageListIntent(app()));
        waitForText(messages, "Appointment reminder");
        // Before the task is answered, exactly one task icon is shown in the whole window.
        assertEquals(1, shownTaskIcons(messages.getWindow().getDecorView()));
        tapText(messages, "Appointment reminder");
        String answer = messages.getString(R.string.wp_message_tasks_answer);
        waitForText(messages, answer);
        ((ViewGroup) messages.findViewById(R.id.wp_Messagebody_Tasks_Container)).getChildAt(0).performClick();
        Intent opened = startedFrom(messages);
        Activity task = open(opened);
        String url = loadedPage(task);
        assertTrue(url, url.toLowerCase().contains("mode=questionnaire"));
        // Follows the page's answer address with the answer as its parameter, as if the patient
        // had submitted it; the task screen should then finish with RESULT_OK.
        follow(task, addressOn(url, "action=answer"), "answer=No+changes");
        assertEquals(Activity.RESULT_OK, shadowOf(task).getResultCode());
        // Message index 1 holds the task; its first task must now be complete, and the message is
        // no longer flagged as having an incomplete task.
        JsonObject m2 = server.store().root().getAsJsonObject("patients").getAsJsonObject("Z100").getAsJsonArray("messages").get(1).getAsJsonObject();
        assertTrue(m2.getAsJsonArray("MessageTask").get(0).getAsJsonObject().get("IsCompleted").getAsBoolean());
        assertFalse(m2.get("HasIncompleteTask").getAsBoolean());

        // back from the task: the message reloads with its task done, and back in the list no task is left
        shadowOf(messages).receiveResult(opened, Activity.RESULT_OK, null);
        // The reload is done when the questionnaire title is on screen and the answer button is
        // gone.
        waitFor("the reloaded message", () -> screenText(messages).contains("Health history questionnaire") && !screenText(messages).contains(answer));
        // Back leaves the message body and returns to the list.
        messages.onBackPressed();
        waitForText(messages, "Your lab results are ready");
        assertEquals(0, shownTaskIcons(messages.getWindow().getDecorView()));
    }

    @Test
    public void linkTextWithADollarSignIsShownAsWritten() {
        // processMessage turns the HTML into plain text, and a dollar sign in the link text must
        // come through unchanged.
        String body = MessageService.processMessage(app(), "Pay <a href=\"https://example.org/pay\">$5 now</a>.", null).toString();
        assertEquals("Pay $5 now.", body);
    }

    @Test
    public void savingAnAttachmentFromAMessageOpenedByItsIdDoesNotCrash() {
        startAppAndLogin();
        MessagesActivity activity = open(WPAPIMessages.makeMessageDetailsIntent(app(), "M1"));
        waitForText(activity, "your recent blood work looks normal");
        // Delivers a download result directly to the activity opened by message ID; the test
        // passes if this call throws nothing.
        activity.onPostLoginActivityResult(DeviceUtil.DOWNLOAD_FILE_REQUEST_CODE, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://downloads/M1.pdf")));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void sentMessageDeletedAfterLeavingItGoesFromTheList() {
        startAppAndLogin();
        Activity messages = open(WPAPIMessages.makeMessageListIntent(app()));
        waitForText(messages, "Your lab results are ready");
        ((TabLayout) messages.findViewById(android.R.id.tabs)).getTabAt(1).select();
        tapText(messages, "Question about my medication");
        waitForText(messages, "Should I take lisinopril in the morning?");
        // Delete from the message menu opens a confirmation dialog, which is accepted below.
        shadowOf(messages).clickMenuItem(R.id.MessageBodyMenu_Delete);
        // The delete is answered only once the screen has gone (its exit transition has ended).
        CountDownLatch answer = holdRequests();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The message is left before its delete is answered, and one second of main looper time
        // lets the exit complete.
        messages.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Releasing the latch lets the held delete request, and every request queued behind it,
        // run.
        answer.countDown();
        // Each poll advances the main looper by 20 ms so the list's refresh can run and be drawn.
        waitFor("the deleted message off the list", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return !screenText(messages).contains("Question about my medication");
        });
    }

    /** Holds the app's requests, which run one at a time in order, until the latch is counted down. */
    private static CountDownLatch holdRequests() {
        CountDownLatch held = new CountDownLatch(1);
        // Queued on the serial executor, this task blocks it, so every request queued after it
        // waits until the latch opens.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the interrupt is not swallowed.
                Thread.currentThread().interrupt();
            }
        });
        return held;
    }

    /**
     * Counts, depth-first, the shown views that have the task icon ID, including view itself. Only
     * ViewGroups are descended into.
     */
    private static int shownTaskIcons(View view) {
        int count = view.getId() == R.id.wp_task_icon_view && view.isShown() ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += shownTaskIcons(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }
}
