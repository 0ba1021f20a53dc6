package com.brivitra.patientengagement.careteam;

import android.app.Activity;

import com.brivitra.patientengagement.PETestCase;

import org.junit.Test;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;

public class CareTeamTest extends PETestCase {

    @Test
    public void careTeamListsTheProviders() {
        startAppAndLogin();
        ComponentActivity activity = open(BaseFeatureType.CARE_TEAM_ACTIVITY.getComponentIntent(app(), patientContext()));
        waitForText(activity, "Priya Shah, MD");
    }

    @Test
    public void switcherTurnsTheStaysTreatmentTeamIntoTheCareTeam() {
        startAppAndLogin();
        ComponentActivity hub = open(BaseFeatureType.MYCHART_NOW_HOME.getComponentIntent(app(), patientContext()));
        tapText(hub, app().getString(R.string.wp_careteam_widget_encounter_seeall));
        Activity list = open(startedFrom(hub));
        waitForText(list, "Alex Morgan, MD");
        tapText(list, app().getString(R.string.wp_now_tab_label_care_team_no_context));
        waitForText(list, "Priya Shah, MD");
    }
}
