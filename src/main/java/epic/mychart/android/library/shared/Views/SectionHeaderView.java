/*
 * Draws a full-width header for the appointments list with a title and an optional error icon;
 * while the icon shows, the whole header can be tapped. setViewModel accepts only a
 * SectionHeaderViewModel, drops this view's earlier bindings and binds two observables. The icon
 * binding adds or clears the click listener, and a tap reaches tappedOnView, which opens a
 * CommunityDataSourceFragment dialog listing the failed organizations. Theme colors are applied
 * once, at construction.
 */
package epic.mychart.android.library.shared.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentListItemViewModel;
import epic.mychart.android.library.appointments.Views.IAppointmentListItemView;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.sharedcontrol.CommunityDataSourceFragment;
import epic.mychart.android.library.utilities.UiUtil;

/**
 * The section header for an appointments list. This view can optionally display an error indicator for h2g sources that failed.
 */
public class SectionHeaderView extends FrameLayout implements IAppointmentListItemView {
    /**
     * The last view model accepted; tappedOnView reads its error info when the tap happens rather
     * than when it was bound.
     */
    private SectionHeaderViewModel _viewModel;
    private TextView _titleLabel;

    public SectionHeaderView(Context context) {
        super(context);
        commonInit();
    }

    public SectionHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public SectionHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit();
    }

    /**
     * Declared after the constructors, but commonInit still assigns it before any view model is
     * set.
     */
    private ImageView _errorIcon;

    private void commonInit() {
        // The layout is inflated without a parent and then added with match-parent width and
        // wrap-content height, so those parameters govern its size inside this frame.
        View mainView = inflate(getContext(), R.layout.wp_section_header, null);

        addView(mainView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        _titleLabel = mainView.findViewById(R.id.wp_section_header_title);
        _errorIcon = mainView.findViewById(R.id.wp_section_header_icon);

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            // The error icon gets the header text color so it matches the title, and the header
            // gets the theme background color.
            _errorIcon.setColorFilter(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            UiUtil.setListHeaderColors(_titleLabel);
            setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // Right-align the _titleLabel for RTL text.
        if (getContext().getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            _titleLabel.setTextDirection(TEXT_DIRECTION_RTL);
        }
    }

    @Override
    public void setViewModel(AppointmentListItemViewModel viewModel) {
        // Any other list item view model is ignored, leaving the earlier title, icon and bindings
        // in place.
        if (!(viewModel instanceof SectionHeaderViewModel)) {
            return;
        }

        final SectionHeaderViewModel sectionHeaderViewModel = (SectionHeaderViewModel)viewModel;
        _viewModel = sectionHeaderViewModel;

        // Bindings held for this view are removed before new ones are made, so a header that is
        // given a second view model does not keep reacting to the first one.
        PEBindingManager.removeBindingsFromObserver(this);

        // Bind to the title label
        sectionHeaderViewModel.getSectionTitleObservable().bindAndFire(this, new IPEChangeEventListener<SectionHeaderView, StringBox>() {
            @Override
            public void onChange(SectionHeaderView observer, StringBox oldValue, StringBox newValue) {
                String title = null;
                if (newValue != null) {
                    title = newValue.getString(observer.getContext());
                }

                observer._titleLabel.setText(title);
            }
        });

        // Bind to the error icon
        sectionHeaderViewModel.getShowH2GErrorIconObservable().bindAndFire(this, new IPEChangeEventListener<SectionHeaderView, Boolean>() {
            @Override
            public void onChange(SectionHeaderView observer, Boolean oldValue, Boolean newValue) {
                // A null or false value hides the icon and removes the click listener, so the
                // header is tappable only while the icon is shown.
                observer._errorIcon.setVisibility(newValue == null || !newValue ? GONE : VISIBLE);
                if (newValue != null && newValue) {
                    observer.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Guards the tap against the view model being null when the click
                            // happens.
                            if (observer._viewModel == null) {
                                return;
                            }

                            observer.tappedOnView();
                        }
                    });
                } else {
                    observer.setOnClickListener(null);
                }
            }
        });
    }

    /**
     * Opens the failed-organization dialog. It returns without doing anything if there is no view
     * model, no error info, no FragmentActivity context or a blank popup title. When all four
     * checks pass, the dialog is shown through the activity's support fragment manager.
     */
    public void tappedOnView() {
        if (_viewModel == null) {
            return;
        }

        SectionHeaderViewModel.WPH2GErrorInfo errorInfo = _viewModel.getH2GErrorInfo();

        if (errorInfo == null) {
            return;
        }

        Context context = getContext();
        if (!(context instanceof FragmentActivity)) {
            return;
        }

        String onTapGenericErrorTitle = errorInfo.getPopupTitle(context);
        if (StringUtils.isNullOrWhiteSpace(onTapGenericErrorTitle)) {
            return;
        }

        // Fragment tag that the fragment manager records for this dialog.
        String tag = "OrganizationInfoPopup";
        CommunityDataSourceFragment fragment = CommunityDataSourceFragment.newInstance(errorInfo.getFailedOrganizations(), onTapGenericErrorTitle);
        FragmentActivity activity = (FragmentActivity)context;
        fragment.show(activity.getSupportFragmentManager(), tag);
    }
}
