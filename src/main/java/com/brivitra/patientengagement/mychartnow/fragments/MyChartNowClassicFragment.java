/*
 * Loads the current encounter information for the patient passed in the arguments, then builds the
 * screen from child fragments in a single transaction. The encounter's features are sorted into
 * header, menu and widget groups, and each group goes to its own holder view. After each load, a
 * welcome popup may be shown. Once the user closes it, that choice is saved in SharedPreferences
 * per context and encounter, so it is not shown again. The IComponentHost calls are passed on to
 * the parent fragment, or to the hosting activity if there is no suitable parent.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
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

/**
 * A fragment to display current contextual information to the user.
 */
public class MyChartNowClassicFragment extends Fragment implements IComponentHost
{
    /**
     * Request code given to the welcome popup; onActivityResult uses it to pick out that popup's
     * result from all others.
     */
    private static final int WELCOME_POPUP_REQUEST = 1;
    private static final String KEY_PATIENT_CONTEXT = "MyChartNowClassicFragment.KEY_PATIENT_CONTEXT";

    /**
     * The full preference key is this prefix, then the context's uniqueIdentifier, "_", and the
     * encounter identifier, so a dismissal applies to one context and encounter pair only.
     */
    private static final String WELCOME_MESSAGE_DISMISSED_PREFS_PREFIX =
            "com.brivitra.patientengagement.mychartnow.welcomeMessageDismissed_";
    private static final String KEY_IS_SHOWING_WELCOME_MESSAGE =
            ".mychartnow.fragments.MyChartNowClassicFragment._isShowingWelcomeMessage";

    /**
     * Keeps the popup from opening twice; it is saved with the instance state so that a recreated
     * fragment does not open a second popup over one already showing.
     */
    private boolean _isShowingWelcomeMessage;
    /**
     * Set only once a load has succeeded and a patient context exists; the popup and the menu
     * header both read it later.
     */
    private NowInfo _nowInfo;

    /**
     * Creates and returns a new now fragment
     * @param patientContext the current {@link PatientContext}
     * @return the fragment
     */
    public static Fragment getInstance(PatientContext patientContext) {
        Fragment fragment = new MyChartNowClassicFragment();
        Bundle args = new Bundle();
        // The patient context is kept in the arguments rather than a field, so it survives
        // fragment recreation; getPatientContext reads it back.
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    private PatientContext getPatientContext(){
        // Returns null when the fragment was made without getInstance; onNowInfoLoaded then stops
        // before doing any work.
        if(getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            return getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.wp_mychart_now_classic_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        // Restored before the request is sent, so the load callback sees whether a popup was
        // already open.
        if(savedInstanceState != null){
            _isShowingWelcomeMessage = savedInstanceState.getBoolean(KEY_IS_SHOWING_WELCOME_MESSAGE);
        }

        ComponentAPIProvider apiProvider = ComponentAPIProvider.getComponentAPIProvider();
        MyChartNowComponentAPI componentAPI = apiProvider.get(ComponentAPIKey.MyChartNow, MyChartNowComponentAPI.class);
        // When the provider has no API registered under this key, a new instance is created here
        // and used for this request.
        if(componentAPI == null){
            componentAPI = new MyChartNowComponentAPI();
        }

        // Sent every time the view is created; success goes to onNowInfoLoaded and failure goes to
        // handleWebServiceError.
        componentAPI.getMyChartNowContext(getPatientContext(), new OnWebServiceCompleteListener<NowInfo>() {
            @Override
            public void onWebServiceComplete(NowInfo result) {
                onNowInfoLoaded(result);
            }
        }, new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException ws) {
                handleWebServiceError(ws);
            }
        });
    }

    private void handleWebServiceError(WebServiceFailedException exception){
        // Looks only at the activity context, unlike getComponentHost, which tries the parent
        // fragment first; if the activity is not a host, nothing is done with the error.
        if(getContext() instanceof IComponentHost) {
            ((IComponentHost) getContext()).handleWebServiceTaskFailed(exception);
        }
    }

