package com.brivitra.patientengagement.infectioncontrol;

import com.brivitra.patientengagement.PETestCase;

import org.junit.Test;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;

public class CovidStatusTest extends PETestCase {

    @Test
    public void covidStatusShowsThePatientsVaccination() {
        startAppAndLogin();
        ComponentActivity activity = open(BaseFeatureType.COVID_STATUS.getComponentIntent(app(), patientContext()));
        waitForText(activity, "Jamie Rivera");
    }
}
