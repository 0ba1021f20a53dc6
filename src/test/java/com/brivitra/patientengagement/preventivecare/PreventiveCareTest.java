/*
 * Checks that opening the preventive care feature for the signed-in patient loads a page in
 * preventive care mode, and that fetching that page's URL returns text naming Influenza Vaccine.
 */
package com.brivitra.patientengagement.preventivecare;

import static org.junit.Assert.assertTrue;

import com.brivitra.patientengagement.PETestCase;

import org.junit.Test;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;

public class PreventiveCareTest extends PETestCase {

    @Test
    public void preventiveCareOpensTheHealthRemindersPage() {
        startAppAndLogin();
        ComponentActivity activity = open(BaseFeatureType.PREVENTIVE_CARE.getComponentIntent(app(), patientContext()));
        String url = loadedPage(activity);
        // The URL is the assertion message, so a failure shows which page loaded instead.
        assertTrue(url, url.contains("mode=preventivecare"));
        assertTrue(fetch(url).contains("Influenza Vaccine"));
    }
}
