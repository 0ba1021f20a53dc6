/*
 * Checks that the questionnaires feature opens as a web page: after signing in, the test opens the
 * feature's screen and checks the page address's mode and the patient the fetched page names.
 */
package com.brivitra.patientengagement.questionnaires;

import static org.junit.Assert.assertTrue;

import com.brivitra.patientengagement.PETestCase;

import org.junit.Test;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;

public class QuestionnairesTest extends PETestCase {

    @Test
    public void questionnairesOpenTheirPage() {
        startAppAndLogin();
        ComponentActivity activity = open(BaseFeatureType.QUESTIONNAIRES.getComponentIntent(app(), patientContext()));
        String url = loadedPage(activity);
        // The address is the failure message, so a wrong page shows which one loaded.
        assertTrue(url, url.contains("mode=Questionnaires"));
        assertTrue(fetch(url).contains("Patient: Jamie Rivera"));
    }
}
