package com.brivitra.patientengagement.testresults;

import com.brivitra.patientengagement.PETestCase;

import org.junit.Test;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;

public class TestResultsTest extends PETestCase {

    @Test
    public void tappingAResultShowsItsDetail() {
        startAppAndLogin();
        ComponentActivity list = open(BaseFeatureType.TEST_RESULTS_LIST.getComponentIntent(app(), patientContext()));
        tapText(list, "Complete Blood Count");
        waitForText(open(startedFrom(list)), "Hemoglobin");
    }
}
