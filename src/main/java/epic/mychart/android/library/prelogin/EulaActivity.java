/*
 * Builds the license agreement from a fixed sequence of string resources, shows it as styled HTML
 * in a WebView and records acceptance when the accept button is pressed. setupBasicLayout inflates
 * the layout, asks getEULAFromStrings for the text and themes the action bar and status bar.
 * getEULAFromStrings picks either HTML tags or plain newlines as separators, then calls
 * writeSectionHeader and writeParagraph in document order to append each resource between those
 * markers. Acceptance sets RESULT_OK, stores a boolean preference and finishes the activity. The
 * remaining lifecycle overrides do nothing, because all content comes from resources.
 */
package epic.mychart.android.library.prelogin;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;

import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.PreLoginMyChartActivity;
import epic.mychart.android.library.general.DefaultTheme;
import epic.mychart.android.library.utilities.Storage;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.UiUtil;

/**
 * EULA Activity
 *
 **/
public class EulaActivity extends PreLoginMyChartActivity {
    /**
     * These tag pairs are used only when getEULAFromStrings is asked for HTML; each end tag
     * carries a trailing newline, so the generated markup holds one element per line.
     */
    private static final String EULA_HEADER_BEGIN_TAG = "<h1>";
    private static final String EULA_HEADER_END_TAG = "</h1>\n";
    private static final String EULA_SECTION_HEADER_BEGIN_TAG = "<h2>";
    private static final String EULA_SECTION_HEADER_END_TAG = "</h2>\n";
    private static final String EULA_PARAGRAPH_BEGIN_TAG = "<p>";
    private static final String EULA_PARAGRAPH_END_TAG = "</p>\n";
    /**
     * This is the plain-text separator: headers and paragraphs end with it and section headers
     * also begin with it, so a paragraph's newline plus the next header's newline leaves one blank
     * line before each section.
     */
    private static final String NEWLINE = "\n";
    /**
     * The inline stylesheet goes ahead of all content; it removes the gap between each heading and
     * the paragraph below it, pushes section headings down 25px with an underline, and shrinks
     * paragraph text to 0.9em.
     */
    private static final String EULA_STYLE = "<style>\n" +
    "h1, h2 { margin-bottom:0px; }\n" +
    "h2 { margin-top:25px; text-decoration:underline; font-weight:normal; }\n" +
    "p { margin-top:0px; font-size:0.9em; }\n" +
    "h1 { font-size:1.4em; }\n" +
    "h2 { font-size:1.1em; }\n" +
    "</style>\n";

