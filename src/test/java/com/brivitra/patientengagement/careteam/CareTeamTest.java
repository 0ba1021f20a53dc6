package com.brivitra.patientengagement.careteam;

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
}
