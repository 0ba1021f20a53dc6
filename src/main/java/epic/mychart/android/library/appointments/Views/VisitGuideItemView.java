package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentListItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.VisitGuideItemViewModel;

/**
 * Item in the appointments list to display the option to view Personalized Visit Guides.
 *
 */

public class VisitGuideItemView extends FrameLayout implements IAppointmentListItemView {

    // The main label
    private TextView _mainLabel;

    private VisitGuideItemViewModel _viewModel;

    /**
     * Constructor
     * @param context The context in which the view will be created
     */
    public VisitGuideItemView(Context context) {
        super(context);
        commonInit();
    }

    /**
     * Constructor
     * @param context The context in which the view will be created
     * @param attrs The attributes assigned to the view in XML
     */
    public VisitGuideItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    /**
     * Constructor
     * @param context The context in which the view will be created
     * @param attrs The attributes assigned to the view in XML
     * @param defStyleAttr The default style resource to apply to the view
     */
    public VisitGuideItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit();
    }

    private void commonInit() {
        // The root is inflated without a parent and added with default params, so the layout
        // attributes on the XML root are not applied.
        LinearLayout wrapper = (LinearLayout)inflate(getContext(), R.layout.wp_apt_pvg_list_cell, null);
        addView(wrapper);

        _mainLabel = wrapper.findViewById(R.id.wp_visit_guide_view_main_label);

        // Set once at construction. It reads _viewModel at tap time, so taps before the first
        // matching bind are ignored.
        setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (_viewModel == null) {
                            return;
                        }
                        _viewModel.tappedVisitGuide();
                    }
                }
        );

        // Customize colors for different organizations
        IPETheme organizationTheme = ContextProvider.getThemeForCurrentOrganization();
        // Both the icon tint and the cell background are applied only when an organization theme
        // exists, and only once at construction. Otherwise the layout's colours stay.
        if (organizationTheme != null) {
            ImageView pvgIcon = wrapper.findViewById(R.id.wp_pvg_cell_icon);

            // Customize the color of the icon
            UiUtil.colorifyDrawable(getContext(), pvgIcon.getDrawable());

            // Customize the color of the background of the pvg cell
            wrapper.setBackgroundColor(organizationTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }
    }

    @Override
    public void setViewModel(AppointmentListItemViewModel viewModel) {
        // Any other list item model is ignored, leaving the previous model and label text
        // unchanged.
        if (!(viewModel instanceof VisitGuideItemViewModel)) {
            return;
        }
        _viewModel = (VisitGuideItemViewModel)viewModel;

        _mainLabel.setText(_viewModel.getPrompt(getContext()));
    }
}