    private void onNowInfoLoaded(NowInfo nowInfo) {

        PatientContext patientContext = getPatientContext();
        NowEncounter currentEnc = nowInfo.getEncounter();
        if(patientContext == null){
            return;
        }
        // Stored before the view check, so the loaded info is kept even when there is no view left
        // to update.
        _nowInfo = nowInfo;
        View myView = getView();
        // The view is null when the result arrives after the view was destroyed; no UI work is
        // done in that case.
        if (myView == null){
            return;
        }
        ContextProvider contextProvider = ContextProvider.get();
        // The encounter is registered with ContextProvider first, so the getContext lookup that
        // follows can find a BedsideContext for it.
        contextProvider.updateEncounters(patientContext.getOrganization(), patientContext.getUser(),
                patientContext.getPatient(), Collections.singletonList(currentEnc));
        BedsideContext currentContext = contextProvider.getContext(patientContext.getOrganization(),
                patientContext.getUser(), patientContext.getPatient(), currentEnc);

        if(currentContext == null){
            return;
        }

        ArrayList<Feature> menuFeatures = new ArrayList<>();
        ArrayList<Feature> widgetFeatures = new ArrayList<>();
        ArrayList<Feature> headerFeatures = new ArrayList<>();
        // The widget check comes first, so a feature that is both a widget and a button-plus goes
        // only to widgetFeatures; every feature that is neither goes to the menu.
        for(Feature feature : currentEnc.getFeatures()){
            if(feature.getActivity().isWidget()){
                widgetFeatures.add(feature);
            }
            else if (feature.getActivity().isButtonPlus()){
                headerFeatures.add(feature);
            }
            else{
                menuFeatures.add(feature);
            }
        }

        //Make your FragmentTransaction, then show the fragment
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        // The header and menu use replace, so a later load swaps them out instead of adding more.
        addHeaderFragment(ft, nowInfo, headerFeatures);
        addMenuFeatureFragment(ft, patientContext, currentContext, menuFeatures);
        //Remove any existing widget fragment
        Fragment f;
        // Widgets are added with add, not replace, so the old widget fragments are removed in the
        // same transaction; without this, each reload would stack another set of widgets.
        for(int i = 0; i < getChildFragmentManager().getFragments().size(); i++){
            f = getChildFragmentManager().getFragments().get(i);
            if(f instanceof MyChartNowClassicWidgetFragment){
                ft.remove(f);
            }
        }
        for(Feature widgetFeature : widgetFeatures){
            // Widgets without security for this encounter are left out, even though they were
            // classified as widgets.
            if(widgetFeature.getActivity().hasSecurityForEncounter(currentContext)) {
                addWidgetFeatureFragment(ft, patientContext, currentContext, widgetFeature);
            }
        }
        // Allows state loss because the web service callback can arrive after the fragment's state
        // has been saved, and a plain commit would throw in that case.
        ft.commitAllowingStateLoss();

        ((ImageView)myView.findViewById(R.id.footerImageLeft)).setImageResource(nowInfo.getNowContextID().getFooterImageLeft());
        ((ImageView)myView.findViewById(R.id.footerImageRight)).setImageResource(nowInfo.getNowContextID().getFooterImageRight());

        // Runs after every successful load; showWelcomePopup decides whether the popup actually
        // appears.
        showWelcomePopup();
    }

