package com.brivitra.patientengagement.homepage;

import static org.junit.Assert.assertTrue;

import com.brivitra.patientengagement.PETestCase;

import org.junit.Test;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;

public class HomePageTest extends PETestCase {

    @Test
    public void personalizeShortcutsOpensItsPage() {
        startAppAndLogin();
        ComponentActivity activity = open(BaseFeatureType.SHORTCUT_PERSONALIZATION.getComponentIntent(app(), patientContext()));
        String url = loadedPage(activity);
        assertTrue(url, url.contains("mode=changeshortcuts"));
    }
}
