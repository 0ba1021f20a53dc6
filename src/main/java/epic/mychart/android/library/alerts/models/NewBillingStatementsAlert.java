/*
 * Models an alert for new billing statements. The constructor stores the account id, the statement
 * date formatted by AlertFormattedDate and the guarantor count, which defaults to 1.
 * getDisplayString uses a generic message when the account or date is missing and there is one
 * guarantor, a multi-guarantor message for several, and otherwise names the date and the account.
 * getActivityIntent passes the alert itself to BillingUtils to build the billing launch intent.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertFormattedDate;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPNewBillingStatementsAlert;
import epic.mychart.android.library.billing.BillingUtils;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;

public class NewBillingStatementsAlert extends Alert implements IWPNewBillingStatementsAlert {

    private String _account;
    private AlertFormattedDate _statementDate;
    private int _guarantorCount;

    public NewBillingStatementsAlert(Context context, DummyAlert alert) {
        super(alert);
        _account = alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.ACCOUNT);
        _statementDate = AlertFormattedDate.fromDummyAlert(context, alert);
        // A missing GUARANTOR_COUNT means a single guarantor. A value that is present must be a
        // decimal integer string, because Integer.valueOf throws NumberFormatException otherwise.
        if (alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.GUARANTOR_COUNT) != null) {
            _guarantorCount = Integer.valueOf(alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.GUARANTOR_COUNT));
        } else {
            _guarantorCount = 1;
        }
    }

    @Override
    public AlertFormattedDate getStatementDate() {
        return _statementDate;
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
        return false;
    }

    @Override
    protected boolean isWebOnly() {
        // NPP sessions always treat this alert as web only. Otherwise it is web only only when
        // billing MO is unavailable and inProxyContext holds for this alert's patient index. For
        // example, billing MO unavailable with inProxyContext false gives false.
        if (Session.isNPP()) {
            return true;
        } else {
                return !BillingUtils.isBillingMOAvailable() && Session.inProxyContext(getPatientIndex());
        }
    }

    @Override
    public boolean isBillingAlertType() {
        return true;
    }

    @Override
    public int getIconDrawableRes() {
        return R.drawable.branding_springboard_billing;
    }

    @Override
    public String getDisplayString(Context context) {
        int count = getCount();
        // The generic message takes no arguments, so it covers a missing account or date, but only
        // for at most one guarantor. With several guarantors the next branch runs even if those
        // values are missing.
        if ((StringUtil.isNullOrEmpty(getAccountId()) || getStatementDate() == null) && getGuarantorCount() <= 1) {
            return context.getResources().getString(R.string.wp_alerts_newstatement_2010);
        }
        if (getGuarantorCount() > 1) {
            return context.getResources().getString(R.string.wp_alerts_newstatement_multiguarantor, Integer.toString(getGuarantorCount()), Integer.toString(count));
        }
        // The arguments are the statement date, the account id and count, in that order, and count
        // also picks the plural form.
        return context.getResources().getQuantityString(R.plurals.wp_alerts_newstatement, count, getStatementDate(), getAccountId(), count);
    }

    @Override
    public Intent getActivityIntent(Context context) {
        return BillingUtils.makeBillingLaunchIntent(context, this);
    }

    @Override
    public Bitmap getBitmapIcon() {
        return BaseFeatureType.BILLING_ACCOUNTS_LIST.getBitmap();
    }
}
