/*
 * A list row that shows the shared loading layout with a generic loading message on a white
 * background. It keeps no model, so its content is fixed at construction.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentListItemViewModel;

public class LoadingItemView extends FrameLayout implements IAppointmentListItemView {
    public LoadingItemView(Context context) {
        super(context);
        commonInit();
    }

    public LoadingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public LoadingItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        commonInit();
    }

    private void commonInit() {
        // Inflated without a parent, then added full width with wrapped height, so the row is as
        // tall as the loading layout.
        View rootView = inflate(getContext(), R.layout.wp_loading_dialog, null);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // White is set on the inflated root, overriding whatever background the layout defines.
        rootView.setBackgroundColor(Color.WHITE);
        TextView messageView = rootView.findViewById(R.id.wp_loading_message);
        messageView.setText(getContext().getString(R.string.wp_generic_loading_message));
    }

    /**
     * Accepts any list item model so it fits the same setViewModel call as other rows, and changes
     * nothing.
     */
    @Override
    public void setViewModel(AppointmentListItemViewModel appointmentListItemViewModel) {

        // Nothing.
    }
}