    /**
     * Instantiate the EULA Acceptance button
     */
    @Override
    protected void setupBasicLayout() {
        setContentView(R.layout.wp_eula);
        WebView eulaView = findViewById(R.id.EULA_Text);
        // Both view lookups are null-checked, so a layout that lacks either id skips that part
        // instead of crashing.
        if(eulaView != null) {
            String eulaContent = getEULAFromStrings(true);
            // The built HTML goes through the alignment wrapper and is loaded straight from the
            // string as UTF-8 text/html, with null base and history URLs.
            eulaView.loadDataWithBaseURL(null, StringUtil.wrapHtmlContentInAlignmentCss(getApplicationContext(), eulaContent), "text/html", "UTF-8", null);
        }

        View eulaAcceptButton = findViewById(R.id.EULA_Accept);
        if(eulaAcceptButton != null) {
            eulaAcceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result is set before finish() so the caller receives RESULT_OK; any code
                    // that checks acceptance must read the same preference key written here.
                    setResult(RESULT_OK);
                    Storage.setApplicationBoolean("Preference_EULAAccepted_01", true);
                    finish();
                }
            });
        }

        // The action bar tint is applied only when a bar exists, but the status bar tint is
        // applied every time.
        IPETheme theme = DefaultTheme.getTheme();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            //This will only be executed if an actionbar is present
            int barTint = theme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TINT_COLOR);
            actionBar.setBackgroundDrawable(new ColorDrawable(barTint));
        }
        int statusBarTint = theme.getBrandedColor(this, IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR);
        UiUtil.setStatusBarColor(this, statusBarTint);
    }

    /**
     * Used to fill up the EULA text box
     *
     * @return string containing EULA text
     */
    private String getEULAFromStrings(boolean useHtml) {
        StringBuilder eula = new StringBuilder();
        String headerStart = "", headerEnd = NEWLINE, sectionHeaderStart = NEWLINE, paragraphStart = "", sectionHeaderEnd = NEWLINE, paragraphEnd = NEWLINE;

        if (useHtml) {
            eula.append(EULA_STYLE);
            headerStart = EULA_HEADER_BEGIN_TAG;
            headerEnd = EULA_HEADER_END_TAG;
            sectionHeaderStart = EULA_SECTION_HEADER_BEGIN_TAG;
            sectionHeaderEnd = EULA_SECTION_HEADER_END_TAG;
            paragraphStart = EULA_PARAGRAPH_BEGIN_TAG;
            paragraphEnd = EULA_PARAGRAPH_END_TAG;
        }

        // The title uses the top-level header pair, not the section pair, so in plain text it has
        // no leading newline.
        writeSectionHeader(eula, R.string.eula_00, headerStart, headerEnd);
        writeParagraph(eula, R.string.eula_00p01, paragraphStart, paragraphEnd);
        writeParagraph(eula, R.string.eula_00p02, paragraphStart, paragraphEnd);

        writeSectionHeader(eula, R.string.eula_01, sectionHeaderStart, sectionHeaderEnd);
        writeParagraph(eula, R.string.eula_01p01, paragraphStart, paragraphEnd);
        writeParagraph(eula, R.string.eula_01p02, paragraphStart, paragraphEnd);
        writeParagraph(eula, R.string.eula_01p03, paragraphStart, paragraphEnd);
        writeParagraph(eula, R.string.eula_01p04, paragraphStart, paragraphEnd);

        writeSectionHeader(eula, R.string.eula_02, sectionHeaderStart, sectionHeaderEnd);
        writeParagraph(eula, R.string.eula_02p01, paragraphStart, paragraphEnd);
        writeParagraph(eula, R.string.eula_02p02, paragraphStart, paragraphEnd);

        writeSectionHeader(eula, R.string.eula_03, sectionHeaderStart, sectionHeaderEnd);
        writeParagraph(eula, R.string.eula_03p01, paragraphStart, paragraphEnd);
        writeParagraph(eula, R.string.eula_03p02, paragraphStart, paragraphEnd);
        writeParagraph(eula, R.string.eula_03p03, paragraphStart, paragraphEnd);

        writeSectionHeader(eula, R.string.eula_04, sectionHeaderStart, sectionHeaderEnd);
        writeParagraph(eula, R.string.eula_04p01, paragraphStart, paragraphEnd);
        writeParagraph(eula, R.string.eula_04p02, paragraphStart, paragraphEnd);
        writeParagraph(eula, R.string.eula_04p03, paragraphStart, paragraphEnd);
        writeParagraph(eula, R.string.eula_04p04, paragraphStart, paragraphEnd);
        writeParagraph(eula, R.string.eula_04p05, paragraphStart, paragraphEnd);
        writeParagraph(eula, R.string.eula_04p06, paragraphStart, paragraphEnd);

        writeSectionHeader(eula, R.string.eula_05, sectionHeaderStart, sectionHeaderEnd);
        writeParagraph(eula, R.string.eula_05p01, paragraphStart, paragraphEnd);
        writeParagraph(eula, R.string.eula_05p02, paragraphStart, paragraphEnd);

        writeSectionHeader(eula, R.string.eula_06, sectionHeaderStart, sectionHeaderEnd);
        writeParagraph(eula, R.string.eula_06p01, paragraphStart, paragraphEnd);

        writeSectionHeader(eula, R.string.eula_07, sectionHeaderStart, sectionHeaderEnd);
        writeParagraph(eula, R.string.eula_07p01, paragraphStart, paragraphEnd);
        writeParagraph(eula, R.string.eula_07p02, paragraphStart, paragraphEnd);

        writeSectionHeader(eula, R.string.eula_08, sectionHeaderStart, sectionHeaderEnd);
        writeParagraph(eula, R.string.eula_08p01, paragraphStart, paragraphEnd);
        writeParagraph(eula, R.string.eula_08p02, paragraphStart, paragraphEnd);

        writeSectionHeader(eula, R.string.eula_09, sectionHeaderStart, sectionHeaderEnd);
        writeParagraph(eula, R.string.eula_09p01, paragraphStart, paragraphEnd);

        writeSectionHeader(eula, R.string.eula_10, sectionHeaderStart, sectionHeaderEnd);
        writeParagraph(eula, R.string.eula_10p01, paragraphStart, paragraphEnd);
        writeParagraph(eula, R.string.eula_10p02, paragraphStart, paragraphEnd);

        writeSectionHeader(eula, R.string.eula_11, sectionHeaderStart, sectionHeaderEnd);
        writeParagraph(eula, R.string.eula_11p01, paragraphStart, paragraphEnd);
        writeParagraph(eula, R.string.eula_11p02, paragraphStart, paragraphEnd);

        writeSectionHeader(eula, R.string.eula_12, sectionHeaderStart, sectionHeaderEnd);
        writeParagraph(eula, R.string.eula_12p01, paragraphStart, paragraphEnd);

        writeSectionHeader(eula, R.string.eula_13, sectionHeaderStart, sectionHeaderEnd);
        writeParagraph(eula, R.string.eula_13p01, paragraphStart, paragraphEnd);

        writeSectionHeader(eula, R.string.eula_14, sectionHeaderStart, sectionHeaderEnd);
        writeParagraph(eula, R.string.eula_14p01, paragraphStart, paragraphEnd);
        return eula.toString();
    }

    /**
     * Appends the start marker, the localized resource text exactly as stored, and the end marker;
     * in HTML mode any markup inside the resource string is rendered by the WebView.
     */
    private void writeParagraph(StringBuilder eula, int eulaTextId, String paragraphStart, String paragraphEnd) {
        eula.append(paragraphStart);
        eula.append(getString(eulaTextId));
        eula.append(paragraphEnd);
    }

    /**
     * Its body is identical to writeParagraph; headers differ only in the markers that callers
     * pass in.
     */
    private void writeSectionHeader(StringBuilder eula, int eulaTextId, String headerStart, String headerEnd) {
        eula.append(headerStart);
        eula.append(getString(eulaTextId));
        eula.append(headerEnd);
    }

    /**
     * The data and state hooks below are empty or return false or null: the screen loads nothing
     * asynchronously and keeps no state to pack or restore.
     */
    @Override
    protected void doLoad() {

    }

    @Override
    protected void displayData() {

    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object container) {
        return false;
    }

    @Override
    protected void packInstanceState(Bundle outState) {

    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }
}
