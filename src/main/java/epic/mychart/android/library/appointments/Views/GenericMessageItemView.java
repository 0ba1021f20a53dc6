/*
 * Shows one centered message as an appointment list row: a padded TextView on an opaque white
 * background, built in code instead of inflated from a layout. setViewModel fills the text from a
 * GenericMessageViewModel and ignores any other view model type.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentListItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.GenericMessageViewModel;

public class GenericMessageItemView extends FrameLayout implements IAppointmentListItemView {
    //region member variables
    private TextView _messageTextView;
    //endregion

    public GenericMessageItemView(Context context) {
        super(context);
        commonInit();
    }

    public GenericMessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public GenericMessageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit();
    }

    private void commonInit() {
        _messageTextView = new TextView(getContext());
        // These params are replaced by the FrameLayout params given to addView at the end of this
        // method.
        _messageTextView.setLayoutParams(new ViewGroup.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        _messageTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);

        _messageTextView.setBackgroundColor(Color.WHITE); // opaque white
        //noinspection deprecation
        _messageTextView.setTextAppearance(getContext(), R.style.WP_Text_Subhead_Secondary);

        // The dimension is in pixels and is rounded to the nearest whole pixel, e.g. 15.6 becomes
        // 16, applied equally to all four sides.
        int padding = Math.round(getContext().getResources().getDimension(R.dimen.wp_general_padding));
        _messageTextView.setPadding(padding, padding, padding, padding);
        addView(_messageTextView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setViewModel(AppointmentListItemViewModel vm) {
        // Other view model types leave the previously shown text unchanged.
        if (!(vm instanceof GenericMessageViewModel)) {
            return;
        }

        GenericMessageViewModel viewModel = (GenericMessageViewModel) vm;
        // The context is passed so the view model can resolve its message from resources.
        _messageTextView.setText(viewModel.getMessage(getContext()));
    }
}
