/*
 * Models an alert about new billing letters for a guarantor account. The constructor reads the
 * account id and the guarantor count from AlertInfo. getDisplayString chooses between a
 * multi-guarantor message and a plural message for one account. The alert is marked web only and
 * as a billing type, and it returns no intent.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPNewBillingLettersAlert;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.StringUtil;

public class NewBillingLettersAlert extends Alert implements IWPNewBillingLettersAlert {

    private String _account;
    private Integer _guarantorCount;

    public NewBillingLettersAlert(final DummyAlert alert) {
        super(alert);
        _account = alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.ACCOUNT);
        // A missing GUARANTOR_COUNT defaults to 1, the single-account case. A value that is
        // present must be a decimal integer string, because Integer.valueOf throws
        // NumberFormatException otherwise.
        if (alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.GUARANTOR_COUNT) != null) {
            _guarantorCount = Integer.valueOf(alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.GUARANTOR_COUNT));
        } else {
            _guarantorCount = 1;
        }
    }

    @Override
    public Integer getGuarantorCount() {
        return _guarantorCount;
    }

    @Override
    public String getAccountId() {
        return _account;
    }

    @Override
    public boolean is2016PlusAlert() {
        return true;
    }

    @Override
    protected boolean isWebOnly() {
        return true;
    }

    @Override
    public int getIconDrawableRes() {
        return 0;
    }

    @Override
    public boolean isBillingAlertType() {
        return true;
    }

    @Override
    public String getDisplayString(Context context) {
        final int count = getCount();
        // The constructor sets _guarantorCount on both of its paths, so in practice only a null or
        // empty account leads to the empty string.
        if (StringUtil.isNullOrEmpty(getAccountId()) || getGuarantorCount() == null) {
            return "";
        }
        // More than one guarantor uses a message that takes both counts as strings: 3 guarantors
        // and 5 letters pass "3" and "5". Otherwise the plural form, chosen by count, names the
        // account.
        if (getGuarantorCount() > 1) {
            return context.getResources().getString(R.string.wp_alert_newbillingletter_multiguarantor, Integer.toString(getGuarantorCount()), Integer.toString(count));
        }
        return context.getResources().getQuantityString(R.plurals.wp_alert_newbillingletter, count, getAccountId(), count);
    }

    @Override
    public Bitmap getBitmapIcon() {
        return BaseFeatureType.BILLING_ACCOUNTS_LIST.getBitmap();
    }

    @Override
    public Intent getActivityIntent(Context context) {
        return null;
    }
}
