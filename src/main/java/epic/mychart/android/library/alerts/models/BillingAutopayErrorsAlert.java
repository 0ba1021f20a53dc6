/*
 * Alert for autopay errors on a billing account, reading the account and guarantor count from the
 * DummyAlert's AlertInfo. Its web-only check and launch Intent both hinge on
 * BillingUtils.isBillingMOAvailable, so when that returns false the alert counts as web-only and
 * yields no Intent, while the display text depends only on count and account.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPBillingAutopayErrorsAlert;
import epic.mychart.android.library.billing.BillingUtils;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;

public class BillingAutopayErrorsAlert extends Alert implements IWPBillingAutopayErrorsAlert {
    private String _account;
    private Integer _guarantorCount;

    public BillingAutopayErrorsAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
        _account = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.ACCOUNT);
        // Guarantor count defaults to 1: a value of "3" gives 3, while a missing or non-numeric
        // value gives 1.
        _guarantorCount = parseIntegerOrDefault(dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.GUARANTOR_COUNT), 1);
    }

    // Parses the value as an integer, falling back to the default when it is missing or malformed.
    private static Integer parseIntegerOrDefault(String value, int defaultValue) {
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public String getAccountId() {
        return _account;
    }

    @Override
    public Integer getGuarantorCount() {
        return _guarantorCount;
    }

    @Override
    public String getDisplayString(Context context) {
        int count = getCount();

        // Text is shown when several errors are counted or an account is known; with a count of 1
        // and a blank account the method returns an empty string.
        if (count > 1 || !StringUtils.isNullOrWhiteSpace(getAccountId())) {
            return context.getResources().getQuantityString(R.plurals.wp_alert_billingautopayerror, count, getAccountId(), count);
        } else {
            return "";
        }
    }

    public Intent getActivityIntent(Context activityContext) {
        if (BillingUtils.isBillingMOAvailable()) {
            return BillingUtils.makeBillingLaunchIntent(activityContext, this);
        }
        return null;
    }

    public Bitmap getBitmapIcon() {
        return BaseFeatureType.BILLING_ACCOUNTS_LIST.getBitmap();
    }

    public int getIconDrawableRes() {
        return R.drawable.branding_springboard_billing;
    }

    @Override
    protected boolean isWebOnly() {
        // Web-only in an NPP session or whenever billing is unavailable, matching
        // getActivityIntent, which returns null in the latter case.
        return Session.isNPP() || !BillingUtils.isBillingMOAvailable();
    }

    @Override
    public boolean is2016PlusAlert() {
        return true;
    }

    public boolean isBillingAlertType() {
        return true;
    }
}
