package epic.mychart.android.library.insurance;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.api.insurance.WPAPIInsurance;

public class InsuranceActivityTest extends FeatureTestCase {

    @Test
    public void singleCoverageOpensItsIdCard() {
        startAppAndLogin();
        Activity coverages = open(WPAPIInsurance.makeInsuranceIntent(app()));
        Activity card = open(startedFrom(coverages));
        assertTrue(coverages.isFinishing());
        String html = loadedHtml(card);
        assertTrue(html, html.contains("Member ID: LHP123456789"));
    }
}
