/*
 * A tappable header row that shows a section title, optional units text and an abnormal icon, and
 * reports taps to a listener. Both constructors run commonInit, which inflates the layout into
 * this view, caches its three child views, applies the organization's branded header text color
 * when a theme exists, and routes clicks to sectionClicked. populate fills the row and can be
 * called again to refresh it. setListener supplies the tap target, which is held weakly.
 */
package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.interfaces.IOnTestResultDetailEventListener;

import java.lang.ref.WeakReference;

public class TestResultDetailSectionStickyHeader extends LinearLayout {

    /**
     * Held through a WeakReference so this view does not keep the listener alive; once the
     * listener is collected, taps are ignored.
     */
    private WeakReference<IOnTestResultDetailEventListener> _listener;
    private TextView _sectionName;
    private TextView _sectionUnits;
    private ImageView _abnormalIcon;

    public TestResultDetailSectionStickyHeader(Context context) {
        super(context);
        commonInit();
    }

    public TestResultDetailSectionStickyHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    private int getLayoutId() {
        return R.layout.wp_tes_test_detail_section_sticky_header;
    }

    private void commonInit() {
        // Passing this as the root attaches the inflated children to the header, so the
        // findViewById calls below search the header's own children.
        View v = inflate(getContext(), getLayoutId(), this);

        _abnormalIcon = v.findViewById(R.id.wp_testdetail_abnormal_icon);
        _sectionName = v.findViewById(R.id.wp_testdetail_section_name);
        _sectionUnits = v.findViewById(R.id.wp_testdetail_section_units);

        // With no theme, the title keeps the color set in the layout.
        IPETheme orgTheme = ContextProvider.getThemeForCurrentOrganization();
        if (orgTheme != null) {
            _sectionName.setTextColor(orgTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }

        //click response
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sectionClicked();
            }
        });
    }

    public void populate(String sectionTitle, boolean showAbnormal) {
        // Passes null units, which the three-argument form treats as blank, so the units view is
        // hidden.
        populate(sectionTitle, null, showAbnormal);
    }

    public void populate(String sectionTitle, String sectionUnits, boolean showAbnormal) {
        if (!showAbnormal) {
            _abnormalIcon.setVisibility(View.GONE);
        } else {
            _abnormalIcon.setVisibility(View.VISIBLE);
        }

        _sectionName.setText(sectionTitle);

        // Units that are null, empty or whitespace only, such as " ", hide the view with GONE,
        // which also frees its layout space.
        if (!StringUtils.isNullOrWhiteSpace(sectionUnits)) {
            _sectionUnits.setText(sectionUnits);
            _sectionUnits.setVisibility(View.VISIBLE);
        }
        else {
            _sectionUnits.setVisibility(View.GONE);
        }
    }

    //Set how to respond to user interaction
    public void setListener(IOnTestResultDetailEventListener listener) {
        _listener = new WeakReference<>(listener);
    }

    private void sectionClicked() {
        // _listener stays null until setListener is called, and get() returns null after the
        // listener has been collected.
        if (_listener != null) {
            IOnTestResultDetailEventListener listener = _listener.get();
            if (listener != null) {
                listener.onSectionHeaderTapped(this);
            }
        }
    }
}
