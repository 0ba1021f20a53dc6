package com.brivitra.patientengagement.education;

import static org.junit.Assert.assertTrue;

import com.brivitra.patientengagement.PETestCase;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.IEducationComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;

import org.junit.Test;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;

public class EducationTest extends PETestCase {

    @Test
    public void educationTitlesAreListed() {
        startAppAndLogin();
        ComponentActivity activity = open(BaseFeatureType.EDUCATION.getComponentIntent(app(), patientContext()));
        waitForText(activity, "Living with high blood pressure");
    }

    @Test
    public void aToDoItemsEducationOpensItsPage() {
        startAppAndLogin();
        IEducationComponentAPI education = api(ComponentAPIKey.Education, IEducationComponentAPI.class);
        ComponentActivity activity = host(education.getEducationFragment(patientContext(), "EDU1", "TASK2", "TI-2-1",
                "Living with high blood pressure", false, MyChartWebViewFragment.ButtonStyle.CLOSE));
        String url = loadedPage(activity);
        assertTrue(url, url.contains("mode=patienteducation"));
        assertTrue(fetch(url).contains("Patient: Jamie Rivera"));
    }
}
