package com.brivitra.patientengagement.shareeverywhere;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.brivitra.patientengagement.PETestCase;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;

public class ShareEverywhereTest extends PETestCase {

    @Test
    public void requestedShareCodeIsShownAndIssued() {
        startAppAndLogin();
        ComponentActivity activity = open(BaseFeatureType.SHARE_EVERYWHERE.getComponentIntent(app(), patientContext()));
        tap(activity.findViewById(R.id.wp_share_everywhere_request_token_button));
        waitFor("the name dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.wp_share_everywhere_alert_edittext)).setText("Dr. Lee");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor("the share token", () -> patientData("shareTokens").size() == 1);
        JsonObject issued = patientData("shareTokens").get(0).getAsJsonObject();
        assertEquals("Dr. Lee", issued.get("AccessorName").getAsString());
        waitForText(activity, issued.get("Token").getAsString());
    }
}
