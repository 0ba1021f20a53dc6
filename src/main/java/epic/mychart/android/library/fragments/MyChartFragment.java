package epic.mychart.android.library.fragments;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import epic.mychart.android.library.custominterfaces.IMyChartFragmentHost;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.utilities.GenericUtil;

/**
 * Superclass for all MyChart Fragments that want to be able to interact with their host using some of the common functions found in {@link IMyChartFragmentHost}.
 */
public class MyChartFragment extends Fragment {
    /**
     * This stays null when the context does not implement the host interface, and again after
     * detach. Every helper checks for null and does nothing in that case.
     */
    private IMyChartFragmentHost _myChartFragmentHost;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host interface is optional here, unlike the listeners that subclasses require.
        if(context instanceof IMyChartFragmentHost) {
            _myChartFragmentHost = (IMyChartFragmentHost)context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        _myChartFragmentHost = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive while the user is logged out are dropped. Subclasses handle results
        // by overriding onPostLoginActivityResult.
        if(GenericUtil.isLoggedIn()){
            onPostLoginActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called from onActivityResult only while the user is logged in
     */
    protected void onPostLoginActivityResult(int requestCode, int resultCode, Intent data){}

    /**
     * Tells the host that this fragment is finished
     */
    protected void finishFragment(){
        // Calls made while detached are silently dropped.
        if(_myChartFragmentHost != null) {
            _myChartFragmentHost.onFragmentFinished(this);
        }
    }

    /**
     * Used to indicate to the host activity that a web service task of the fragment failed
     * @param callInfo Call information for the task
     * @param canRetry Passed on to the host
     */
    protected final void onWebServiceTaskFailed(CallInformation callInfo, boolean canRetry){
        if(_myChartFragmentHost != null) {
            _myChartFragmentHost.onFragmentWebServiceTaskFailed(callInfo, canRetry);
        }
    }

    /**
     * Asks the host to show a loading dialog with the given message.
     */
    protected final void showLoadingDialog(String message) {
        if(_myChartFragmentHost != null) {
            _myChartFragmentHost.onShowLoadingDialogForFragment(message);
        }
    }

    /**
     * Asks the host to hide the loading dialog.
     */
    protected final void hideLoadingDialog() {
        if(_myChartFragmentHost != null) {
            _myChartFragmentHost.onHideLoadingDialogForFragment();
        }
    }

    /**
     * Asks the host to display an Ok alert dialog with the given message and title.
     * @param message String resource id of the message
     * @param title String resource id to use for the title
     * @param autoDismiss Passed on to the host
     * @param args Arguments for the message String for formatting
     */
    protected final void displayOkAlertForFragment(int message, int title, boolean autoDismiss, Object... args){
        if(_myChartFragmentHost != null) {
            _myChartFragmentHost.displayOkAlertForFragment(message, title, autoDismiss, args);
        }
    }

    /**
     * Asks the host to display an Ok alert dialog with the given message and title.
     * @param message String to use for the message
     * @param title String to use for the title
     * @param autoDismiss Passed on to the host
     */
    protected final void displayOkAlertForFragment(String message, String title, boolean autoDismiss){
        if(_myChartFragmentHost != null) {
            _myChartFragmentHost.displayOkAlertForFragment(message, title, autoDismiss);
        }
    }
}
