/*
 * Exercises the share-code screen through requestCode, which taps the request button, types a name
 * into the dialog, confirms it, then waits until the server store holds one share token and the
 * screen shows its token. The tests check the stored accessor name, that the code leaves the
 * screen and the request button is visible again after the main looper is advanced past an hour,
 * that a code answered while the screen is paused appears after resume, and that the how-to card
 * plays the server's video.
 */
package com.brivitra.patientengagement.shareeverywhere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.PETestCase;
import com.brivitra.patientengagement.core.ui.EmbeddedVideoFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;

public class ShareEverywhereTest extends PETestCase {

    @Test
    public void requestedShareCodeIsShownAndIssued() {
        startAppAndLogin();
        ComponentActivity activity = open(BaseFeatureType.SHARE_EVERYWHERE.getComponentIntent(app(), patientContext()));
        JsonObject issued = requestCode(activity);
        assertEquals("Dr. Lee", issued.get("AccessorName").getAsString());
    }

    @Test
    public void expiredShareCodeGivesWayToANewRequest() {
        startAppAndLogin();
        ComponentActivity activity = open(BaseFeatureType.SHARE_EVERYWHERE.getComponentIntent(app(), patientContext()));
        String token = requestCode(activity).get("Token").getAsString();
        // Advancing the main looper by 61 minutes runs any delayed work due in that span, and the
        // test expects the shown code to have expired by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        assertFalse(screenText(activity).contains(token));
        // After expiry the request button must be visible again so that a new code can be
        // requested.
        View request = activity.findViewById(R.id.wp_share_everywhere_request_token_button);
        assertEquals(View.VISIBLE, request.getVisibility());
    }

    @Test
    public void aCodeIssuedWhileTheScreenIsPausedIsShownOnReturn() {
        startAppAndLogin();
        // The screen is built through a controller so this test can pause and resume the same
        // instance.
        ActivityController<ComponentActivity> screen = Robolectric.buildActivity(ComponentActivity.class,
                BaseFeatureType.SHARE_EVERYWHERE.getComponentIntent(app(), patientContext())).setup();
        tap(screen.get().findViewById(R.id.wp_share_everywhere_request_token_button));
        waitFor("the name dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.wp_share_everywhere_alert_edittext)).setText("Dr. Lee");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The pause comes right after the request is sent, so the server's answer arrives while
        // the screen is paused.
        screen.pause();
        // Once the latest dialog is no longer the name dialog and is no longer showing, the
        // loading dialog has been dismissed and the answer has been handled.
        waitFor("the answer to dismiss the loading dialog", () -> ShadowDialog.getLatestDialog() != dialog
                && !ShadowDialog.getLatestDialog().isShowing());
        // The resume must bring up the code that arrived during the pause, which is read back from
        // the server store.
        screen.resume();
        waitForText(screen.get(), patientData("shareTokens").get(0).getAsJsonObject().get("Token").getAsString());
    }

    @Test
    public void howToCardPlaysTheServersVideo() {
        startAppAndLogin();
        ComponentActivity activity = open(BaseFeatureType.SHARE_EVERYWHERE.getComponentIntent(app(), patientContext()));
        View card = activity.findViewById(R.id.wp_video_card_container);
        // The card may start hidden, so its visibility is polled before it is tapped.
        waitFor("the how-to card", () -> card.getVisibility() == View.VISIBLE);
        tap(card);
        Fragment[] video = new Fragment[1];
        // The one-element array carries the found fragment out of the lambda, since a captured
        // local variable must be effectively final.
        waitFor("the video", () -> (video[0] = activity.getSupportFragmentManager().findFragmentByTag("fragmentTag")) instanceof EmbeddedVideoFragment);
        // The WebView's last loaded address must be the server's base address followed by the
        // video's path.
        assertEquals(server.baseUrl() + "/MyChart/videos/share-everywhere.mp4", shadowOf((WebView) video[0].getView()).getLastLoadedUrl());
    }

    /** Requests a code for "Dr. Lee" and waits until the server issued it and the screen shows it. */
    private JsonObject requestCode(ComponentActivity activity) {
        tap(activity.findViewById(R.id.wp_share_everywhere_request_token_button));
        waitFor("the name dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.wp_share_everywhere_alert_edittext)).setText("Dr. Lee");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A stored token count of exactly 1 means the request reached the server and the server
        // kept a single token.
        waitFor("the share token", () -> patientData("shareTokens").size() == 1);
        JsonObject issued = patientData("shareTokens").get(0).getAsJsonObject();
        // The same token that the server stored must then appear on screen before the issued
        // object is returned.
        waitForText(activity, issued.get("Token").getAsString());
        return issued;
    }
}
