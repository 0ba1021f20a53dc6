/*
 * Feeds a spinner with payment-amount choices taken from a list. Each drop-down row shows the
 * item's name and its amount as currency, while the closed spinner shows only the amount text. An
 * item with no amount shows the text passed to setCustomAmount instead, so that text appears only
 * after the spinner redraws. getView builds on getDropDownView rather than using a layout of its
 * own.
 */
package epic.mychart.android.library.billing;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.List;

public class PaymentAmountSpinnerAdapter extends BaseAdapter implements SpinnerAdapter
{

    /**
     * Held by reference, not copied; the count and items are read from it on each call, so changes
     * to the list show on the next redraw.
     */
    private final List<PaymentAmountListItem> _paymentAmountList;
    private final Activity _activity;
    private String _otherAmount;

    public PaymentAmountSpinnerAdapter(List<PaymentAmountListItem> paymentAmountList, Activity activity)
    {
        _paymentAmountList = paymentAmountList;
        _activity = activity;
    }

    @Override
    public int getCount()
    {
        return _paymentAmountList.size();
    }

    @Override
    public PaymentAmountListItem getItem(int position)
    {
        return _paymentAmountList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        View v;
        ViewHolder vh;
        // A recycled row already carries its ViewHolder as a tag, which avoids another inflate and
        // findViewById lookups.
        if (convertView == null)
        {
            vh = new ViewHolder();

            LayoutInflater inflater = _activity.getLayoutInflater();
            v = inflater.inflate(R.layout.wp_bil_payment_amount_list_item, parent, false);

            vh._title = (TextView) v.findViewById(R.id.PaymentAmountListItem_Title);
            vh._amount = (TextView) v.findViewById(R.id.PaymentAmountListItem_Amount);

            v.setTag(vh);
        }
        else
        {
            v = convertView;
            vh = (ViewHolder)v.getTag();
        }

        PaymentAmountListItem item = _paymentAmountList.get(position);

        // A null entry hides both text views instead of showing blank text.
        if (item != null)
        {
            vh._title.setVisibility(View.VISIBLE);
            vh._amount.setVisibility(View.VISIBLE);

            vh._title.setText(item.getName());

            if (item.getAmount() != null)
            {
                vh._amount.setText(GenericUtil.getFormattedCurrency(item.getAmount()));
            }
            else
            {
                // A null or empty custom amount shows as empty text.
                String amountText = StringUtil.isNullOrEmpty(_otherAmount) ? "" : _otherAmount;

                vh._amount.setText(amountText);
            }
        }
        else //item is null
        {
            vh._title.setVisibility(View.GONE);
            vh._amount.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Reuse the drop-down view and only
        // return the TextView containing the amount
        View listView = getDropDownView(position, null, parent);
        // The recycled view given to getView is the bare amount TextView, which has no ViewHolder
        // tag, so null is passed to force a fresh inflate.
        ViewHolder v = (ViewHolder)listView.getTag();
        return v._amount;
    }

    public void setCustomAmount(String otherAmount)
    {
        _otherAmount = otherAmount;
    }

    /**
     * ViewHolder Pattern:
     * The view returned by getView differs from the one returned by getDropDownView;
     * getView returns just the TextView that contains the amount
     */
    private static class ViewHolder
    {
        TextView _title;
        TextView _amount;
    }
}
