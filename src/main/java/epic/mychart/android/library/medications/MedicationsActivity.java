/*
 * Hosts the medications screen inside one tagged fragment container. On creation it chooses the
 * content. When the MO meds feature is available and MO is enabled, it shows a web view fragment
 * in "medslist" mode, given the selected prescription ID and an optional refill flag. When the
 * feature is not available, it shows the native MedicationsActivityFragment. When the feature is
 * available but MO is not enabled, it adds nothing. A local broadcast receiver, registered during
 * creation and unregistered in onDestroy, reloads the web view when community connections or
 * refills change. The static makeIntent overloads build launch intents and return null when the
 * MEDSREVIEW feature is disabled for the patient.
 */
package epic.mychart.android.library.medications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.models.Alert;
import epic.mychart.android.library.alerts.models.RxRefillsDueAlert;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;

public class MedicationsActivity extends TitledMyChartActivity implements IComponentHost
{

    /**
     * Every lookup of the hosted fragment uses this tag: creation, reload, back handling and
     * closing. All of them must agree on it.
     */
    public static final String MED_ACTIVITY_FRAGMENT_TAG = "MED_ACTIVITY_FRAGMENT_TAG";
    public static final String MED_LIST = "MED_LIST";
    public static final String MED_COMMUNITY_TAB_SIZE = "MED_COMMUNITY_TAB_SIZE";
    public static final String MED_REFILL_MODE = "MED_REFILL_MODE";
    /**
     * Also used by makeIntent(Context, Alert) as the MED_REFILL_MODE value. Since only "medrefill"
     * turns on the refill flag, that value opens the plain list.
     */
    private static final String MEDICATIONS_MO_MODE = "medslist";
    public static final String MED_REFILL_RXID = "MED_REFILL_RXID";

    /**
     * Names of the query parameters passed to the web view: the refill flag and the selected
     * prescription IDs.
     */
    public static final String MED_REFILL_REFILLMODE = "rx";
    public static final String MED_REFILL_SELECTED_RX_ID = "selectedPrescriptionIDs";

