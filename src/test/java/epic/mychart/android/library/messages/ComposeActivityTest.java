/*
 * Tests sending messages from the compose screen. composeTo signs in, opens the screen and picks
 * the recipient and subject from their dialogs through pick; each test then sets the body and
 * presses Send. The server's message list for patient Z100 holds three entries beforehand, so a
 * sent message is the fourth. dialogText reads the latest dialog's message to check what the app
 * told the user. One test attaches a PNG by answering the content chooser with a file URI.
 */
package epic.mychart.android.library.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.messages.WPAPIMessages;

public class ComposeActivityTest extends FeatureTestCase {

    @Test
    public void medicalAdviceMessageIsSavedOnTheServer() {
        Activity compose = composeTo("Nurse Line");
        ((TextView) compose.findViewById(R.id.Compose_Message)).setText("Can I take ibuprofen?");
        shadowOf(compose).clickMenuItem(R.id.ComposeMenu_Send);
        // With three messages stored before the test, a list size of 4 means the sent message has
        // arrived at index 3.
        waitFor("the sent message on the server", () -> messages().size() == 4);
        JsonObject sent = messages().get(3).getAsJsonObject();
        assertEquals("Can I take ibuprofen?", sent.get("Body").getAsString());
        assertEquals("POOL1", sent.getAsJsonObject("To").get("ObjectID").getAsString());
        // The confirmation is shown in a dialog; dialogText returns an empty string until that
        // dialog exists, so the poll keeps waiting.
        waitFor("the sent confirmation", () -> dialogText().contains(compose.getString(R.string.wp_compose_alert_messagesent)));
    }

    @Test
    public void messageWithAPictureAttachedReachesTheServer() throws Exception {
        // Storage mounted, as on a phone: the screen then allows attachments.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity compose = composeTo("Nurse Line");
        ((TextView) compose.findViewById(R.id.Compose_Message)).setText("A photo of the rash");

        // A small 8 by 8 PNG written to the cache dir gives the chooser result a real file to
        // point at.
        File picture = new File(compose.getCacheDir(), "rash.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ViewGroup thumbnails = compose.findViewById(R.id.Compose_AttachmentList);
        // Tapping the first slot of the attachment list starts a content chooser for result, which
        // is read back below.
        thumbnails.getChildAt(0).performClick();
        Intent chooser = shadowOf(compose).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        // Feeds the chooser a RESULT_OK answer whose data is the picture's file URI, as if the
        // user had picked it.
        shadowOf(compose).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The attachment list grows from one child to two once the picture has been added.
        waitFor("the attached picture", () -> thumbnails.getChildCount() == 2);

        shadowOf(compose).clickMenuItem(R.id.ComposeMenu_Send);
        waitFor("the sent message on the server", () -> messages().size() == 4);
        // The stored message keeps its attachments under _attachments, each with an extension and
        // Base64 data; the extension is compared in lower case.
        JsonArray attached = messages().get(3).getAsJsonObject().getAsJsonArray("_attachments");
        assertEquals(1, attached.size());
        assertEquals("png", attached.get(0).getAsJsonObject().get("FileExtension").getAsString().toLowerCase());
        assertTrue(attached.get(0).getAsJsonObject().get("Base64Data").getAsString().length() > 0);
    }

    @Test
    public void messageWithoutTextIsNotSent() {
        Activity compose = composeTo("Nurse Line");
        shadowOf(compose).clickMenuItem(R.id.ComposeMenu_Send);
        // An empty body is refused with a dialog, and the server still holds only its three
        // original messages.
        assertTrue(dialogText().contains(compose.getString(R.string.wp_compose_alert_nomessage)));
        assertEquals(3, messages().size());
    }

    /** Opens the compose screen from the API and picks the recipient and the first subject. */
    private Activity composeTo(String recipient) {
        startAppAndLogin();
        Activity compose = open(WPAPIMessages.makeComposeMessageIntent(app()));
        waitFor("the recipients", () -> compose.findViewById(R.id.Compose_ToButton).isShown());
        compose.findViewById(R.id.Compose_ToButton).performClick();
        pick(recipient);
        compose.findViewById(R.id.Compose_SubjectButton).performClick();
        pick("Medication question");
        return compose;
    }

    /**
     * Clicks the first entry of the latest AlertDialog whose text contains item, passing i as both
     * position and id. If nothing matches it throws, so a missing option fails the test by name.
     */
    private static void pick(String item) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().contains(item)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(item + " is not offered");
    }

    /**
     * Returns the message text of the latest dialog, or an empty string when there is no dialog or
     * it has no message view, so callers can call contains without null checks.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /**
     * Reads the live array from the server store on each call, so polls see messages as they are
     * added.
     */
    private JsonArray messages() {
        return server.store().root().getAsJsonObject("patients").getAsJsonObject("Z100").getAsJsonArray("messages");
    }
}
