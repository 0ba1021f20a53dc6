/*
 * Caches the views of one health summary row at construction and lets an adapter fill them on each
 * bind. The setup methods switch views between VISIBLE and GONE instead of only showing them,
 * because a recycled holder may still carry an earlier item's state. One holder class backs
 * several row layouts, so some views can be absent; only the icon is null-checked here. Rows with
 * outside data open a popup of organization details when tapped, and rows with education make the
 * whole title area clickable.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.InlineEducationView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.sharedcontrol.CommunityDataSourceFragment;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.List;

/**
 * Title Viewholder, used for housing health summary titles and icons
 */
@SuppressWarnings("WeakerAccess")
public class HealthSummaryViewHolder extends RecyclerView.ViewHolder {
    private TextView _titleView;
    private TextView _subtitleView;
    private ImageView _icon;
    private ImageView _externalDataIcon;
    private TextView _externalOrganizationName;
    public InlineEducationView _inlineEducationView;
    private View _titleContainer;

    /**
     * findViewById returns null for any id the inflated layout lacks, which is why later code
     * guards the icon.
     */
    public HealthSummaryViewHolder(View view) {
        super(view);

        _titleContainer = view.findViewById(R.id.wp_title_container);
        _titleView = view.findViewById(R.id.wp_title_view);
        _subtitleView = view.findViewById(R.id.wp_subtitle_view);
        _icon = view.findViewById(R.id.wp_health_summary_icon);
        _externalDataIcon = view.findViewById(R.id.wp_external_data_icon);
        _externalOrganizationName = view.findViewById(R.id.wp_external_data_text);
        _inlineEducationView = view.findViewById(R.id.wp_inline_ed);
    }

    /**
     * Sets up data view holder
     */
    public void setup(String titleTxt, String subtitleTxt) {
        _titleView.setText(titleTxt);
        _subtitleView.setText(subtitleTxt);
        // A null or empty subtitle collapses the view with GONE so it takes no space, rather than
        // leaving a blank line.
        if (!StringUtil.isNullOrEmpty(subtitleTxt)) {
            _subtitleView.setVisibility(View.VISIBLE);
        } else {
            _subtitleView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up data view holder icon
     */
    public void setupIcon(@DrawableRes int drawableRes) {
        // The icon is changed only when the redesign features are on and this layout has an icon
        // view; otherwise it stays as the layout defines it. A resource id of 0, which Android
        // never assigns, means no icon and hides the view.
        if (Session.hasUiRedesignFeaturesAvailable() && _icon != null) {
            if (drawableRes != 0) {
                _icon.setImageResource(drawableRes);
                _icon.setVisibility(View.VISIBLE);
            } else {
                _icon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets up data view holder data source
     */
    public void setupExternalData(String sourceName, boolean isExternal, @Nullable final List<OrganizationInfo> organizationInfos, final String healthSummaryTitle, final Context context) {
        // The label and the icon open the same popup, built from the organization list and title
        // captured here. The click handlers cast context to FragmentActivity, so the context
        // passed in must be one.
        if (isExternal) {
            // The localized template receives sourceName as its format argument, which produces
            // the from-organization label.
            _externalOrganizationName.setText(String.format(context.getString(R.string.wp_community_datasource_from), sourceName));
            _externalOrganizationName.setVisibility(View.VISIBLE);
            _externalDataIcon.setImageResource(R.drawable.wp_external_data);
            _externalDataIcon.setVisibility(View.VISIBLE);
            _externalDataIcon.setContentDescription(context.getString(R.string.wp_community_outside_organization_label));
            _externalDataIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommunityDataSourceFragment.newInstance(organizationInfos, healthSummaryTitle, true)
                            .show(((FragmentActivity) context).getSupportFragmentManager(), "OrganizationInfoPopup");
                }
            });
            _externalOrganizationName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommunityDataSourceFragment.newInstance(organizationInfos, healthSummaryTitle, true)
                            .show(((FragmentActivity) context).getSupportFragmentManager(), "OrganizationInfoPopup");
                }
            });
        } else {
            // Clearing the description keeps accessibility services from announcing an icon left
            // over from an earlier binding.
            _externalDataIcon.setContentDescription("");
            _externalOrganizationName.setVisibility(View.GONE);
            _externalDataIcon.setVisibility(View.GONE);
        }
    }

    public void setupInlineEducationView(IInlineEducationSource inlineEducationSource, PatientContext patientContext, IComponentHost componentHost, @NonNull FragmentActivity activity) {
        // Clears any listener from a previous binding first, so a recycled row without education
        // cannot still open the earlier item's content.
        _titleContainer.setOnClickListener(null);
        if (inlineEducationSource.hasEducationSource()) {
            // The view is shown and the title made clickable only when the source has education
            // and the view accepts it. A false return from setInlineEducationSource hides the view
            // as well.
            if (_inlineEducationView.setInlineEducationSource(inlineEducationSource, componentHost, patientContext, null, activity)) {
                _titleContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap anywhere in the title container is passed on to the education
                        // view's own click handling.
                        _inlineEducationView.onInlineEducationViewClick();
                    }
                });
                _inlineEducationView.setVisibility(View.VISIBLE);
            } else {
                _inlineEducationView.setVisibility(View.GONE);
            }
        } else {
            _inlineEducationView.setVisibility(View.GONE);
        }
    }
}
