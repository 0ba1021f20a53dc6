/*
 * Binds each BillSummary in a billing list to a row built from the wp_bil_list_item layout.
 * getHolder looks up the row's child views once into a ViewHolder, and setViewFromHolder fills
 * them for one bill: the amount to pay, the due text, the service area and type, the account
 * number, an outstanding balance shown only when it differs from the amount to pay, and a pay
 * button shown only when the bill accepts payment. Whether a row can be tapped through depends on
 * the account type and on the session's feature access. A branding tint is applied last, and only
 * when a theme exists.
 */
package epic.mychart.android.library.billing;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customadapters.ListItemAdapter;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.Session;

import java.util.List;

public class BillingListAdapter extends ListItemAdapter<BillSummary> {
    //<editor-fold desc="Constructors">

    public BillingListAdapter(Context context, List<BillSummary> billSummaryList) {
        // The row layout given here must contain every view id that getHolder looks up.
        super(context, R.layout.wp_bil_list_item, billSummaryList);
    }

    //</editor-fold>

    //<editor-fold desc="Helper Methods">

    @Override
    protected Object getHolder(View convertView) {
        // Caches the row's child views so that binding can reuse them without searching the view
        // tree again.
        ViewHolder holder = new ViewHolder();
        holder._title = (TextView) convertView.findViewById(R.id.BillingListItem_Title);
        holder._serviceArea = (TextView) convertView.findViewById(R.id.BillingListItem_ServiceArea);
        holder._serviceType = (TextView) convertView.findViewById(R.id.BillingListItem_ServiceType);
        holder._accountNumber = (TextView) convertView.findViewById(R.id.BillingListItem_AccountNumber);
        holder._dueBy = (TextView) convertView.findViewById(R.id.BillingListItem_DueBy);
        holder._outstandingBalance = convertView.findViewById(R.id.BillingListItem_OutstandingBalance);
        // The amount and subtitle are looked up inside the outstanding-balance container, so that
        // container must hold both ids, and hiding it hides both.
        holder._outstandingBalanceAmount = (TextView) holder._outstandingBalance.findViewById(R.id.BillingListItem_OutstandingBalanceAmount);
        holder._outstandingBalanceSubtitle = (TextView) holder._outstandingBalance.findViewById(R.id.BillingListItem_OutstandingBalanceSubTitle);
        holder._payButton = convertView.findViewById(R.id.BillingListItem_PayBillTextButton);
        holder._payIcon = convertView.findViewById(R.id.wp_billingListItem_buttonicon);
        // The pay text is searched for inside the pay button, so it must be a descendant of that
        // layout.
        holder._payButtonText = holder._payButton.findViewById(R.id.BillingListItem_PayBillText);
        holder._convertView = convertView;
        return holder;
    }

