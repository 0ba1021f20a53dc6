/*
 * Checks the library's one-time setup at app start and the screenshot flag tied to the main
 * screen's lifecycle. A second initialisation must throw with a fixed message. Pausing the
 * activity must turn screenshots off and set FLAG_SECURE on its window.
 */
package epic.mychart.android.library.api.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import com.bradenex.mybswhealth.MainActivity;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import testsupport.AppTestCase;

public class WPAPIMyChartLibraryTest extends AppTestCase {

    @Test
    public void theAppInitialisesTheLibraryOnceWithItsComponents() {
        startApp();
        assertNotNull(WPAPIMyChartLibrary.getMyChartLibrary());
        assertNotNull(ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class));
        // Starting the app has already initialised the library, so a second call must fail, and
        // its message is compared exactly.
        Exception second = assertThrows(Exception.class, () -> WPAPIMyChartLibrary.initializeMyChartLibrary(app()));
        assertEquals("The MyChart Library is already initialized", second.getMessage());
    }

    @Test
    public void screenshotsAreAllowedOnlyWhileAScreenIsInFront() throws Exception {
        // Robolectric's setup() takes the activity through create, start and resume, so it is in
        // front when the flags are first read.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        int flags = controller.get().getWindow().getAttributes().flags;
        assertTrue(WPAPIMyChartLibrary.isScreenshotEnabled());
        // Masking with FLAG_SECURE isolates that one bit: it must be 0 while resumed and equal to
        // the flag itself after pause.
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_SECURE);

        controller.pause();
        assertFalse(WPAPIMyChartLibrary.isScreenshotEnabled());
        flags = controller.get().getWindow().getAttributes().flags;
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE, flags & WindowManager.LayoutParams.FLAG_SECURE);
    }
}
