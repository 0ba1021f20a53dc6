/*
 * An activity screen that hosts the `LegacyPersonalizeFragment` under a fixed tag. It passes back
 * presses and logout checks through to that fragment. On creation it reuses a fragment already
 * registered under the tag, or makes a new one. The fragment is attached to the layout root once
 * layout is complete. As the fragment reports patients it changed, their indices are merged into
 * one set and republished as the activity result. Logout is held back while the fragment reports
 * unsaved changes, and a dialog then lets the user log out anyway or go back.
 */
package epic.mychart.android.library.personalize;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * An activity that hosts the {@link LegacyPersonalizeFragment}.
 */
public class LegacyPersonalizeActivity extends TitledMyChartActivity implements LegacyPersonalizeFragment.IPatientInfoListener
{
    private LegacyPersonalizeFragment _personalizeFragment;
    /**
     * Tag used both to add the fragment and to find it again after the activity is recreated.
     */
    private final static String TAG_FRAGMENT_ACCOUNTS = ".springboard.WPPersonalizeActivity#_personalizeFragment";

    /**
     * Union of every patient index reported changed while this activity lives. The initial
     * capacity is sized to the session's patient count.
     */
    private HashSet<Integer> _changedPtIndices = new HashSet<>(Session.getPatientCount());

    public static Intent makeIntent(Context context) {
        return new Intent(context, LegacyPersonalizeActivity.class);
    }

    ///////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreateInitialize(Bundle savedInstanceState)
    {
        super.onCreateInitialize(savedInstanceState);

        // Looking up by tag picks up a fragment the fragment manager restored, so a second copy is
        // not created and added.
        if (_personalizeFragment == null)
            _personalizeFragment = (LegacyPersonalizeFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_ACCOUNTS);
        if (_personalizeFragment == null)
            _personalizeFragment = LegacyPersonalizeFragment.newInstance();
    }

    ///////////////////////////////////////////////////////////////////////////////

    @Override
    public void onBackPressed()
    {
        // The back button acts as a cancel if the back press does not destroy the activity,
        // Therefore, if we are not displayed yet, we can let it go.
        if(_personalizeFragment == null || !_personalizeFragment.isAdded())
        {
            super.onBackPressed();
            return;
        }

        // Check if we can finish, and if so, finish the activity.
        if(_personalizeFragment.tryToFinish())
            super.onBackPressed();

    }

    ///////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCompletedLayout()
    {
        super.onCompletedLayout();

        // Skips the add when the fragment is already attached, such as a restored one.
        if (!_personalizeFragment.isAdded())
        {
            getSupportFragmentManager().beginTransaction().add(R.id.wp_personalize_root,
                                                               _personalizeFragment,
                                                               TAG_FRAGMENT_ACCOUNTS).commit();
        }
    }

    @Override
    protected void setupBasicLayout()
    {
        setTitle(getString(R.string.wp_personalize_title));
    }

    @Override
    protected int layoutID(){
        return R.layout.wp_legacy_personalize_activity;
    }

    //
    // Callbacks from LegacyPersonalizeFragment
    //

    @Override
    public void didUpdatePatients(HashSet<Integer> changedPtNdxs)
    {
        // Results accumulate across callbacks. For example, reports of {0} and then {2} leave the
        // result extra holding both 0 and 2, in no fixed order, because each call replaces the
        // earlier result.
        _changedPtIndices.addAll(changedPtNdxs);
        Intent resultIntent = new Intent();
        resultIntent.putIntegerArrayListExtra(".springboard.LegacyPersonalizeFragment#changedPtNdxs", new ArrayList<>(_changedPtIndices));
        setResult(Activity.RESULT_OK, resultIntent);
    }

    ///////////////////////////////////////////////////////////////////////////////

    // Overridden to block logout while there are unsaved changes in the Personalize screen.
    @Override
    protected boolean canLogout()
    {
        // Logout is allowed only while the fragment is attached and reports no unsaved change; in
        // every other case this returns false.
        if(_personalizeFragment != null && _personalizeFragment.isAdded())
        {
            return !_personalizeFragment.hasUnsavedChange();
        }

        return false;
    }

    @Override
    protected void onLogoutBlocked()
    {
        // Choosing the logout button logs out and leaves the unsaved edits behind. Choosing go
        // back just closes the dialog.
        DialogUtil.showYesNoDialog(this, 0, R.string.wp_personalize_unsaved_updates_message,
                R.string.wp_titledmychartactivity_logout, R.string.wp_generic_goback,
                new DialogUtil.IOnTwoButtonClickListener()
                {
                    @Override
                    public void onYesClick(DialogInterface dialog, int which)
                    {
                        doLogout();
                    }

                    @Override
                    public void onNoClick(DialogInterface dialog,
                                          int which)
                    {
                        // nothing to do; just close the dialog
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        // nothing to do
                    }
                });
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Unused overrides
    ///////////////////////////////////////////////////////////////////////////////

    @Override
    protected void displayData()
    {
    }

    @Override
    protected void doLoad()
    {
    }

    /**
     * These fixed answers mean the activity itself keeps no data, saved state or patient context;
     * the hosted fragment does that work.
     */
    @Override
    protected boolean isDataDisplayed()
    {
        return false;
    }

    @Override
    protected boolean isDataReady()
    {
        return false;
    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState)
    {
    }

    @Override
    protected void packInstanceState(Bundle outState)
    {
    }

    @Override
    protected Object packNonConfigurationInstance()
    {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object lastResults)
    {
        return false;
    }

    @Override
    protected boolean hasProfileImage()
    {
        return false;
    }

    @Override
    protected boolean hasPatientContext()
    {
        return false;
    }

}
