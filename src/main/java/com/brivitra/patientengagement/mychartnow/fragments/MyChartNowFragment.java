/*
 * Shows a patient's current-encounter screen. It builds its content from a NowInfo loaded through
 * the MyChartNow component API for the patient context stored in its arguments. The header child
 * is added in onCreate, and the load starts in onViewCreated. A successful load registers the
 * encounter with ContextProvider and sorts its features into widgets, button-plus features and
 * list features. It then rebuilds the child fragments and may show a welcome popup, whose
 * dismissal is kept in shared preferences per context ID and encounter. As an IComponentHost it
 * forwards navigation and error handling to the nearest parent fragment or activity that is itself
 * a host.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.mychartnow.MyChartNowComponentAPI;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.activities.MyChartNowWelcomePopupActivity;
import com.brivitra.patientengagement.mychartnow.models.Feature;
import com.brivitra.patientengagement.mychartnow.models.NowContextID;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

import java.util.ArrayList;
import java.util.Collections;

public class MyChartNowFragment extends Fragment implements IComponentHost {
    /**
     * Bundle key under which getInstance stores the patient context and getPatientContext reads it
     * back.
     */
    static final String KEY_PATIENT_CONTEXT = "MyChartNowFragment.KEY_PATIENT_CONTEXT";

    /**
     * Puts the patient context into the fragment arguments, which the framework keeps when it
     * recreates the fragment.
     */
    public static Fragment getInstance(@NonNull PatientContext patientContext) {
        Fragment fragment = new MyChartNowFragment();

        Bundle parms = new Bundle();
        parms.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        fragment.setArguments(parms);
        return fragment;
    }

    /**
     * Returns null when there are no arguments or the key is absent, for example when the fragment
     * was built through the no-argument constructor rather than getInstance.
     */
    PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            return getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }

        return null;
    }

    /**
     * Request code that onActivityResult matches to recognise the result of the welcome popup.
     */
    private static final int WELCOME_POPUP_REQUEST = 1;
    /**
     * Prefix of the per-context, per-encounter dismissal keys; a unique identifier "A" and
     * encounter identifier "7" give a key ending in "A_7".
     */
    private static final String WELCOME_MESSAGE_DISMISSED_PREFS_PREFIX = "com.brivitra.patientengagement.mychartnow.welcomeMessageDismissed_";
    /**
     * Saved-state key for _isShowingWelcomeMessage, written in onSaveInstanceState and read in
     * onViewCreated.
     */
    private static final String KEY_IS_SHOWING_WELCOME_MESSAGE = ".mychartnow.fragments.MyChartNowFragment._isShowingWelcomeMessage";

    /**
     * Header child created in addHeaderFragment; onNowInfoLoaded passes it the button-plus
     * features.
     */
    private MyChartNowHeaderFragment _headerFragment;
    /**
     * True while the welcome popup is up, so a reload cannot open a second one; cleared when the
     * popup's result arrives.
     */
    private boolean _isShowingWelcomeMessage;
    /**
     * Most recent successful load, null until then; read by the welcome popup checks and by the
     * list header text.
     */
    private NowInfo _nowInfo;

    //Views
    private View _loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs again on recreation, and replace swaps out whatever header is already in
        // the holder, so the container keeps a single header and _headerFragment refers to the
        // newly added one.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        addHeaderFragment(transaction);
        transaction.commit();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_mychart_now_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Restoring the flag stops a popup that was already open before recreation from being
        // opened again by the next load.
        if (savedInstanceState != null) {
            _isShowingWelcomeMessage = savedInstanceState.getBoolean(KEY_IS_SHOWING_WELCOME_MESSAGE);
        }
        PatientContext patientContext = getPatientContext();
        // The branded background is applied only when an organization is known; otherwise the
        // layout's own background stays.
        if (patientContext != null && patientContext.getOrganization() != null) {
            view.setBackgroundColor(patientContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        MyChartNowComponentAPI myChartNowComponentAPI = getMyChartNowComponentAPI();

        // The loading view stays visible until onNowInfoLoaded or handleWebServiceError hides it.
        _loadingView = view.findViewById(R.id.mychart_now_loading_view);
        _loadingView.setVisibility(View.VISIBLE);

        myChartNowComponentAPI.getMyChartNowContext(patientContext, new OnWebServiceCompleteListener<NowInfo>() {
            @Override
            public void onWebServiceComplete(NowInfo result) {
                onNowInfoLoaded(result);
            }
        }, new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException ex) {
                handleWebServiceError(ex);
            }
        });
        // Set as soon as the request is issued, whether or not the load later succeeds.
        myChartNowComponentAPI.setMyChartNowHasShownForCurrPatient(true);
    }

    /**
     * Uses the registered API when there is one, otherwise a fresh instance, so callers never get
     * null.
     */
    private MyChartNowComponentAPI getMyChartNowComponentAPI() {
        MyChartNowComponentAPI result = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.MyChartNow, MyChartNowComponentAPI.class);
        if (result == null) {
            result = new MyChartNowComponentAPI();
        }
        return result;
    }

    private void handleWebServiceError(WebServiceFailedException ex) {
        if (_loadingView != null) {
            _loadingView.setVisibility(View.GONE);
        }
        // The generic toast appears only when no host handled the failure and the fragment is
        // still attached to an activity.
        if ((getComponentHost() == null || !getComponentHost().handleWebServiceTaskFailed(ex)) && getActivity() != null) {
            Toast.makeText(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The loading view is hidden first. Without a patient context nothing is stored; the info is
     * stored even when the view is already gone, but the children are rebuilt only while a view
     * exists.
     */
    void onNowInfoLoaded(NowInfo info) {
        if (_loadingView != null) {
            _loadingView.setVisibility(View.GONE);
        }

        PatientContext patientContext = getPatientContext();
        NowEncounter nowEncounter = info.getEncounter();
        if (patientContext == null) {
            return;
        }

        _nowInfo = info;

        if (getView() == null) {
            return;
        }

        // Registers the loaded encounter, then looks up its bedside context. A null context stops
        // here and leaves the header, widgets and list as they were.
        ContextProvider.get().updateEncounters(patientContext.getOrganization(), patientContext.getUser(), patientContext.getPatient(), Collections.singletonList(nowEncounter));
        BedsideContext context = ContextProvider.get().getContext(patientContext.getOrganization(), patientContext.getUser(),
                patientContext.getPatient(), nowEncounter);
        if (context == null) {
            return;
        }

        ArrayList<Feature> listFeatures = new ArrayList<>();
        ArrayList<Feature> widgets = new ArrayList<>();
        ArrayList<Feature> buttonPlusFeatures = new ArrayList<>();
        // Each feature goes into exactly one group, and the widget test comes first, so a feature
        // whose activity is both a widget and button-plus counts as a widget.
        for (Feature feature : nowEncounter.getFeatures()) {
            if (feature.getActivity().isWidget()) {
                widgets.add(feature);
            } else if (feature.getActivity().isButtonPlus()) {
                buttonPlusFeatures.add(feature);
            } else {
                listFeatures.add(feature);
            }
        }

        if (_headerFragment != null) {
            _headerFragment.onNowInfoLoaded(info, buttonPlusFeatures);
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Every existing widget child is removed before the new ones are added, so repeated loads
        // do not stack widgets. Widgets keep feature order, and a widget is added only when its
        // activity has security for the encounter context.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof MyChartNowWidgetFragment) {
                transaction.remove(fragment);
            }
        }
        for (Feature widget : widgets) {
            if (widget.getActivity().hasSecurityForEncounter(context)) {
                addWidgetFeatureFragment(transaction, patientContext, context, widget);
            }
        }
        // The list fragment uses replace, so there is always one list in its holder.
        addMenuFeatureFragment(transaction, patientContext, context, listFeatures);
        // The load callback can arrive after onSaveInstanceState, when a plain commit would throw
        // IllegalStateException.
        transaction.commitAllowingStateLoss();
        // Tried after every successful load; showWelcomePopup decides whether anything appears.
        showWelcomePopup();
    }

    @Nullable
    protected MyChartNowHeaderFragment getHeaderFragment() {
        return _headerFragment;
    }

    private void showWelcomePopup() {
        if (_isShowingWelcomeMessage || _nowInfo == null || !shouldShowWelcomeMessage(_nowInfo.getNowContextID())) {
            return;
        }
        // The flag is set before the popup opens so that loads arriving meanwhile return early.
        _isShowingWelcomeMessage = true;
        MyChartNowWelcomeFragment.show(this, getPatientContext(), _nowInfo, WELCOME_POPUP_REQUEST);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IS_SHOWING_WELCOME_MESSAGE, _isShowingWelcomeMessage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WELCOME_POPUP_REQUEST) {
            // Accept or back records the dismissal for good; any other result only clears the
            // flag, so the next load may show the popup again.
            if (resultCode == MyChartNowWelcomePopupActivity.WELCOME_POPUP_RESULT_ACCEPT || resultCode == MyChartNowWelcomePopupActivity.WELCOME_POPUP_RESULT_BACK) {
                setWelcomeMessageDismissed();
            }
            _isShowingWelcomeMessage = false;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void addHeaderFragment(FragmentTransaction transaction) {
        Fragment fragment = MyChartNowHeaderFragment.getInstance(getPatientContext());
        transaction.replace(R.id.header_fragment_holder, fragment);
        _headerFragment = (MyChartNowHeaderFragment) fragment;
    }

    /**
     * A null from MyChartNowWidgetFragment.getInstance adds nothing to the transaction.
     */
    private void addWidgetFeatureFragment(FragmentTransaction transaction, PatientContext patientContext, EncounterContext encounterContext, Feature feature) {
        Fragment widgetFragment = MyChartNowWidgetFragment.getInstance(patientContext, encounterContext, feature);
        if (widgetFragment != null) {
            transaction.add(R.id.widget_fragments, widgetFragment);
        }
    }

    private void addMenuFeatureFragment(FragmentTransaction transaction, PatientContext patientContext, EncounterContext encounterContext, ArrayList<Feature> features) {
        // The header text stays null when the stored info, its encounter or its context ID is
        // missing.
        CharSequence headerText = null;
        if (_nowInfo != null) {
            NowEncounter nowEncounter = _nowInfo.getEncounter();
            if (nowEncounter != null) {
                NowContextID nowContextID = nowEncounter.getNowContextID();
                if (nowContextID != null) {
                    headerText = nowContextID.getActivityHeader(getContext(), patientContext);
                }
            }
        }
        Fragment activityFragment = MyChartNowActivityFragment.getInstance(patientContext, encounterContext, features, headerText);
        transaction.replace(R.id.activity_fragment_holder, activityFragment);
    }

    private boolean shouldShowWelcomeMessage(NowContextID contextID) {
        // When the key cannot be built (no context, ID, info or encounter) the popup is shown;
        // setWelcomeMessageDismissed also writes nothing in those cases. Otherwise the popup is
        // shown unless the stored flag is true.
        if (getContext() == null || contextID == null || _nowInfo == null || _nowInfo.getEncounter() == null) {
            return true;
        } else {
            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences prefs = getContext().getSharedPreferences("MyChartNow", 0);
            return !prefs.getBoolean(WELCOME_MESSAGE_DISMISSED_PREFS_PREFIX + contextID.uniqueIdentifier() + "_" + _nowInfo.getEncounter().getIdentifier(), false);
        }
    }

    private void setWelcomeMessageDismissed() {
        if (getContext() == null || _nowInfo == null || _nowInfo.getEncounter() == null || _nowInfo.getEncounter().getNowContextID() == null) {
            return;
        }
        NowContextID contextID = _nowInfo.getEncounter().getNowContextID();

        SharedPreferences.Editor prefs = getContext().getSharedPreferences("MyChartNow", 0).edit();
        prefs.putBoolean(WELCOME_MESSAGE_DISMISSED_PREFS_PREFIX + contextID.uniqueIdentifier() + "_" + _nowInfo.getEncounter().getIdentifier(), true);
        // apply writes the flag asynchronously; the in-memory value is visible to later reads at
        // once.
        prefs.apply();
    }

    @Override
    public void launchComponentFragment(@NonNull Fragment fragment, @NonNull NavigationType navType) {
        if (getComponentHost() != null) {
            getComponentHost().launchComponentFragment(fragment, navType);
        }
    }

    @Override
    public void launchComponentFragment(@NonNull Fragment fragment, @NonNull NavigationType navType, @Nullable Pair<View, String>[] sharedViews) {
        if (getComponentHost() != null) {
            getComponentHost().launchComponentFragment(fragment, navType, sharedViews);
        }
    }

    @Override
    public boolean handleWebServiceTaskFailed(@NonNull WebServiceFailedException ex) {
        // False when there is no host, which makes handleWebServiceError fall back to its toast.
        return getComponentHost() != null && getComponentHost().handleWebServiceTaskFailed(ex);
    }

    @Override
    public boolean handleWebServiceTaskFailedAndClose(@NonNull WebServiceFailedException ex) {
        return getComponentHost() != null && getComponentHost().handleWebServiceTaskFailedAndClose(ex);
    }

    @Nullable
    IComponentHost getComponentHost() {
        if (getParentFragment() instanceof IComponentHost)
            return (IComponentHost) getParentFragment();
        else if (getContext() instanceof IComponentHost)
            return (IComponentHost) getContext();
        return null;
    }

    @Override
    public void setAllowPopUpInterruptions(boolean allowPopUpInterruptions) {

    }

    @Override
    public void setComponentTitle(String componentTitle) {

    }

    @Override
    public void closeComponentFragment(int fragmentContainer) {
        // Looks only in this fragment's child manager and removes the fragment in that container
        // only while it is added; a plain commit is used here.
        Fragment fragment = getChildFragmentManager().findFragmentById(fragmentContainer);
        if (fragment != null && fragment.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }
}
