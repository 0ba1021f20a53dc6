package epic.mychart.android.library.billing;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.api.billing.WPAPIBilling;

public class BillingActivityTest extends FeatureTestCase {

    @Test
    public void singleAccountOpensStraightToItsDetails() {
        startAppAndLogin();
        Activity list = open(WPAPIBilling.makeBillingAccountListIntent(app()));
        Activity details = open(startedFrom(list));
        assertTrue(list.isFinishing());
        waitForText(details, "Local Health Hospital Billing");
        waitForText(details, "125.50");
    }
}