    @Override
    public void onCreateInitialize(Bundle savedState)
    {
        super.onCreateInitialize(savedState);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The existing fragment is looked up first because the fragment manager restores it after
        // recreation. The instanceof checks below then skip adding a second copy.
        Fragment medActivityFragment = fragmentManager.findFragmentByTag(MED_ACTIVITY_FRAGMENT_TAG);

        // Use mobile optimized meds when the feature is available
        if(Session.isMOMedsFeatureAvailable()) {
            // Only users with Mobile Optimized enabled get the web view
            if (Session.isMOEnabled()) {

                String medRefillMode = getIntent().getStringExtra(MED_REFILL_MODE);
                String rxID = getIntent().getStringExtra(MED_REFILL_RXID);

                ArrayList<Parameter> medParameters = new ArrayList<>();
                // The prescription ID parameter is always added, even when the intent carries no
                // MED_REFILL_RXID extra and rxID is null.
                medParameters.add(new Parameter(MED_REFILL_SELECTED_RX_ID, rxID));

                // In refill mode, ask the web view to open refills
                if("medrefill".equalsIgnoreCase(medRefillMode)) {
                    medParameters.add(new Parameter(MED_REFILL_REFILLMODE, "1"));
                }

                // Creates MO WebView fragment for user with MO enabled
                if (!(medActivityFragment instanceof MyChartWebViewFragment)) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    UserContext userContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser());
                    // The patient context is built for the session's currently selected patient
                    // index.
                    PatientContext patientContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser(), Session.getPatientAtIndex(Session.getPatientIndex()));
                    // Without a user context no fragment is added, and this launch shows an empty
                    // container.
                    if(userContext != null) {
                        MyChartWebArgs webArgs = new MyChartWebArgs(userContext, patientContext, MEDICATIONS_MO_MODE, medParameters);
                        MedicationsWebViewManager webViewManager = new MedicationsWebViewManager();
                        medActivityFragment = MyChartWebViewFragment.newInstance(webArgs, webViewManager, null, MyChartWebViewFragment.ButtonStyle.NONE);
                        transaction.add(R.id.wp_med_activity_constraint_layout, medActivityFragment, MED_ACTIVITY_FRAGMENT_TAG);
                        transaction.commit();
                    }
                }
            }
        } else {// Creates old meds activity fragment when MO meds aren't available
            // Used only when the MO meds feature is not available. The native fragment is added
            // once, under the same tag.
            if (!(medActivityFragment instanceof MedicationsActivityFragment)) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                medActivityFragment = MedicationsActivityFragment.newInstance();
                transaction.add(R.id.wp_med_activity_constraint_layout, medActivityFragment, MED_ACTIVITY_FRAGMENT_TAG);
                transaction.commit();
            }
        }

        //Add BroadcastReceiver for COMMUNITY_CONNECTION_UPDATE and COMMUNITY_MEDREFILL_COMPLETE intents
        IntentFilter iff= new IntentFilter();
        iff.addAction("epic.mychart.android.library.utilities.COMMUNITY_CONNECTION_UPDATE");
        iff.addAction("epic.mychart.android.library.utilities.COMMUNITY_MEDREFILL_COMPLETE");
        // This registration is paired with the unregister in onDestroy, so the receiver lives only
        // as long as the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(_happyTogetherBroadcastReceiver, iff);
    }

    /**
     * Only a web view fragment is reloaded. When the native fragment is shown, both broadcasts
     * have no effect.
     */
    private void refreshWebView(){
        Fragment medActivityFragment = getSupportFragmentManager().findFragmentByTag(MedicationsActivity.MED_ACTIVITY_FRAGMENT_TAG);
        if(medActivityFragment instanceof MyChartWebViewFragment) {
            ((MyChartWebViewFragment)medActivityFragment).reload();
        }
    }

    private final BroadcastReceiver _happyTogetherBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing action becomes the empty string, which matches neither action below.
            String action = (intent.getAction() == null) ? "" : intent.getAction();

            // Both actions trigger the same reload. A broadcast with any other action does
            // nothing.
            if("epic.mychart.android.library.utilities.COMMUNITY_CONNECTION_UPDATE".equals(action)) {
                refreshWebView();
            }
            if("epic.mychart.android.library.utilities.COMMUNITY_MEDREFILL_COMPLETE".equals(action)) {
                refreshWebView();
            }
        }
    };

    @Override
    protected void onDestroy()
    {
        // The receiver is unregistered before the base class tears down the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(_happyTogetherBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Left empty, like the state pack and unpack hooks below. The activity keeps no data of its
     * own beyond the tagged fragment.
     */
    @Override
    public void doLoad()
    {

    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object lastCustomNonConfigurationInstance)
    {
        return false;
    }

    @Override
    protected Object packNonConfigurationInstance()
    {
        return null;
    }

    @Override
    protected void packInstanceState(Bundle outState)
    {

    }

    @Override
    protected void unpackInstanceState(Bundle savedState)
    {

    }

    @Override
    protected boolean isDataDisplayed()
    {
        return false;
    }

    @Override
    protected void displayData()
    {

    }

    @Override
    protected int layoutID()
    {
        return R.layout.wp_med_activity;
    }

    @Override
    protected boolean isDataReady()
    {
        // Always reports ready, while isDataDisplayed always reports false and displayData does
        // nothing.
        return true;
    }

    @Override
    protected void setupBasicLayout() {
        setTitle(BaseFeatureType.MEDICATIONS_LIST.getName(this));
    }

    @Override
    public void onBackPressed() {
        Fragment medActivityFragment = getSupportFragmentManager().findFragmentByTag(MED_ACTIVITY_FRAGMENT_TAG);
        // The hosted fragment gets the first chance at Back. If it reports the event handled, the
        // activity does nothing more.
        if(medActivityFragment instanceof IComponentFragment && ((IComponentFragment)medActivityFragment).handleBackNavigation()){
            return;
        }
        // With an empty back stack the activity closes and the session's medication list is
        // cleared. Otherwise one entry is popped and the screen stays open.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
            Session.removeMedicationsList();
        } else {
            getFragmentManager().popBackStack();
        }
    }


    /**
     * Creates an Intent for MedicationsActivity from an alert
     * @param context The context making the Intent
     * @param alert The alert the medications are opened from
     * @return The new intent, or null if the feature is disabled
     */

    public static Intent makeIntent(Context context, Alert alert) {
        Intent medsIntent = null;

        // The feature check is delegated to makeIntent(Context, int) using the alert's patient
        // index. A null result passes straight through.
        medsIntent = MedicationsActivity.makeIntent(context, alert.getPatientIndex());
        //If the Meds feature was enabled, then we add the refill extras to the intent
        if(medsIntent != null){
            //Store off the MO Renew for MO refill
            if(Session.isMOMedsAvailable() && alert instanceof RxRefillsDueAlert) {
                medsIntent.putExtra(MedicationsActivity.MED_REFILL_RXID, ((RxRefillsDueAlert)alert).getRxID());
            }
            //Add MO mode flag here
            medsIntent.putExtra(MedicationsActivity.MED_REFILL_MODE, MEDICATIONS_MO_MODE);
        }

        return medsIntent;
    }

    public static Intent makeIntent(Context context, Alert alert, String refillMode){
        // The mode extra set by the two-argument overload is replaced here. For example, passing
        // "medrefill" makes the web view receive rx=1.
        Intent medsIntent = MedicationsActivity.makeIntent(context, alert);
        if (medsIntent != null) {
            medsIntent.putExtra(MedicationsActivity.MED_REFILL_MODE, refillMode);
        }
        return medsIntent;
    }

    public static Intent makeIntent(Context context, int patientIndex) {
        //Just create the Intent that directs us to Medications if the feature is enabled
        if (!Session.isFeatureEnabled("MEDSREVIEW", patientIndex)){
            return null;
        }

        // The intent carries no extras here. Callers add the refill mode and prescription ID
        // themselves.
        return new Intent(context, MedicationsActivity.class);
    }

    @Override
    public void closeComponentFragment(int componentFragmentId) {
        Fragment medActivityFragment = getSupportFragmentManager().findFragmentByTag(MedicationsActivity.MED_ACTIVITY_FRAGMENT_TAG);
        // Requests for any other fragment ID are ignored. For the tagged fragment, the code pops a
        // back stack entry if one exists, and otherwise clears the medication list and finishes,
        // matching the Back path.
        if (medActivityFragment != null && medActivityFragment.getId() == componentFragmentId) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            } else {
                Session.removeMedicationsList();
                finish();
            }
        }
    }

    /**
     * The launch requests and the pop-up setting are accepted but ignored, so a hosted fragment
     * cannot open further component fragments through this activity.
     */
    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType navigationType) {

    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType navigationType, Pair<View, String>[] sharedElements) {

    }

    @Override
    public void setAllowPopUpInterruptions(boolean b) {

    }

    @Override
    public void setComponentTitle(String s) {
        // Since it is just Meds, we don't need to do anything here.
    }

    @Override
    public boolean handleWebServiceTaskFailed(WebServiceFailedException e) {
        // Both failure callbacks return false without acting on the exception.
        return false;
    }

    @Override
    public boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException e) {
        return false;
    }
}
