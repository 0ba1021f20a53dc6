/*
 * Binds RecentPayment items to list rows. getHolder looks up the three row TextViews and stores
 * them in a ViewHolder, and setViewFromHolder casts that holder back and fills the views for one
 * item. The title combines a formatted payment date with the payment source, the subtitle is the
 * description, and the amount is shown as currency.
 */
package epic.mychart.android.library.billing;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customadapters.ListItemAdapter;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.GenericUtil;

import java.util.List;

/**
 * Adapter for the RecentPaymentsActivity's listView
 */
public class RecentPaymentListAdapter extends ListItemAdapter<RecentPayment>{

    public RecentPaymentListAdapter(Context context, int resource, List<RecentPayment> items) {
        super(context, resource, items);
    }

    @Override
    protected Object getHolder(View convertView) {
        // A new holder is made per row view, so the findViewById lookups are done when the holder
        // is built, not on every bind.
        ViewHolder vh = new ViewHolder();
        vh._title = (TextView) convertView.findViewById(R.id.RecentPaymentListItem_Title);
        vh._subTitle = (TextView) convertView.findViewById(R.id.RecentPaymentListItem_SubTitle);
        vh._paymentAmount = (TextView) convertView.findViewById(R.id.RecentPaymentListItem_PaymentAmount);
        return vh;
    }

    @Override
    protected void setViewFromHolder(int position, RecentPayment item, Object holder, Context context) {
        ViewHolder vh = (ViewHolder)holder;
        // Formats only the date part of the payment date, using the context field inherited from
        // ListItemAdapter.
        String date = DateUtil.dateToString(this.context, item.getPaymentDate(), DateUtil.DateFormatType.DATE);
        // The string resource takes two arguments, the formatted date first and the payment source
        // second.
        vh._title.setText(getContext().getString(R.string.wp_billing_past_payment_title, date, item.getPaymentSource()));
        vh._subTitle.setText(item.getPaymentDescription());
        // Currency formatting is delegated to GenericUtil and applied to the BigDecimal amount.
        vh._paymentAmount.setText(GenericUtil.getFormattedCurrency(item.getPaymentAmount()));
    }

    /**
     * A simple class to store references of the UI elements
     */
    private static class ViewHolder {
        TextView _title;
        TextView _subTitle;
        TextView _paymentAmount;
    }



}
