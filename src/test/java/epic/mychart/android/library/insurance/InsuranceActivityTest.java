/*
 * Tests the insurance flow when the patient has one coverage. The coverage list hands straight off
 * to that coverage's ID card and finishes itself. A second test checks that this hand-off still
 * happens when the screen is recreated while the coverages are still loading.
 */
package epic.mychart.android.library.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.api.insurance.WPAPIInsurance;

public class InsuranceActivityTest extends FeatureTestCase {

    @Test
    public void singleCoverageOpensItsIdCard() {
        startAppAndLogin();
        Activity coverages = open(WPAPIInsurance.makeInsuranceIntent(app()));
        Activity card = open(startedFrom(coverages));
        // With a single coverage, the list closes itself once it has opened the card.
        assertTrue(coverages.isFinishing());
        String html = loadedHtml(card);
        // The card is rendered as HTML; passing the page as the message prints the whole page if
        // the member ID is missing.
        assertTrue(html, html.contains("Member ID: LHP123456789"));
    }

    @Test
    public void rotatedWhileCoveragesLoadStillOpensTheCard() {
        startAppAndLogin();
        ActivityController<InsuranceActivity> controller;
        // The server answers no portal call while its store is held, so the coverages are still
        // loading when the screen is rotated.
        synchronized (server.store()) {
            controller = Robolectric.buildActivity(InsuranceActivity.class, WPAPIInsurance.makeInsuranceIntent(app())).setup();
            controller.recreate();
        }
        // Once the lock is released the coverages load, and the rebuilt instance, not the
        // destroyed one, must be the one that starts the details screen.
        assertEquals(CoverageDetailsActivity.class.getName(), startedFrom(controller.get()).getComponent().getClassName());
    }
}
