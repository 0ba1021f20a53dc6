/*
 * Builds MainActivity through create, start and resume under Robolectric. It checks that the
 * activity runs on the test's application and that the MyChart library is already initialised once
 * setup returns.
 */
package com.bradenex.mybswhealth;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.robolectric.Robolectric;

import epic.mychart.android.library.api.general.WPAPIMyChartLibrary;
import testsupport.AppTestCase;

public class StartTest extends AppTestCase {
    @Test
    public void programStartsWithTheLibraryInitialised() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(app(), activity.getApplication());
        assertNotNull(WPAPIMyChartLibrary.getMyChartLibrary());
    }
}
