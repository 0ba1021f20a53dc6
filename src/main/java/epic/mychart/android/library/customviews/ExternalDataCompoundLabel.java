package epic.mychart.android.library.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CommunityUtil;

/**
 * A composite view ({@link LinearLayout} and {@link ImageView}) that displays data
 * optionally tagged with an organization logo indicating the data source.
 */
public class ExternalDataCompoundLabel extends LinearLayout {

    private ImageView _externalDataIcon;
    private TextView _dataLabel;

    public ExternalDataCompoundLabel(Context context) {
        super(context);
        commonInit();
    }

    public ExternalDataCompoundLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public ExternalDataCompoundLabel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        commonInit();
    }

    private void commonInit() {
        // Inflating with this view as root attaches the layout's children to this LinearLayout.
        // The lookups must run before setText and setShowExternalIcon, which use the found views.
        View rootView = inflate(getContext(), R.layout.wp_external_data_compound_label, this);
        _externalDataIcon = (ImageView) rootView.findViewById(R.id.wp_external_data_icon);
        _dataLabel = (TextView) rootView.findViewById(R.id.wp_data_label);
        // The label starts empty with text appearance 0, and the icon starts hidden.
        setText(null, 0);
        setShowExternalIcon(false);
    }

    /**
     * Sets the given string as the text to be displayed by this view.
     * @param label The desired text, or null to clear the text of this View
     */
    public void setText(String label, int textAppearanceResId) {
        _dataLabel.setText(label);
        // The single-argument setTextAppearance exists only from API 23. Older versions need the
        // Context overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            _dataLabel.setTextAppearance(textAppearanceResId);
        } else {
            _dataLabel.setTextAppearance(getContext(), textAppearanceResId);
        }
    }

    /**
     * Sets the icon based on an {@link OrganizationInfo} source.
     * @param orgInfo The organization info to use the logo icon of.
     */
    public void setIcon(OrganizationInfo orgInfo) {
        // This does not change visibility. The logo shows only after setShowExternalIcon(true).
        CommunityUtil.displayOrganizationLogo(getContext(), orgInfo,_externalDataIcon);
    }

    /**
     * Sets whether the external icon should be visible.
     * @param show True to show the icon, false to hide it.
     */
    public void setShowExternalIcon(boolean show) {
        // GONE rather than INVISIBLE, so a hidden icon takes no space in the row.
        _externalDataIcon.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Sets the size of the image based on a resource dimension.
     * @param dimensionResId The dimension px size xml reference.
     */
    public void setImageSizeResource(int dimensionResId) {
        Resources resources = getContext().getResources();
        // getDimension returns pixels as a float, which is rounded. For example, 23.5 becomes 24.
        int px = Math.round(resources.getDimension(dimensionResId));
        // Edits the icon's existing layout params in place. Width and height are set equal.
        _externalDataIcon.getLayoutParams().height = px;
        _externalDataIcon.getLayoutParams().width = px;
    }

}
