/*
 * Lists the patient's insurance coverages and opens coverage details. doLoad asks InsuranceService
 * for the coverages. With exactly one coverage, it fetches that coverage's ID card, starts
 * CoverageDetailsActivity with the card HTML and finishes, so the list never appears. Otherwise
 * displayData shows an empty message or one card row per coverage, and tapping a row opens details
 * without HTML, leaving the fetch to IdCardFragment. A StorageContainer keeps the coverages and
 * card across configuration changes, and three flags answer the base class's isDataReady and
 * isDataDisplayed checks.
 */
package epic.mychart.android.library.insurance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.models.Alert;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.UiUtil;

import java.util.List;

public class InsuranceActivity extends TitledMyChartActivity {
    private List<Coverage> coverages;
    private IdCard idCard;

    private View mRoot;
    private View mContainer;
    private TextView mEmptyView;
    private LinearLayout mInsurancesView;
    private View loader;

    /**
     * isDataUnpacked marks data restored from a configuration change, areCoveragesLoaded marks a
     * finished request, and areCoveragesDisplayed marks that displayData has run.
     */
    private boolean isDataUnpacked;
    private boolean areCoveragesLoaded;
    private boolean areCoveragesDisplayed;

    private void getCoverages() {
        InsuranceService.getCoverages(new InsuranceService.IGetCoveragesListener() {

            @Override
            public void onCoveragesLoaded(CoveragesResponse response) {
                coverages = response.getCoverages();
                areCoveragesLoaded = true;

                // The count decides the path. One coverage skips the list and goes straight to its
                // card. Zero, two or more go to displayData, which shows the empty message for
                // zero.
                if (coverages.size() == 1) {
                    getIDCard();
                } else {
                    displayData();
                }
            }

            @Override
            public void onLoadFailed(CallInformation callInfo) {
                handleFailedTask(callInfo, true);
            }
        });
    }

    private void getIDCard() {
        // This is reached only when the list holds exactly one coverage, so index 0 is that
        // coverage.
        final String coverageId = coverages.get(0).getCoverageID();
        InsuranceService.getIDCard(coverageId, new InsuranceService.IGetIDCardListener() {

            @Override
            public void onIDCardLoaded(IdCard card) {
                idCard = card;
                Coverage coverage = coverages.get(0);
                // The fetched HTML travels in the intent, so the details screen shows it without a
                // second request. finish removes this activity, so going back from the details
                // screen does not return to the one-item list.
                launchCoverageDetails(coverage, idCard);
                finish();
            }

            @Override
            public void onLoadFailed(CallInformation callInfo) {
                handleFailedTask(callInfo, true);
            }
        });
    }

    @Override
    protected void doLoad() {
        getCoverages();
    }

    @Override
    protected int layoutID() {
        return R.layout.wp_ins_insurance;
    }

    @Override
    protected void packInstanceState(Bundle savedState) {}

    @Override
    protected void unpackInstanceState(Bundle savedState) {}

    @Override
    protected Object packNonConfigurationInstance() {
        StorageContainer container = new StorageContainer();
        // Coverages and card are bundled together so a configuration change can restore both
        // without refetching.
        container.coverages = coverages;
        container.idCard = idCard;
        return container;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object object) {
        if (object != null) {
            StorageContainer container = (StorageContainer) object;
            coverages = container.coverages;
            idCard = container.idCard;

            // Data counts as unpacked only if coverages were retained. A container holding null
            // coverages, as when the change came before the reply, leaves isDataUnpacked false.
            isDataUnpacked = coverages != null;
        }
        return isDataUnpacked;
    }

    @Override
    protected void setupBasicLayout() {
        setTitle(BaseFeatureType.INSURANCE_LEGACY.getName(this));
        mRoot = findViewById(R.id.wp_insuranceRoot);
        mContainer = findViewById(R.id.wp_insurance_container);
        mEmptyView = (TextView) findViewById(R.id.wp_noCoveragesView);
        mInsurancesView = (LinearLayout) findViewById(R.id.wp_coveragesList);
        loader = findViewById(R.id.wp_loading_dialog);

        // Without an organization theme, the views keep their layout backgrounds.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            int color = theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR);
            mRoot.setBackgroundColor(color);
            mContainer.setBackgroundColor(color);
            loader.setBackgroundColor(color);
        }
    }

    @Override
    protected void displayData() {
        loader.setVisibility(View.GONE);
        // The loader is hidden in both cases, and exactly one of the empty message or the list
        // container is made visible.
        if (coverages.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mContainer.setVisibility(View.VISIBLE);
            displayCoveragesList();
        }
        areCoveragesDisplayed = true;
    }

    private void displayCoveragesList() {
        LayoutInflater inflater = getLayoutInflater();
        for (final Coverage coverage : coverages) {
            // Each row is inflated with attachToRoot false and added explicitly at the end, one
            // row per coverage in list order.
            CardView coverageRow = (CardView) inflater.inflate(R.layout.wp_ins_coverage_row, mInsurancesView, false);
            TextView coverageName = (TextView) coverageRow.findViewById(R.id.wp_coverageName);
            coverageName.setText(coverage.getDisplayName());

            TextView memberId = (TextView) coverageRow.findViewById(R.id.wp_memberNumber);

            // The member ID is inserted into the localized wp_insurance_memberId format string.
            String memberIdText = String.format(getString(R.string.wp_insurance_memberId), coverage.getMemberID());
            memberId.setText(memberIdText);

            coverageRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtil.viewPop(v);
                    // Passing no card leaves the details screen's HTML extra unset, so its
                    // fragment fetches the card by coverage ID.
                    launchCoverageDetails(coverage, null);
                }
            });
            mInsurancesView.addView(coverageRow);
        }
    }

    private void launchCoverageDetails(Coverage coverage, IdCard idCard) {
        Intent intent = new Intent(this, CoverageDetailsActivity.class);
        intent.putExtra(CoverageDetailsActivity.EXTRA_COVERAGE_ID, coverage.getCoverageID());
        if (idCard != null) {
            intent.putExtra(CoverageDetailsActivity.EXTRA_COVERAGE_ID_CARD, idCard.getHtml());
        }
        startActivity(intent);
    }

    @Override
    protected boolean isDataDisplayed() {
        return areCoveragesDisplayed;
    }

    @Override
    protected boolean isDataReady() {
        // Data is ready after either a successful request or a restore that brought back
        // coverages.
        return (areCoveragesLoaded || isDataUnpacked);
    }

    public static Intent makeIntent(Context context, Alert alert) {
        // Returns null when the INSURANCEIDCARD feature is off for the alert's patient, so callers
        // must handle a null intent.
        if(!Session.isFeatureEnabled("INSURANCEIDCARD", alert.getPatientIndex())) {
            return null;
        }
        return new Intent(context, InsuranceActivity.class);
    }

    /**
     * This holder is passed out through packNonConfigurationInstance and read back in
     * unpackNonConfigurationInstance.
     */
    private class StorageContainer {
        private List<Coverage> coverages;
        private IdCard idCard;
    }
}
