/*
 * Loads immunizations and, when the server supports them, screenings in two separate requests. The
 * combined list is shown only after both have succeeded, or after immunizations succeed when
 * screenings are not needed. Each callback sets its flag and calls
 * displayImmunizationsFragmentDataIfReady, so whichever finishes second triggers the display. The
 * combined list goes to the base fragment through setData and setType before displayData.
 */
package epic.mychart.android.library.healthsummary;

import android.view.View;

import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.UiUtil;
import epic.mychart.android.library.webapp.WebPageService;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to house information about a user's immunizations
 */
public class ImmunizationsFragment extends HealthSummaryFragment<ImmunizationListElement> {
    public static final int REQUEST_CODE_MO_SCREENINGS_WORKFLOW = 1;

    private boolean _isScreeningsSuccessfulOrUnnecessary = false;
    private boolean _isImmunizationsSuccessfulOrUnnecessary = false;
    private List<Screening> _screeningList;
    private List<Immunization> _immunizationList;

    @Override
    void loadData() {
        // The flags are reset before each request, so a reload waits for fresh results.
        _isScreeningsSuccessfulOrUnnecessary = false;
        // Screenings are requested only when both the mobile-optimized feature and the SCREENINGS
        // feature are available. Otherwise they count as done without a request.
        if(WebPageService.isMobileOptimizedFeatureAvailable(Session.isNPP())
                && Session.isFeatureAvailable2019(AuthenticateResponse.Available2019Features.SCREENINGS)) {
            HealthSummaryService.loadScreenings(new HealthSummaryService.IOnLoadScreenings() {
                @Override
                public void onSuccess(List<Screening> screeningList) {
                    _isScreeningsSuccessfulOrUnnecessary = true;
                    setScreeningData(screeningList);
                    displayImmunizationsFragmentDataIfReady();
                }

                // On failure the flag stays false, so this load does not show the list. A server
                // error is shown instead, and only while the fragment still has a view.
                @Override public void onFailure(WebServiceFailedException wex) {
                    View v = getView();
                    if (v != null) {
                        UiUtil.showServerError(v);
                    }
                }
            });
        } else {
            _isScreeningsSuccessfulOrUnnecessary = true;
        }

        _isImmunizationsSuccessfulOrUnnecessary = false;
        HealthSummaryService.loadImmunizations(new HealthSummaryService.IOnLoadImmunizations() {
            @Override
            public void onLoaded(List<Immunization> immunizationList) {
                _isImmunizationsSuccessfulOrUnnecessary = true;
                setImmunizationData(immunizationList);
                displayImmunizationsFragmentDataIfReady();
            }

            @Override
            public void onNotLoaded(CallInformation callInformation) {
                View v = getView();
                if(v != null) {
                    UiUtil.showServerError(v);
                }
            }
        });
    }

    @Override
    HealthSummaryListAdapter<ImmunizationListElement> makeAdapter() {
        return new ImmunizationListAdapter(getContext(), getData());
    }

    @Override
    int emptyListStringResId() {
        return R.string.wp_immunizations_empty;
    }

    final List<Screening> getScreeningData() {
        return _screeningList;
    }

    final void setScreeningData(List<Screening> screeningData) {
        _screeningList = screeningData;
    }

    final List<Immunization> getImmunizationData() {
        return _immunizationList;
    }

    final void setImmunizationData(List<Immunization> immunizationData) {
        _immunizationList = immunizationData;
    }

    /**
     * A null immunization list counts as empty. The notice therefore appears when screenings
     * loaded with content and immunizations returned null or nothing.
     */
    private boolean screeningsButNoImmunizations() {
        return getScreeningData() != null && getScreeningData().size() != 0
                && (getImmunizationData() == null || getImmunizationData().size() == 0);
    }

    /**
     * Builds the list with screenings first, then immunizations, then the notice when screenings
     * exist but immunizations do not. Two screenings and no immunizations give S1, S2, notice; no
     * screenings and no immunizations give an empty list.
     */
    private void displayImmunizationsFragmentDataIfReady() {
        if (_isImmunizationsSuccessfulOrUnnecessary && _isScreeningsSuccessfulOrUnnecessary) {
            List<ImmunizationListElement> listElements = new ArrayList<>();

            if (getScreeningData() != null) {
                listElements.addAll(getScreeningData());
            }

            if (getImmunizationData() != null) {
                listElements.addAll(getImmunizationData());
            }

            if (screeningsButNoImmunizations()) {
                listElements.add(new NoImmunizationsNotice());
            }

            setData(listElements);
            setType(ImmunizationListElement.class);
            super.displayData();
        }
    }
}
