package epic.mychart.android.library.googlefit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;

import java.util.HashMap;

/**
 * Hosts {@link GoogleFitLinksFragment}, where the patient connects Google Fit, picks the rows to
 * sync and manages other linked devices. The fragment sets this activity's result.
 */
public class GoogleFitLinksActivity extends TitledMyChartActivity {

    private static final String EXTRA_GOOGLE_FIT_INFO = "epic.mychart.android.library.googlefit.GoogleFitLinksActivity#EXTRA_GOOGLE_FIT_INFO";
    private static final String EXTRA_ROW_NAMES = "epic.mychart.android.library.googlefit.GoogleFitLinksActivity#EXTRA_ROW_NAMES";
    private static final String EXTRA_DECIMALS = "epic.mychart.android.library.googlefit.GoogleFitLinksActivity#EXTRA_DECIMALS";
    private static final String EXTRA_UNITS = "epic.mychart.android.library.googlefit.GoogleFitLinksActivity#EXTRA_UNITS";
    private static final String EXTRA_TRY_SIGN_IN = "epic.mychart.android.library.googlefit.GoogleFitLinksActivity#EXTRA_TRY_SIGN_IN";

    private GoogleFitLinksFragment _fragment;

    /**
     * @param googleFitInfo The patient's Google Fit settings and linked devices
     * @param rowNames      Row name by flowsheet data type
     * @param decimals      Decimal places by flowsheet data type
     * @param units         Unit by flowsheet data type
     * @param trySignIn     Whether to start the Google sign-in right away
     */
    public static Intent makeIntent(Context context, GoogleFitInfo googleFitInfo, HashMap<Integer, String> rowNames,
                                    HashMap<Integer, Integer> decimals, HashMap<Integer, String> units, boolean trySignIn) {
        Intent intent = new Intent(context, GoogleFitLinksActivity.class);
        intent.putExtra(EXTRA_GOOGLE_FIT_INFO, googleFitInfo);
        intent.putExtra(EXTRA_ROW_NAMES, rowNames);
        intent.putExtra(EXTRA_DECIMALS, decimals);
        intent.putExtra(EXTRA_UNITS, units);
        intent.putExtra(EXTRA_TRY_SIGN_IN, trySignIn);
        return intent;
    }

    @Override
    protected int layoutID() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void setupBasicLayout() {
        setTitle(R.string.wp_google_fit_name);

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment existing = fragmentManager.findFragmentById(R.id.wp_general_fragment_container);
        if (existing instanceof GoogleFitLinksFragment) {
            _fragment = (GoogleFitLinksFragment) existing;
            return;
        }

        Intent intent = getIntent();
        _fragment = GoogleFitLinksFragment.newInstance(
                (GoogleFitInfo) intent.getParcelableExtra(EXTRA_GOOGLE_FIT_INFO),
                (HashMap<Integer, String>) intent.getSerializableExtra(EXTRA_ROW_NAMES),
                (HashMap<Integer, Integer>) intent.getSerializableExtra(EXTRA_DECIMALS),
                (HashMap<Integer, String>) intent.getSerializableExtra(EXTRA_UNITS),
                intent.getBooleanExtra(EXTRA_TRY_SIGN_IN, false));
        fragmentManager.beginTransaction().add(R.id.wp_general_fragment_container, _fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // A new link is synced once before leaving, so the flowsheets show its readings.
        if (_fragment != null && _fragment.isAdded() && _fragment.shouldForceSync()) {
            _fragment.doManualSync(true);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected boolean isDataReady() {
        return false;
    }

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
    protected void unpackInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected void packInstanceState(Bundle outState) {
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object data) {
        return false;
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }
}
