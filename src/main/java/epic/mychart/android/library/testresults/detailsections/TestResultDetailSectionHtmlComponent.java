/*
 * Builds a section for a single component whose value is HTML. The header shows the component
 * name, with the units appended in a separate style when units exist, and shows the abnormal icon
 * when the component is flagged abnormal. The content is a card holding an inline web view of the
 * HTML value, followed by an optional reference-range row and an optional comments row, all
 * separated by dividers. The section is displayed only when the HTML value is non-blank.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customviews.InlineWebViewContainer;
import epic.mychart.android.library.testresults.TestComponent;
import epic.mychart.android.library.testresults.interfaces.IOnTestResultDetailEventListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemHtmlComponentRow;
import epic.mychart.android.library.testresults.views.TestResultDetailSectionHeader;

public class TestResultDetailSectionHtmlComponent extends TestResultDetailSection<TestComponent> {
    public TestResultDetailSectionHtmlComponent(TestComponent populationObject, IOnTestResultDetailEventListener listener) {
        super(populationObject, listener);
    }

    @Override
    public String getTitle(Context context) {
        return _populationObject.getName();
    }

    @Override
    protected View createContentView(Context context) {
        LinearLayout linearLayout = getLinearLayoutWithDivider(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        InlineWebViewContainer webViewContainer = new InlineWebViewContainer(context);
        // The web view container is attached to the layout before its HTML string is loaded.
        linearLayout.addView(webViewContainer, params);
        webViewContainer.loadHtmlString(_populationObject.getHtmlValue());

        // getDimension returns a pixel value as a float. Casting it to int drops the fraction, and
        // the result is used as equal padding on all four sides.
        int padding = (int)context.getResources().getDimension(R.dimen.wp_general_margin);
        webViewContainer.setPadding(padding, padding, padding, padding);

        String rangeText = _populationObject.getDisplayRange();
        // The range row is added only when the display range has visible text.
        if (!StringUtils.isNullOrWhiteSpace(rangeText)) {
            TestResultDetailItemHtmlComponentRow rangeRow = new TestResultDetailItemHtmlComponentRow(context);
            rangeRow.populate(context.getString(R.string.wp_testdetail_rangeheader), rangeText);
            linearLayout.addView(rangeRow, params);
        }

        String comments = null;
        boolean isHtml = false;
        // HTML comments take priority. Plain comments are used only when the HTML comments are
        // blank, and in that case isHtml stays false.
        if (!StringUtils.isNullOrWhiteSpace(_populationObject.getHtmlComponentComments())) {
            comments = _populationObject.getHtmlComponentComments();
            isHtml = true;
        } else if (!StringUtils.isNullOrWhiteSpace(_populationObject.getComponentComments())) {
            comments = _populationObject.getComponentComments();
        }

        // When both kinds of comments are blank, no comments row is added.
        if (comments != null) {
            TestResultDetailItemHtmlComponentRow commentRow = new TestResultDetailItemHtmlComponentRow(context);
            commentRow.populate(context.getString(R.string.wp_testdetail_commentsheader), comments, isHtml);
            linearLayout.addView(commentRow, params);
        }

        CardView cardView = new CardView(context);
        cardView.setRadius(0);
        cardView.setUseCompatPadding(true);
        cardView.setPreventCornerOverlap(true);
        cardView.addView(linearLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        return cardView;
    }

    /**
     * Overrides the base header so the units can be styled separately from the title.
     */
    @Override
    public TestResultDetailSectionHeader createSectionHeader(Context context) {
        TestResultDetailSectionHeader sectionHeaderView = new TestResultDetailSectionHeader(context, getListener());
        String title = getTitle(context);
        String units = _populationObject.getUnit();
        if (StringUtils.isNullOrWhiteSpace(units)) {
            // Without units, the header gets the plain title, just as the base class would give
            // it.
            sectionHeaderView.populate(title, shouldShowAbnormalIcon());
        } else {
            // assign color to title only
            String titleText = title + " " + units;
            SpannableStringBuilder titleBuilder = new SpannableStringBuilder(titleText);
            TextAppearanceSpan titleSpan = new TextAppearanceSpan(context, R.style.WP_Text_Callout_Header);
            TextAppearanceSpan unitSpan = new TextAppearanceSpan(context, R.style.WP_Text_Subhead_Secondary);
            // The header colour comes from the theme of the current organization.
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextProvider.getThemeForCurrentOrganization().getBrandedColor(context, IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            // Using SPAN_EXCLUSIVE_EXCLUSIVE means text inserted at either edge of a span does not
            // pick up that span's style.
            titleBuilder.setSpan(titleSpan, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleBuilder.setSpan(foregroundColorSpan, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleBuilder.setSpan(unitSpan, title.length(), titleText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sectionHeaderView.populate(titleBuilder, shouldShowAbnormalIcon());
        }

        return sectionHeaderView;
    }

    @Override
    public boolean needsSectionHeader() {
        return true;
    }

    @Override
    public boolean shouldDisplaySection() {
        return !StringUtils.isNullOrWhiteSpace(_populationObject.getHtmlValue());
    }

    @Override
    public boolean shouldShowAbnormalIcon() {
        // The abnormal icon follows the component's own abnormal flag, overriding the base class
        // default of false.
        return _populationObject.isAbnormal();
    }

    /**
     * Returns the raw unit string, which can be null or blank. createSectionHeader checks for
     * those cases before appending it.
     */
    public String getUnits() {
        return _populationObject.getUnit();
    }
}
