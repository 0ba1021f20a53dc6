/*
 * Shows each payment option Category as one single-choice list row, labelled with the category's
 * name.
 */
package epic.mychart.android.library.medications;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customadapters.ListItemAdapter;
import epic.mychart.android.library.customobjects.Category;

import java.util.List;

public class MedRefillPaymentOptionsListAdapter extends ListItemAdapter<Category> {
    public MedRefillPaymentOptionsListAdapter(Context context, List<Category> objects) {
        super(context, R.layout.wp_single_choice_list_item, objects);
    }

    @Override
    protected void setView(int position, Category category, View view) {
        String name = category.getName();
        // A null or whitespace-only name counts as missing.
        if(!StringUtils.isNullOrWhiteSpace(name)) {
            ((TextView)view).setText(name);
        }
        else {
            // With no name, ID "2" gets the credit card label string; any other ID hides the row
            // view with GONE.
            if(category.getID().equals("2")) {
                String paymentMethodName = getContext().getResources().getString(R.string.wp_medicationrefill_paymentMethodCreditCard);
                ((TextView)view).setText(paymentMethodName);
            }
            else {
                ((TextView)view).setVisibility(View.GONE);
            }
        }
    }
}
