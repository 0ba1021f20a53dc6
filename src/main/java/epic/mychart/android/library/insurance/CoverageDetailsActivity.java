/*
 * Shows one coverage's ID card in a single-page ViewPager. The coverage ID arrives as an intent
 * extra in doLoad, and so does the card HTML when the caller already fetched it. displayData hands
 * both to CoverageDetailsAdapter, whose IdCardFragment fetches the card itself when the HTML is
 * null. The ID is kept in saved instance state, while the HTML is carried across configuration
 * changes only as the non-configuration instance.
 */
package epic.mychart.android.library.insurance;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;

public class CoverageDetailsActivity extends TitledMyChartActivity {

    public static final String EXTRA_COVERAGE_ID = "epic.mychart.android.library.insurance.EXTRA_COVERAGE_ID";
    public static final String EXTRA_COVERAGE_ID_CARD = "epic.mychart.android.library.insurance.EXTRA_COVERAGE_ID_CARD";

    /**
     * These bundle keys are shared with IdCardFragment, which stores its arguments under them.
     */
    protected static final String COVERAGE_ID_BUNDLE_KEY = "coverageId";
    protected static final String COVERAGE_ID_CARD_HTML_BUNDLE_KEY = "htmlContent";

    private String coverageId;
    private String idCardHTML;
    private boolean pagerReady;

    @Override
    protected int layoutID() {
        return R.layout.wp_ins_coverage_details;
    }

    @Override
    protected void doLoad() {
        Intent incomingIntent = getIntent();
        this.coverageId = incomingIntent.getStringExtra(EXTRA_COVERAGE_ID);
        this.idCardHTML = incomingIntent.getStringExtra(EXTRA_COVERAGE_ID_CARD);

        displayData();
    }

    @Override
    protected void packInstanceState(Bundle savedState) {
        // Only the ID goes into the bundle. When idCardHTML is null, the fragment built by
        // displayData requests the card by this ID.
        savedState.putString(COVERAGE_ID_BUNDLE_KEY, coverageId);
    }

    @Override
    protected void unpackInstanceState(Bundle savedState) {
        coverageId = savedState.getString(COVERAGE_ID_BUNDLE_KEY);
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return this.idCardHTML;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object object) {
        // Returns true only when a retained HTML string was handed back. A null object leaves
        // idCardHTML unchanged.
        boolean isDataUnpacked = false;
        if (object != null) {
            idCardHTML = (String) object;
            isDataUnpacked = true;
        }

        return isDataUnpacked;
    }

    @Override
    protected void setupBasicLayout() {
        setTitle(BaseFeatureType.INSURANCE_LEGACY.getName(this));
    }

    @Override
    protected void displayData() {
        CoverageDetailsAdapter adapter = new CoverageDetailsAdapter(getSupportFragmentManager(), coverageId, idCardHTML);
        final ViewPager pager = (ViewPager) this.findViewById(R.id.wp_coverageDetailsPager);
        pager.setAdapter(adapter);
        pagerReady = true;
    }

    @Override
    protected boolean isDataDisplayed() {
        return pagerReady;
    }

    @Override
    protected boolean isDataReady() {
        // Readiness depends on the ID alone, because a null idCardHTML is a valid state that makes
        // the fragment load the card.
        return (coverageId != null);
    }
}
