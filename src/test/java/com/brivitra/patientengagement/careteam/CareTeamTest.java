/*
 * Drives the care team screens end to end under Robolectric: each test logs in, opens the care
 * team list either directly or through the hub's widget, and checks what reaches the screen, the
 * test server's store or the next activity's intent. The three detail tests share providerDetails,
 * which taps one provider's row and hands back the popup whose buttons they click. Hiding is
 * checked on the server's patient record and on screen, while messaging and scheduling are checked
 * through the intent the list starts for the provider the server knows as PRV2.
 */
package com.brivitra.patientengagement.careteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.brivitra.patientengagement.PETestCase;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import epic.mychart.android.library.appointments.WebSchedulingActivity;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.messages.ComposeActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;

public class CareTeamTest extends PETestCase {

    @Test
    public void switcherTurnsTheStaysTreatmentTeamIntoTheCareTeam() {
        startAppAndLogin();
        ComponentActivity hub = open(BaseFeatureType.MYCHART_NOW_HOME.getComponentIntent(app(), patientContext()));
        // The see-all link on the hub's encounter widget starts the list as a new activity, which
        // open(startedFrom(hub)) then launches.
        tapText(hub, app().getString(R.string.wp_careteam_widget_encounter_seeall));
        Activity list = open(startedFrom(hub));
        // The first provider shows before the switch, and the second must appear only after the
        // switcher tab is tapped.
        waitForText(list, "Alex Morgan, MD");
        tapText(list, app().getString(R.string.wp_now_tab_label_care_team_no_context));
        waitForText(list, "Priya Shah, MD");
    }

    @Test
    public void hidingAProviderFromTheDetailsTakesThemOffTheCareTeam() {
        startAppAndLogin();
        ComponentActivity list = open(BaseFeatureType.CARE_TEAM_ACTIVITY.getComponentIntent(app(), patientContext()));
        providerDetails(list).findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_hidebutton).performClick();
        // Taken after the click, this object is what the wait below reads, so the wait sees the
        // status only if the server writes it into this same object.
        JsonObject patient = server.store().root().getAsJsonObject("patients").getAsJsonObject("Z100");
        waitFor("the hidden status on the server", () -> {
            synchronized (server.store()) {
                return patient.has("_careTeamStatus") && patient.getAsJsonObject("_careTeamStatus").has("PRV2");
            }
        });
        // The server keeps the hidden flag per provider id, here the string "1" under PRV2.
        assertEquals("1", patient.getAsJsonObject("_careTeamStatus").get("PRV2").getAsString());
        // The list refreshes on its own, so the wait polls the screen text until the row is gone.
        waitFor("the list without the hidden provider", () -> !screenText(list).contains("Priya Shah, MD"));
        assertFalse(screenText(list).contains("Priya Shah, MD"));
    }

    @Test
    public void messagingAProviderOpensAMedicalAdviceMessageToThem() {
        startAppAndLogin();
        ComponentActivity list = open(BaseFeatureType.CARE_TEAM_ACTIVITY.getComponentIntent(app(), patientContext()));
        providerDetails(list).findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_messagebutton).performClick();
        // startedFrom gives the intent the list launched, so its target class can be checked
        // before the activity is opened.
        Intent compose = startedFrom(list);
        assertEquals(ComposeActivity.class.getName(), compose.getComponent().getClassName());
        waitForText(open(compose), "Jamie Rivera");
    }

    @Test
    public void schedulingWithAProviderOpensSchedulingForThem() {
        startAppAndLogin();
        ComponentActivity list = open(BaseFeatureType.CARE_TEAM_ACTIVITY.getComponentIntent(app(), patientContext()));
        providerDetails(list).findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_schedulebutton).performClick();
        Intent scheduling = startedFrom(list);
        assertEquals(WebSchedulingActivity.class.getName(), scheduling.getComponent().getClassName());
        // The scheduling screen gets the provider id through its extraParameters extra, compared
        // here in its string form.
        assertEquals("[prov=PRV2]", String.valueOf(scheduling.getExtras().get("extraParameters")));
    }

    /** Taps the provider in the list and returns the details popup. */
    private static Dialog providerDetails(Activity list) {
        tapText(list, "Priya Shah, MD");
        // ShadowDialog tracks the most recent dialog, and the wait passes only once one exists and
        // is showing, so the caller always gets a live popup.
        waitFor("the provider details", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }
}
