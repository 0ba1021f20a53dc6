/*
 * A list row that shows a centered, padded load-more message and forwards a tap anywhere on the
 * row to a LoadMoreViewModel. The text view is built in code with no layout file. It takes the
 * organization theme's tint color when a theme exists.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentListItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.LoadMoreViewModel;

public class LoadMoreItemView extends FrameLayout implements IAppointmentListItemView {

    /**
     * Null until a LoadMoreViewModel is given; taps before then are ignored.
     */
    private LoadMoreViewModel _viewModel;

    public LoadMoreItemView(Context context) {
        super(context);
        commonInit();
    }

    public LoadMoreItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public LoadMoreItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit();
    }

    private void commonInit() {
        TextView loadMoreView = new TextView(getContext());
        loadMoreView.setText(getContext().getString(R.string.wp_generic_load_more_message));
        loadMoreView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadMoreView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // The dimension is in pixels and is rounded to the nearest int before use, so 15.6 becomes
        // 16, applied to all four sides.
        int padding = Math.round(getContext().getResources().getDimension(R.dimen.wp_general_padding));
        loadMoreView.setPadding(padding, padding, padding, padding);
        addView(loadMoreView,  new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The listener is on this FrameLayout, so the whole row responds, not just the text.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_viewModel == null) {
                    return;
                }
                _viewModel.tappedLoadMore();
            }
        });
        IPETheme currentTheme = ContextProvider.getThemeForCurrentOrganization();
        if (currentTheme != null) {
            loadMoreView.setTextColor(currentTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }
    }

    @Override
    public void setViewModel(AppointmentListItemViewModel appointmentListItemViewModel) {
        // Other model types leave the previous model in place.
        if (appointmentListItemViewModel instanceof LoadMoreViewModel) {
            _viewModel = (LoadMoreViewModel)appointmentListItemViewModel;
        }
    }
}
