package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.interfaces.IOnTestResultDetailEventListener;

import java.lang.ref.WeakReference;

/**
 * A container to hold a header with the title of a test result section, and a visibility indicator for the abnormal marker
 */
public class TestResultDetailSectionHeader extends LinearLayout {

    private ImageView _abnormalIcon;
    private TextView _sectionName;
    /**
     * A weak reference, so the header does not keep the listener alive. It is null when built from
     * XML until setListener is called.
     */
    private WeakReference<IOnTestResultDetailEventListener> _listener;


    public TestResultDetailSectionHeader(Context context, IOnTestResultDetailEventListener listener) {
        super(context);
        if (listener != null) {
            _listener = new WeakReference<>(listener);
        }
        commonInit();
    }

    public TestResultDetailSectionHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    /**
     * Initializes the basic view components.
     */
    private void commonInit() {
        View view = inflate(getContext(), getLayoutId(), this);
        _abnormalIcon = view.findViewById(R.id.wp_testdetail_abnormal_icon);
        _sectionName = view.findViewById(R.id.wp_testdetail_section_name);

        // The whole header is tappable. It passes itself so the listener can tell which section
        // was tapped.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IOnTestResultDetailEventListener listener = _listener != null ? _listener.get() : null;
                if (listener != null) {
                    listener.onSectionHeaderTapped(TestResultDetailSectionHeader.this);
                }
            }
        });
    }

    /**
     * Sets listener to work when the view is clicked
     *
     * @param listener listener to be set
     */
    public void setListener(IOnTestResultDetailEventListener listener) {
        _listener = new WeakReference<>(listener);
    }

    /**
     * Sets up the section header with a header for the section name, and the abnormal visibility
     *
     * @param sectionName The name of the section
     * @param isAbnormal  A boolean value that indicates whether or not there is an abnormal result
     */
    public void populate(CharSequence sectionName, boolean isAbnormal) {
        // The icon is only ever hidden here, never shown again. Reusing a header for an abnormal
        // section after a normal one keeps the icon hidden.
        if (!isAbnormal) {
            _abnormalIcon.setVisibility(View.GONE);
        }
        // The text appearance must come before the theme color, because the style also sets a
        // color and would overwrite the branded one.
        _sectionName.setTextAppearance(getContext(), R.style.WP_Text_Callout_Header);

        // Brand the view with the current org theme if available
        IPETheme currentTheme = ContextProvider.getThemeForCurrentOrganization();
        if (currentTheme != null) {
            _sectionName.setTextColor(currentTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }

        _sectionName.setText(sectionName);
    }

    /**
     * Sets up the section header with a spannable string builder for the section name, and the abnormal visibility
     *
     * @param sectionName The name of the section
     * @param isAbnormal  A boolean value that indicates whether or not there is an abnormal result
     */
    public void populate(SpannableStringBuilder sectionName, boolean isAbnormal) {
        // Unlike the CharSequence overload, this one applies no text style or theme color; the
        // spans carry any styling.
        if (!isAbnormal) {
            _abnormalIcon.setVisibility(View.GONE);
        }
        // Stored as spannable text so the spans can still be changed after it is set.
        _sectionName.setText(sectionName, TextView.BufferType.SPANNABLE);
    }

    /**
     * Sets up the section header with the currentSectionHeader
     *
     * @param currentSectionHeader populate the data with this header
     */
    public void populate(TestResultDetailSectionHeader currentSectionHeader) {
        // Copies only the icon visibility and the name text from the other header; text style and
        // color are not copied.
        _abnormalIcon.setVisibility(currentSectionHeader.getAbnormalVisibility());
        _sectionName.setText(currentSectionHeader.getSectionName());
    }

    /**
     * Sets max number of lines to be shown
     *
     * @param maxLines max number of lines
     */
    public void setMaxLines(int maxLines) {
        _sectionName.setMaxLines(maxLines);
    }

    /**
     * Resource Id for item to be used in row
     *
     * @return LayoutId
     */
    private int getLayoutId() {
        return R.layout.wp_tes_test_detail_section_header;
    }

    /**
     * @return The section name
     */
    public CharSequence getSectionName() { return _sectionName.getText(); }

    /**
     * @return The visibility of the abnormal icon
     */
    public int getAbnormalVisibility() { return _abnormalIcon.getVisibility(); }
}
