/*
 * Exercises the education feature against the test server: the titles list, a book page opened for
 * a to-do item through the component API, and how links inside a book page are handled. Pages load
 * in a WebView, so the tests read its loaded address and call its WebViewClient directly through
 * follow, which imitates a tap on a link. openBook is shared by the link tests and returns the
 * first page's address. The last test extends that address to send an understood result, then
 * checks the nested education data the server holds.
 */
package com.brivitra.patientengagement.education;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.brivitra.patientengagement.PETestCase;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.IEducationComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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
        // host places the returned fragment in an activity so it loads; the arguments give the
        // item's identifiers, its title, a false flag and a close button style.
        ComponentActivity activity = host(education.getEducationFragment(patientContext(), "EDU1", "TASK2", "TI-2-1",
                "Living with high blood pressure", false, MyChartWebViewFragment.ButtonStyle.CLOSE));
        String url = loadedPage(activity);
        assertTrue(url, url.contains("mode=patienteducation"));
        // Fetching the address directly shows the server rendered the page for the logged-in
        // patient.
        assertTrue(fetch(url).contains("Patient: Jamie Rivera"));
    }

    /** Opens the first title's book from the titles list and returns the address of its first page. */
    private static String openBook(Activity titles) {
        // Tapping a title loads the book in a web view on the same activity, so loadedPage reads
        // the first page's address from it.
        tapText(titles, "Living with high blood pressure");
        String page = loadedPage(titles);
        assertTrue(page, page.contains("mode=patienteducation"));
        return page;
    }

    /** A link the book's page follows, as a tap in the page reaches its web view client. */
    private static boolean follow(Activity activity, String link) {
        WebView web = find(activity.getWindow().getDecorView(), WebView.class);
        // By Android's contract, true means the client handled the link itself and this WebView
        // does not load it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
    }

    @Test
    public void anExternalLinkInABookOpensInADrilldownWebView() {
        startAppAndLogin();
        ComponentActivity activity = open(BaseFeatureType.EDUCATION.getComponentIntent(app(), patientContext()));
        openBook(activity);
        String link = "https://external.example.org/heart-health";
        // The page must not navigate; the link is instead expected in a new web view, found by
        // searching the window again.
        assertTrue(follow(activity, link));
        waitFor("the link in a new web view", () -> link.equals(shadowOf(find(activity.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl()));
    }

    @Test
    public void understandingAnInpatientBookPageIsSentToTheServer() {
        startAppAndLogin();
        ComponentActivity hub = open(BaseFeatureType.MYCHART_NOW_HOME.getComponentIntent(app(), patientContext()));
        tapText(hub, "Education");
        Activity titles = open(startedFrom(hub));
        String page = openBook(titles);
        // Appending result=understand to the page's own address gives a link the client intercepts
        // and turns into a status update for that page.
        assertTrue(follow(titles, page + "&result=understand"));
        // The first page sits two levels down: the first title's first child element, then that
        // element's first child.
        JsonObject firstPage = patientData("educationTitles").get(0).getAsJsonObject().getAsJsonArray("ChildEducationElements")
                .get(0).getAsJsonObject().getAsJsonArray("ChildEducationElements").get(0).getAsJsonObject();
        // Exactly one status entry must exist, with Status "2", and it is read under the store's
        // lock so the check does not run alongside other code locking the store.
        waitFor("the page's Done status (2) on the server", () -> {
            synchronized (server.store()) {
                JsonArray statuses = firstPage.getAsJsonArray("StatusList");
                return statuses.size() == 1 && statuses.get(0).getAsJsonObject().get("Status").getAsString().equals("2");
            }
        });
    }
}
