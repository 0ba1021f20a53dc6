/*
 * Fills the header of a future appointment's details screen: visit type, date, and an organization
 * label that can carry an external icon and a logo. Construction inflates a layout into this
 * frame, caches the three labels, and tints the visit type and date labels with the current
 * organization's header text color when a theme exists. setViewModel accepts only a
 * FutureDetailsHeaderViewModel, drops this view's earlier bindings, then binds five observables,
 * each driving one part of the header. The listeners reach the labels through the sender argument,
 * so each change updates the view passed back by the binding.
 */
package epic.mychart.android.library.appointments.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.FutureDetailsHeaderViewModel;
import epic.mychart.android.library.appointments.ViewModels.IFutureDetailsSectionViewModel;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.customviews.ExternalDataCompoundLabel;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.GenericUtil;

public class FutureDetailsHeaderView extends FrameLayout implements IFutureDetailsSectionView {
    //region member variables
    private TextView _visitTypeLabel;
    private TextView _dateLabel;
    /**
     * Holds the organization name, but whether it is visible is decided by the external-icon
     * observable, not by the name.
     */
    private ExternalDataCompoundLabel _organizationCompoundLabel;
    //endregion

    public FutureDetailsHeaderView(Context context) {
        super(context);
        commonInit();
    }

    public FutureDetailsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public FutureDetailsHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit();
    }

    @SuppressLint("InflateParams")
    @SuppressWarnings("ConstantConditions")
    private void commonInit() {
        // Inflated with a null parent, so the layout root's own layout_ attributes are ignored;
        // the params passed to addView on the next line supply its width and height instead.
        View root = inflate(getContext(), R.layout.wp_future_details_header_view, null);
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        _visitTypeLabel = (TextView) root.findViewById(R.id.wp_future_details_header_visit_type_label);
        _dateLabel = (TextView) root.findViewById(R.id.wp_future_details_header_date_label);

        _organizationCompoundLabel = (ExternalDataCompoundLabel) root.findViewById(R.id.wp_future_details_organization_compound_label);
        // Uses the large external image size so the logo set later through setIcon is drawn at
        // that size.
        _organizationCompoundLabel.setImageSizeResource(R.dimen.wp_external_image_large_size);

        // set the visit type label and date label to use the header text color
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // With no theme for the current organization, both labels keep the text colors set in the
        // layout.
        if (theme != null) {
            int headerTextColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR);
            _visitTypeLabel.setTextColor(headerTextColor);
            _dateLabel.setTextColor(headerTextColor);
        }
    }

    @Override
    public void setViewModel(IFutureDetailsSectionViewModel vm) {
        // A view model of any other type returns here, before bindings are cleared, so the
        // existing bindings and label contents stay as they were.
        if (!(vm instanceof FutureDetailsHeaderViewModel)) { return; }
        final FutureDetailsHeaderViewModel viewModel = (FutureDetailsHeaderViewModel)vm;
        // Must run before the new bindings; otherwise reusing this view for a second view model
        // would leave the first model's listeners still updating these labels.
        PEBindingManager.removeBindingsFromObserver(this);

        // observe the _visitName observable. When visit name is nil, the label should be hidden.
        viewModel._visitNameInfoObservable.bindAndFire(this, new IPEChangeEventListener<FutureDetailsHeaderView, StringBox>() {
            @Override
            public void onChange(FutureDetailsHeaderView sender, StringBox oldValue, StringBox newValue) {
                // A null box becomes null text, which is passed on to showIfPresent; a non-null
                // box resolves its string against the sender's context.
                String visitName = newValue == null ? null : newValue.getString(sender.getContext());
                GenericUtil.showIfPresent(sender._visitTypeLabel, visitName);
            }
        });

        // observe the _dateString Observable. When _dateString is nil, the label should be hidden.
        viewModel._dateStringInfoObservable.bindAndFire(this, new IPEChangeEventListener<FutureDetailsHeaderView, StringBox>() {
            @Override
            public void onChange(FutureDetailsHeaderView sender, StringBox oldValue, StringBox newValue) {
                String dateString = newValue == null ? null : newValue.getString(sender.getContext());
                GenericUtil.showIfPresent(sender._dateLabel, dateString);
            }
        });

        // set the _organizationCompoundLabel's text from the organization name.
        viewModel._organizationNameInfoObservable.bindAndFire(this, new IPEChangeEventListener<FutureDetailsHeaderView, StringBox>() {
            @Override
            public void onChange(FutureDetailsHeaderView sender, StringBox oldValue, StringBox newValue) {
                String organizationName = newValue == null ? null : newValue.getString(sender.getContext());
                // A null name is passed straight to setText; this listener never changes
                // visibility, which is left to the external-icon listener below.
                sender._organizationCompoundLabel.setText(organizationName, R.style.WP_Text_Body_Tertiary); // apply the tertiary style to the label
            }
        });

        // observe the _showExternalIconObservable.
        viewModel._showExternalIconObservable.bindAndFire(this, new IPEChangeEventListener<FutureDetailsHeaderView, Boolean>() {
            @Override
            public void onChange(FutureDetailsHeaderView sender, Boolean oldValue, Boolean newValue) {
                // Null counts as false, so the whole organization label is hidden unless the flag
                // is explicitly true. The icon flag is only ever set to true here; the else branch
                // hides the label without resetting it.
                if (newValue != null && newValue) {
                    sender._organizationCompoundLabel.setShowExternalIcon(true);
                    sender._organizationCompoundLabel.setVisibility(VISIBLE);
                }
                else {
                    sender._organizationCompoundLabel.setVisibility(GONE);
                }
            }
        });

        // set the _organizationCompoundLabel's icon for external organizations. could be nil.
        viewModel._organizationLogoObservable.bindAndFire(this, new IPEChangeEventListener<FutureDetailsHeaderView, OrganizationInfo>() {
            @Override
            public void onChange(FutureDetailsHeaderView sender, OrganizationInfo oldValue, OrganizationInfo newValue) {
                // Only external organizations get a logo; a null or non-external value leaves
                // whatever icon was set before in place.
                if (newValue != null && newValue.isExternal()) {
                    sender._organizationCompoundLabel.setIcon(newValue);
                }
            }
        });
    }
}
