/*
 * Binds delivery methods to list rows showing a checkable name and, for some methods, the mailing
 * address, and checks the row at the selected position. ListItemAdapter builds rows from the
 * delivery method item layout; getHolder caches the row's three views and setViewFromHolder fills
 * them for each item. The selected index lives only in this adapter; setSelected changes it and
 * rows reflect it when they are next bound.
 */
package epic.mychart.android.library.medications;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customadapters.ListItemAdapter;

import java.util.List;

/**
 * An adapter for the list of medication refill delivery options.
 */
public class MedRefillDeliveryOptionListAdapter extends ListItemAdapter<DeliveryMethod>
{
    private String _mailingAddress;
    /**
     * Adapter position of the row to check; each bound position is compared with it, so no row is
     * checked when it matches none.
     */
    private int _selectedMethod;

    private static class ViewHolder
    {
        View _container;
        TextView _name;
        TextView _address;
    }

    public MedRefillDeliveryOptionListAdapter(Context context, List<DeliveryMethod> deliveryMethods, String mailingAddress, int selectedMethod)
    {
        super(context, R.layout.wp_med_delivery_method_item, deliveryMethods);
        this._mailingAddress = mailingAddress;
        this._selectedMethod = selectedMethod;
    }

    /**
     * Sets the check state even on hidden rows, and the cast requires the name view in the layout
     * to be a CheckedTextView.
     */
    @Override
    protected void setViewFromHolder(int position, DeliveryMethod item, Object holder, Context context)
    {
        ViewHolder vh = (ViewHolder)holder;

        String deliveryMethodName = MedicationDisplayManager.getDeliveryMethodName(getContext(), item.getType());

        // When the display manager gives no non-blank name for the type, the whole row is hidden.
        if (!StringUtils.isNullOrWhiteSpace(deliveryMethodName))
        {
            vh._container.setVisibility(View.VISIBLE);
            vh._name.setText(deliveryMethodName);

            // The address shows for every type but Pickup, so Mail and Courier here, and only when
            // it has non-whitespace text.
            if (item.getType() != DeliveryMethod.DeliveryMethodType.Pickup && !StringUtils.isNullOrWhiteSpace(_mailingAddress))
            {
                vh._address.setVisibility(View.VISIBLE);
                vh._address.setText(_mailingAddress);
            }
            else
            {
                vh._address.setVisibility(View.GONE);
            }
        }
        else
        {
            vh._container.setVisibility(View.GONE);
        }

        ((CheckedTextView)vh._name).setChecked(_selectedMethod == position);
    }

    @Override
    protected Object getHolder(View view)
    {
        ViewHolder holder = new ViewHolder();

        holder._container = view.findViewById(R.id.wp_deliverymethod_container);
        holder._name = (TextView)view.findViewById(R.id.wp_deliverymethod_name);
        holder._address = (TextView)view.findViewById(R.id.wp_deliverymethod_address);

        return holder;
    }

    public void setSelected(int selectedMethod)
    {
        _selectedMethod = selectedMethod;
    }
}