    @Override
    protected void setViewFromHolder(int position, final BillSummary item, Object holderObj, Context context) {
        ViewHolder holder = (ViewHolder)holderObj;
        // Set click event for click through to account details activity
        switch (item.getBillingAccountType()) {
            case PB:
                setRowClickable(holder, "ACCOUNTDETAILS");
                break;
            case HB:
                setRowClickable(holder, "HBACCOUNTDETAILS");
                break;
            case SBO:
                setRowClickable(holder, "SBOACCOUNTDETAILS");
                break;
            default:
                holder._convertView.setClickable(true);
                holder._convertView.setEnabled(false);
        }

        String currVal;
        int colorId;

        // Rows are reused, so the steps below set visibility explicitly in every branch; otherwise
        // a view hidden for one bill would stay hidden for the next bill bound to the same row.
        holder._title.setVisibility(View.VISIBLE);
        currVal = GenericUtil.getFormattedCurrency(item.getAmountToPay());
        holder._title.setText(currVal);
        // The returned value goes straight to setTextColor, so it is a colour value rather than a
        // resource id.
        colorId = BillingUtils.getAmountTextColor(getContext(), item);
        holder._title.setTextColor(colorId);

        currVal = BillingUtils.getAmountDueText(getContext(), item);
        holder._dueBy.setText(currVal);

        holder._serviceArea.setVisibility(View.VISIBLE);
        holder._serviceArea.setText(item.getAccount().getServiceAreaName());

        // SBO accounts show no service type line. For other types, getAccountTypeName returns a
        // string resource id that setText resolves.
        if (item.getBillingAccountType() != BillSummary.BillingAccountType.SBO) {
            holder._serviceType.setVisibility(View.VISIBLE);
            int titleId = BillingUtils.getAccountTypeName(item.getBillingAccountType());
            holder._serviceType.setText(titleId);
        }
        else {
            holder._serviceType.setVisibility(View.GONE);
        }

        currVal = BillingUtils.getAccountNumberText(getContext(), item.getAccount());
        holder._accountNumber.setText(currVal);

        // The balance line appears only when the amount to pay differs from the balance. For
        // example, paying 50.00 on a 120.00 balance shows 120.00 here, while equal amounts hide
        // the line.
        if(!item.isAmountToPayEqualToBalance()){
            holder._outstandingBalance.setVisibility(View.VISIBLE);
            holder._outstandingBalanceAmount.setText(GenericUtil.getFormattedCurrency(item.getOutstandingBalance()));
        }
        else{
            holder._outstandingBalance.setVisibility(View.GONE);
        }


        // US locales get the copay icon, and any other locale gets the world variant.
        if(item.canAcceptPayment()){
            //Set up the icon used in the pay button
            Drawable drawableIcon = ContextCompat.getDrawable(getContext(), LocaleUtil.isUSLocale() ? R.drawable.wp_icon_pay_copay : R.drawable.wp_icon_pay_copay_world);
            // getDimension returns pixels as a float and the cast truncates it, so 48.75 becomes
            // 48; the icon bounds form a square of that size.
            int widthAndHeight = (int) context.getResources().getDimension(R.dimen.wp_card_button);
            drawableIcon.setBounds(0, 0, widthAndHeight, widthAndHeight);
            UiUtil.colorifyDrawable(context, drawableIcon);
            holder._payIcon.setImageDrawable(drawableIcon);
            holder._payButton.setVisibility(View.VISIBLE);
            //set the tag on button so when user click "PAY" button, we can get the bill info
            holder._payButton.setTag(item);
        }
        else{
            holder._payButton.setVisibility(View.GONE);
        }

        // branding colors
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // With no theme the tint is skipped, and these texts keep whatever colour they already
        // have.
        if (theme != null) {
            colorId = theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR);
            holder._serviceArea.setTextColor(colorId);
            holder._serviceType.setTextColor(colorId);
            holder._payButtonText.setTextColor(colorId);
        }
    }

    /**
     * An enabled, non-clickable row lets the tap reach the list's own item click handling. A
     * clickable but disabled row consumes the tap itself, so no details open.
     */
    private void setRowClickable(final ViewHolder holder, final String feature) {
        if (Session.isFeatureEnabled(feature, Session.getUserAccess())) {
            holder._convertView.setClickable(false);
            holder._convertView.setEnabled(true);
        }
        else {
            holder._convertView.setClickable(true);
            holder._convertView.setEnabled(false);
        }
    }

    //</editor-fold>

    //<editor-fold desc="Nested Classes">

    private static class ViewHolder {
        /**
         * Holds one row's views. _convertView is the row itself, and setRowClickable changes its
         * clickable and enabled state.
         */
        TextView _title;
        View _convertView;
        TextView _serviceArea;
        TextView _serviceType;
        TextView _accountNumber;
        TextView _dueBy;
        View _outstandingBalance;
        TextView _outstandingBalanceAmount;
        TextView _outstandingBalanceSubtitle;
        LinearLayout _payButton;
        TextView _payButtonText;
        ImageView _payIcon;
    }

    //</editor-fold>
}
