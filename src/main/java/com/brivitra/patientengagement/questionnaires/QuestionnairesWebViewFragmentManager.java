/*
 * Drives the questionnaire web view through its lifecycle, and an optional encounter context
 * stored in the manager's arguments decides whether encounter-specific work runs. On view creation
 * the encounter is read back and a tutorial is loaded from a raw JSON resource. On resume the
 * activity title is fetched asynchronously and the tutorial is registered; on pause it is
 * unregistered. When a page finishes loading, patient alerts are invalidated, and with an
 * encounter the questionnaire feature badge is cleared too. setEncounterContext must be called
 * before the view is created for the tutorial to load.
 */
package com.brivitra.patientengagement.questionnaires;

import android.content.Context;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialController;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialUIModel;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

public class QuestionnairesWebViewFragmentManager extends MyChartWebViewFragmentManager {
    private static final String KEY_ENCOUNTER_CONTEXT =
            "QuestionnairesWebViewFragmentManager.KEY_ENCOUNTER_CONTEXT";

    /**
     * Cached copy of the encounter from the arguments; it stays null for patient-level
     * questionnaires.
     */
    private EncounterContext _encounterContext;

    /**
     * This is loaded only when an encounter is present, so otherwise it stays null.
     */
    private PETutorialUIModel _tutorialUIModel;

    public void setEncounterContext(EncounterContext encounterContext) {
        // Written to the arguments rather than the field; onCreateView, onResume and
        // onPageFinished read it back from there.
        getArgs().putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
    }

    @Override
    public void onCreateView(final MyChartWebViewFragment fragment) {
        super.onCreateView(fragment);
        // The tutorial is tied to this encounter, so it is loaded only when the key is present and
        // its value is non-null.
        if (getArgs().containsKey(KEY_ENCOUNTER_CONTEXT) && getArgs()
                .getParcelable(KEY_ENCOUNTER_CONTEXT) != null) {
            _encounterContext = getArgs().getParcelable(KEY_ENCOUNTER_CONTEXT);
            _tutorialUIModel = PETutorialController.loadTutorialFromJsonRes(fragment.getContext(), R.raw.questionnaires_tutorial, _encounterContext);
        }
    }

    @Override
    public void onResume(final MyChartWebViewFragment fragment) {
        super.onResume(fragment);
        Context context = fragment.getContext();
        // If onCreateView did not set the field, it is read from the arguments here.
        if (_encounterContext == null) {
            _encounterContext = getArgs().getParcelable(KEY_ENCOUNTER_CONTEXT);
        }

        // Without a context, neither the title request nor the tutorial registration runs.
        if (context == null) {
            return;
        }

        if (_encounterContext != null) {
            IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                    .get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);

            if (myChartNowComponentAPI != null) {
                // The title arrives asynchronously; a null or blank result leaves the current
                // title in place.
                myChartNowComponentAPI.getTitleForMyChartNowActivity(context, _encounterContext,
                        QuestionnairesComponentAPI.QUESTIONNAIRES_FEATURE_NAME, new OnWebServiceCompleteListener<String>() {

                            @Override
                            public void onWebServiceComplete(String result) {
                                if (!StringUtils.isNullOrWhiteSpace(result)) {
                                    fragment.setActivityTitle(result);
                                }
                            }
                        });
            }
            // Registered on every resume with an encounter, paired with the unregister in onPause.
            PETutorialController.registerTutorial(_tutorialUIModel, fragment);
        }
    }

    @Override
    public void onPause(MyChartWebViewFragment fragment) {
        super.onPause(fragment);
        PETutorialController.unregisterTutorial(_tutorialUIModel);
    }


    @Override
    public void onPageFinished(MyChartWebViewFragment fragment) {
        super.onPageFinished(fragment);
        Context context = fragment.getContext();
        // Read fresh from the arguments instead of from the cached field.
        EncounterContext encounterContext = getArgs().getParcelable(KEY_ENCOUNTER_CONTEXT);

        if (context == null) {
            return;
        }

        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                        .get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefComponentAPI != null) {
            // This runs for every finished page, with or without an encounter.
            myChartRefComponentAPI.invalidateAlertsForPatient(context);
        }

        if (encounterContext != null) {

            IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                    .get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);

            if (myChartNowComponentAPI != null) {
                // Uses the same feature name as the title request in onResume.
                myChartNowComponentAPI.invalidateFeatureBadge(context, encounterContext, QuestionnairesComponentAPI.QUESTIONNAIRES_FEATURE_NAME);
            }
        }
    }

    @Override
    public boolean allowLaunchOutsideApp() {
        return false;
    }
}
