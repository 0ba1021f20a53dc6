/*
 * Shows a pop-up screen that hosts the welcome fragment and reports to the caller how it was
 * closed. makeIntent packs the patient context and Now info into intent extras. onCreate reads
 * them back and passes them to the fragment. A back press returns the BACK result, and the
 * fragment's dismissal callback returns ACCEPT. Both paths finish the activity, and onPause then
 * plays the slide-out exit animation.
 */
package com.brivitra.patientengagement.mychartnow.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.fragments.MyChartNowWelcomeFragment;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

/**
 * Activity that shows a welcome pop-up for MyChart Now, employing the MyChartNowWelcomeFragment.
 */

public class MyChartNowWelcomePopupActivity extends FragmentActivity implements MyChartNowWelcomeFragment.OnMyChartNowWelcomeFragmentDismissedListener{

    // Keys
    private static final String KEY_PATIENT_CONTEXT = ".mychartnow.activities.MyChartNowWelcomePopupActivity.KEY_PATIENT_CONTEXT";
    private static final String KEY_NOW_INFO = ".mychartnow.activities.MyChartNowWelcomePopupActivity.KEY_NOW_INFO";

    // Results
    public static final int WELCOME_POPUP_RESULT_ACCEPT = 1;
    /**
     * These result codes are 1 and 2, so the caller can tell them apart from RESULT_OK (-1) and
     * RESULT_CANCELED (0) in onActivityResult.
     */
    public static final int WELCOME_POPUP_RESULT_BACK = 2;


    /**
     * The extras are stored under the same keys that getPatientContext and getNowInfo read back.
     */
    public static Intent makeIntent(Context context, PatientContext patientContext, NowInfo nowInfo){

        Intent intent = new Intent(context, MyChartNowWelcomePopupActivity.class);
        intent.putExtra(KEY_PATIENT_CONTEXT, patientContext);
        intent.putExtra(KEY_NOW_INFO, nowInfo);
        return intent;
    }

    private PatientContext getPatientContext(){
        // If there is no intent or the extra is absent, this returns null, and that null is passed
        // on to the fragment.
        if(getIntent() != null && getIntent().hasExtra(KEY_PATIENT_CONTEXT)){
            return getIntent().<PatientContext>getParcelableExtra(KEY_PATIENT_CONTEXT);
        }
        return null;
    }

    private NowInfo getNowInfo(){
        if(getIntent() != null && getIntent().hasExtra(KEY_NOW_INFO)){
            return getIntent().<NowInfo>getParcelableExtra(KEY_NOW_INFO);
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Android requires the no-title feature to be requested before setContentView, or it
        // throws.
        super.onCreate(savedInstanceState);

        // Request no activity title to be shown
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set main view.
        this.setContentView(R.layout.wp_mychart_now_welcome_activity);

        // Grab fragment manager.
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        if(fragmentManager == null){
            return;
        }

        // Grab fragment transaction.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if(transaction == null){
            return;
        }

        // Place fragment in the holder view.
        if(savedInstanceState == null){
            // The fragment is added only on first creation. After the activity is recreated, the
            // fragment manager restores the existing fragment, so adding it again would stack a
            // duplicate.
            Fragment welcomeFragment = MyChartNowWelcomeFragment.getInstance(getPatientContext(), getNowInfo());
            transaction.add(R.id.welcome_fragment_holder, welcomeFragment);
            transaction.commit();
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        // The check runs only when the activity is really closing. A 0 enter animation with
        // slide_out makes the pop-up slide away without animating the screen beneath.
        if(this.isFinishing()){
            overridePendingTransition(0, R.anim.slide_out);
        }
    }

    @Override
    public void onBackPressed(){
        // This replaces the default back handling, so the caller receives BACK (2) instead of
        // RESULT_CANCELED.
        setResult(WELCOME_POPUP_RESULT_BACK);
        finish();
    }

    //----------------------------------------------------------------------------------
    // OnMyChartNowWelcomeFragmentDismissedListener
    //----------------------------------------------------------------------------------

    @Override
    public void myChartNowWelcomeFragmentDismissed(){
        // The fragment calls this when the user dismisses the welcome, which reports ACCEPT (1).
        setResult(WELCOME_POPUP_RESULT_ACCEPT);
        finish();
    }

    //----------------------------------------------------------------------------------
}