    private void showWelcomePopup(){
        // All three conditions must hold: no popup is open, info has loaded, and this context and
        // encounter have not been dismissed.
        if(!_isShowingWelcomeMessage && _nowInfo != null &&
                shouldShowWelcomeMessage(_nowInfo.getNowContextID())){
            // The flag is set before the popup is shown, so a second load arriving in the meantime
            // does not open it again.
            _isShowingWelcomeMessage = true;
            MyChartNowWelcomeFragment.show(MyChartNowClassicFragment.this, getPatientContext(), _nowInfo, WELCOME_POPUP_REQUEST);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IS_SHOWING_WELCOME_MESSAGE, _isShowingWelcomeMessage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == WELCOME_POPUP_REQUEST){
            // Result codes 1 and 2 mean the user closed the welcome popup
            if(resultCode == MyChartNowWelcomePopupActivity.WELCOME_POPUP_RESULT_ACCEPT || resultCode == MyChartNowWelcomePopupActivity.WELCOME_POPUP_RESULT_BACK){
                // Only these two result codes save the dismissal; any other result only clears the
                // flag, so the popup can appear again on the next load.
                setWelcomeMessageDismissed();
            }
            _isShowingWelcomeMessage = false;
        }
        else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Adds the header fragment to this now fragment
     * @param ft                    FragmentTransaction being used
     * @param nowInfo               NowInfo corresponding to the current encounter
     */
    private void addHeaderFragment(FragmentTransaction ft, NowInfo nowInfo, ArrayList<Feature> headerFeatures) {

        // Takes the patient context from the arguments, not from the caller.
        Fragment fragment = MyChartNowClassicHeaderFragment.getInstance(getPatientContext(),
                nowInfo, headerFeatures);

        ft.replace(R.id.header_fragment_holder, fragment);
    }

    /**
     * Adds the {@link MyChartNowClassicWidgetFragment} to this fragment for the given feature
     * @param ft            FragmentTransaction being used
     * @param patientContext Patient Context
     * @param feature       Feature to show as a widget
     */
    private void addWidgetFeatureFragment(FragmentTransaction ft, PatientContext patientContext,
                                          EncounterContext currentContext, Feature feature) {
        Fragment fragment = MyChartNowClassicWidgetFragment.getInstance(patientContext,
                currentContext, feature);

        // getInstance may return null for a feature, and in that case no widget is added for it.
        if(fragment != null){
            ft.add(R.id.widget_fragments, fragment);
        }
    }

    private void addMenuFeatureFragment(FragmentTransaction ft, PatientContext patientContext,
                                        EncounterContext currentContext,
                                        ArrayList<Feature> menuFeatures) {


        // The header stays null if _nowInfo, its encounter or the encounter's context ID is
        // missing; the activity fragment receives that null.
        CharSequence header = null;
        if(_nowInfo != null){
            NowEncounter nowEncounter = _nowInfo.getEncounter();
            if(nowEncounter != null){
                NowContextID contextID = nowEncounter.getNowContextID();
                if(contextID != null){
                    // _nowInfo was assigned in onNowInfoLoaded before this call, so this reads the
                    // same encounter that is being displayed.
                    header = contextID.getActivityHeader(getContext(), patientContext);
                }
            }
        }
        Fragment fragment = MyChartNowClassicActivityFragment.getInstance(patientContext,
                currentContext, menuFeatures, header);

        ft.replace(R.id.activity_fragment_holder, fragment);
    }

    private boolean shouldShowWelcomeMessage(NowContextID nowContextID){
        // If the context, the context ID or the encounter is missing, the method returns true, so
        // the popup is shown when dismissal cannot be checked; _nowInfo itself was already
        // null-checked by showWelcomePopup.
        if(getContext() != null && nowContextID != null && _nowInfo.getEncounter() != null){
            String key = WELCOME_MESSAGE_DISMISSED_PREFS_PREFIX
                    + nowContextID.uniqueIdentifier() + "_" + _nowInfo.getEncounter().getIdentifier();
            SharedPreferences prefs = getContext().getSharedPreferences("MyChartNow", Context.MODE_PRIVATE);
            // A missing key reads as false, meaning not dismissed, so the popup is shown.
            return !prefs.getBoolean(key, false);
        }
        return true;
    }

    private void setWelcomeMessageDismissed(){
        if(getContext() != null && _nowInfo != null && _nowInfo.getEncounter() != null
                && _nowInfo.getEncounter() != null && _nowInfo.getEncounter().getNowContextID() != null){
            NowContextID nowContextID = _nowInfo.getEncounter().getNowContextID();
            // Built in the same pattern as the key in shouldShowWelcomeMessage, so the flag
            // written here is the one checked later.
            String key = WELCOME_MESSAGE_DISMISSED_PREFS_PREFIX
                    + nowContextID.uniqueIdentifier() + "_" + _nowInfo.getEncounter().getIdentifier();
            SharedPreferences.Editor editor = getContext().getSharedPreferences("MyChartNow", Context.MODE_PRIVATE).edit();
            editor.putBoolean(key, true);
            // apply writes to disk in the background and does not report failure.
            editor.apply();
        }
    }

    @Override
    public boolean handleWebServiceTaskFailed(WebServiceFailedException ex) {
        // Returns false when there is no host; otherwise returns whatever the host returns.
        return getComponentHost() != null && getComponentHost().handleWebServiceTaskFailed(ex);
    }

    @Override
    public boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException ex) {
        return getComponentHost() != null && getComponentHost().handleWebServiceTaskFailedAndClose(ex);
    }

    @Override
    public void setComponentTitle(String title) {
        // Not Applicable
    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType navType) {
        if(getComponentHost() != null){
            getComponentHost().launchComponentFragment(fragment, navType);
        }
    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType navType, Pair<View, String>[] sharedElements) {
        if(getComponentHost() != null){
            getComponentHost().launchComponentFragment(fragment, navType, sharedElements);
        }
    }

    @Override
    public void closeComponentFragment(int requestCode) {
        // requestCode is used as the ID for a child fragment lookup; only a fragment that is found
        // and still added gets removed.
        Fragment f = getChildFragmentManager().findFragmentById(requestCode);
        if(f != null && f.isAdded()){
            getChildFragmentManager().beginTransaction().remove(f).commit();
        }
    }

    @Override
    public void setAllowPopUpInterruptions(boolean allow) {
        // Not Applicable
    }

    private IComponentHost getComponentHost() {
        // The parent fragment takes priority over the activity, so nested hosts receive calls
        // before the activity does.
        if(getParentFragment() instanceof IComponentHost){
            return (IComponentHost)getParentFragment();
        }
        if(getContext() instanceof IComponentHost){
            return (IComponentHost)getContext();
        }
        return null;
    }
}
