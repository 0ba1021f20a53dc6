/*
 * Checks the On My Way feature. Its web page loads in OnMyWay mode for the signed-in patient. A
 * page address carrying a destination parameter is handled by the WebView client, which starts a
 * maps app with a geo intent for that address.
 */
package epic.mychart.android.library.onmyway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;

import epic.mychart.android.library.appointments.AppointmentTestCase;
import epic.mychart.android.library.api.onmyway.WPAPIOnMyWay;

public class WebOnMyWayActivityTest extends AppointmentTestCase {

    @Test
    public void onMyWayShowsThePageAndADestinationLinkOpensDirections() {
        startAppAndLogin();
        Activity activity = open(WPAPIOnMyWay.makeOnMyWayIntent(app()));
        String page = loadedPage(activity);
        assertTrue(page, page.contains("mode=OnMyWay"));
        assertTrue(fetch(page).contains("Patient: Jamie Rivera"));

        // The expected geo intent, with the address encoded into the q parameter, for example 1
        // Main St as 1%20Main%20St.
        Intent maps = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0.0,0.0?q=" + Uri.encode("1 Main St")));
        // Registers an app that handles the geo intent, so that starting it can resolve.
        installAppFor(maps);
        WebView web = find(activity.getWindow().getDecorView(), WebView.class);
        // shouldOverrideUrlLoading returns true when the client handles the link itself instead of
        // loading it in the WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + "&destination=1%20Main%20St"));
        assertEquals(maps.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }
}
