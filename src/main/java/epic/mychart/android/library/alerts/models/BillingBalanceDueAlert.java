/*
 * Balance-due alert for a billing account, reading the amount, account and overdue flag from the
 * DummyAlert's AlertInfo. getDisplayString picks the overdue or regular plural resource and
 * formats it through StringUtil's bidi helper with balance, account and count, while
 * getActivityIntent always builds the billing launch Intent.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPBillingBalanceDueAlert;
import epic.mychart.android.library.billing.BillingUtils;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;

/**
 * An alert denoting the balance due on your bill.
 */
public class BillingBalanceDueAlert extends Alert implements IWPBillingBalanceDueAlert {
    private String _amountDue;
    private String _account;
    private Boolean _isOverdue;

    public BillingBalanceDueAlert(DummyAlert dummyAlert) {
        super(dummyAlert);

        _amountDue = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.AMOUNT_DUE);
        _account = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.ACCOUNT);
        // Overdue is true whenever the IS_OVERDUE entry has any non-empty text; only a missing or
        // empty entry gives false.
        _isOverdue = !StringUtil.isNullOrEmpty(dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.IS_OVERDUE));
    }

    @Override
    public String getBalanceDue() {
        return _amountDue;
    }

    @Override
    public boolean getIsOverdue() {
        return _isOverdue;
    }

    @Override
    public String getAccountId() {
        return _account;
    }

    @Override
    protected boolean isWebOnly() {
        // Web-only in an NPP session, or when billing is unavailable and the alert's patient index
        // is in proxy context; billing being unavailable alone does not make it web-only.
        return Session.isNPP() || (!BillingUtils.isBillingMOAvailable() && Session.inProxyContext(getPatientIndex()));
    }

    @Override
    public boolean is2016PlusAlert() {
        return true;
    }

    @Override
    public boolean isBillingAlertType() {
        return true;
    }

    @Override
    public String getDisplayString(Context context) {
        int count = getCount();

        // A count other than 1 always produces text; with a count of 1 both account and balance
        // must be non-empty, so a count of 1 with no account returns an empty string.
        if (count != 1 || !(StringUtil.isNullOrEmpty(getAccountId()) || StringUtil.isNullOrEmpty(getBalanceDue()))) {
            if (getIsOverdue()) {
                return StringUtil.getBidiQuantityStringFromResources(context, R.plurals.wp_alert_billingbalancedue_overdue, count, getBalanceDue(), getAccountId(), count);
            } else {
                return StringUtil.getBidiQuantityStringFromResources(context, R.plurals.wp_alert_billingbalancedue, count, getBalanceDue(), getAccountId(), count);
            }
        } else {
            return "";
        }
    }

    public Intent getActivityIntent(Context activityContext) {
        return BillingUtils.makeBillingLaunchIntent(activityContext, this);
    }

    public Bitmap getBitmapIcon() {
        return BaseFeatureType.BILLING_ACCOUNTS_LIST.getBitmap();
    }

    public int getIconDrawableRes() {
        return R.drawable.branding_springboard_billing;
    }
}
