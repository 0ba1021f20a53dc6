/*
 * Hosts a BillingStatementPdfFragment for one Statement taken from the launching intent, and tells
 * the server the statement was viewed once the fragment reports it. makeIntent packs the
 * statement, onCreateInitialize reads it back, and setupBasicLayout adds the fragment to the
 * frame. The activity loads no data of its own. When the server confirms the update, it sets
 * RESULT_CODE_DOCUMENT_VIEW_SUCCESS as its result for the caller.
 */
package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;

/**
 * Activity that displays a billing statement PDF
 */

public class BillingStatementPdfActivity extends TitledMyChartActivity
        implements BillingStatementPdfFragment.PdfViewListener {
    /**
     * Set as the result only after the server confirms the viewed status; a failed update leaves
     * the result untouched.
     */
    public static final int RESULT_CODE_DOCUMENT_VIEW_SUCCESS = 1;

    private Statement _billingStatement;

    private BillingService.IOnStatementStatusUpdateListener _callback = new BillingService.IOnStatementStatusUpdateListener() {

        @Override public void onStatementViewedStatusUpdated() {
            setResult(RESULT_CODE_DOCUMENT_VIEW_SUCCESS);
        }

        @Override public void onStatementViewedStatusUpdateFailed() {}
    };


    /**
     * The same key both stores and reads the statement, so makeIntent and onCreateInitialize must
     * keep using it together.
     */
    protected static final String EXTRAS_BILLING_STATEMENT = "epic.mychart.android.library.customactivities.WPPdfDisplayActivity#billingStatement";

    public static Intent makeIntent(Context context, Statement statement) {
        Intent intent = new Intent(context, BillingStatementPdfActivity.class);
        // A null statement adds no extra, so _billingStatement stays null and is passed as null to
        // the fragment and to the update call.
        if (statement != null)
            intent.putExtra(EXTRAS_BILLING_STATEMENT, statement);
        return intent;
    }

    @Override
    protected void onCreateInitialize(Bundle savedInstanceState) {
        super.onCreateInitialize(savedInstanceState);
        if (getIntent() != null) {
            _billingStatement = getIntent().getParcelableExtra(EXTRAS_BILLING_STATEMENT);
        }
    }

    @Override
    protected int layoutID() {
        return R.layout.wp_activity_frame;
    }

    @Override
    protected void setupBasicLayout() {
        // Prevents a second fragment from being added if the layout is set up again on the same
        // instance.
        if (_statementFrag == null) {
            _statementFrag = BillingStatementPdfFragment.getNewInstance(_billingStatement);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.wp_frame, _statementFrag);
            fragmentTransaction.commit();
        }
    }

    @Override protected boolean isDataDisplayed() {
        // We don't need to handle this functionality
        return false;
    }

    @Override protected void displayData() {
        // We don't need to fill data into the views
    }

    @Override
    protected boolean isDataReady() {
        // Always false, because the activity holds no data of its own to report as ready.
        return false;
    }

    @Override
    protected void doLoad() {

    }

    BillingStatementPdfFragment _statementFrag;

    @Override
    protected void packInstanceState(Bundle outState) {

    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object data) {
        return false;
    }

    /**
     * Invoked through PdfViewListener, and each call sends one viewed-status update request.
     */
    @Override
    public void OnViewedSuccessful() {
        updateStatementViewedStatus();
    }

    private void updateStatementViewedStatus() {
        BillingService.updateStatementViewedStatus(_billingStatement, _callback);
    }

}
