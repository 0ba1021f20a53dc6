package epic.mychart.android.library.springboard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.alerts.AlertUtil;
import epic.mychart.android.library.alerts.AlertsManager;
import epic.mychart.android.library.alerts.AlertsService;
import epic.mychart.android.library.alerts.models.Alert;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.general.PatientDisplayManager;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.UiUtil;
import epic.mychart.android.library.webapp.WebPageService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Fragment that displays a list of alert items, and hosts them in a vertical LinearLayout. Add it using
 * {@code FragmentManager.beginTransaction.add(AlertDialogFragment, AlertDialogFragment.class.getSimpleName())}.
 */
public class AlertDialogFragment extends DialogFragment implements View.OnClickListener
{
    /**
     * Interface which is called for patient change requests.
     */
    public interface IAlertListener
    {
        /**
         * Public interface which can be called from {@link AlertDialogFragment} to request a patient change.
         * @param patientIndex The patient index to switch to.
         */
        void switchToPatientAtIndex(int patientIndex);
    }

    /**
     * Creates a new instance of the {@link AlertDialogFragment}. An {@link AlertDialogFragment} is a {@link DialogFragment}
     * which shows a list of all alerts.
     * @return A new instance of {@link AlertDialogFragment}.
     */
    public static AlertDialogFragment newInstance(){
        // Takes no arguments; the fragment reads everything it shows from AlertsManager and
        // Session.
        return new AlertDialogFragment();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host must implement IAlertListener. Anything else throws as soon as the fragment
        // attaches, so _listener is non-null while attached.
        if(context instanceof IAlertListener) {
            _listener = (IAlertListener) context;
        } else {
            // Throw an error
            throw new ClassCastException(context.toString()
                    + " must implement " + IAlertListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.WP_Compat_Dialog_Light_Notification);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.wp_spr_main_alert_fragment, container, false);

        // Grab the root alerts view
        _alertsViewGroup = root.findViewById(R.id.wp_fragment_main_alert_root);

        // The alert views are built only here, when the view is created. Later changes to the
        // cached alerts appear only after the view is created again.
        updateAlertView();
        return root;
    }

    /**
     * Calls {@link #getAlerts()} and adds the resulting list of alert views to the dialog's layout.  If the list is
     * empty, an empty alerts view will be shown instead.  A loading view is added while alerts are still loading.
     */
    private void updateAlertView()
    {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The loading view is added before the alerts, so it appears above them. Both can show at
        // once.
        boolean isLoadingMore = AlertsManager.getInstance().isLoadingAlerts();

        if(isLoadingMore)
            inflater.inflate(R.layout.wp_loading_dialog, _alertsViewGroup);

        //Create the views
        if(!getAlerts().isEmpty())
        {
            // createAlertViews edits the list it is given: WebOnly alerts are merged and alerts
            // with blank text are removed.
            createAlertViews(inflater, _alertsViewGroup, getAlerts());
        }
        else
        {
            inflater.inflate(R.layout.wp_spr_main_alert_empty_fragment, _alertsViewGroup);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The size depends on the screen and on the content, so it is recomputed on every resume,
        // including after rotation.
        setDialogLayoutParams();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        _listener = null;
        // Releases the lock only if launchMyChartWebsite took it. Clearing the flag prevents a
        // second release. This also runs when the URL callback never arrived.
        if(_hasJumpTokenLock) {
            WebSessionManager.endJumpTokenLaunchLock();
            _hasJumpTokenLock = false;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);

        // If we've displayed the push registration alert, dismiss it now that the dialog is closing.
        if(_displayingPushRegistration)
        {
            // Only when this dialog actually showed the push registration alert.
            AlertsManager.getInstance().dismissLocalAlertType(getActivity(),
                    Session.getCurrentPatient(),
                    AlertType.PUSH_NOTIFICATION_REGISTRATION);
        }
    }

    @Override
    public void onClick(View v)
    {
        // The alert is stored on each view by AlertView. WEB_ONLY alerts open the website instead
        // of an activity.
        Alert alert = (Alert)v.getTag(AlertView.KEY_TAG_ALERT);
        if (alert.getAlertType() == AlertType.WEB_ONLY) {
            launchMyChartWebsite();
        } else {
            int patientIndex = alert.getPatientIndex();
            Intent csItem = alert.getActivityIntent(this.getContext());
            if(csItem != null) {
                // A negative patient index switches to patient 0. Otherwise the patient is
                // switched only when it differs from the current one. The switch happens before
                // the activity starts. With no intent, the click does nothing and the dialog stays
                // open.
                if (patientIndex < 0) {
                    _listener.switchToPatientAtIndex(0);
                } else if (Session.getPatientIndex() != patientIndex) {
                    _listener.switchToPatientAtIndex(alert.getPatientIndex());
                }
                startActivity(csItem);

                dismiss();
            }
        }
    }

    /**
     * Creates view items for the alerts and adds them to the given base alertView.
     */
    private void createAlertViews(LayoutInflater inflater, ViewGroup alertView, List<Alert> incomingAlerts)
    {
        // Merging first lets the combined WebOnly alert go through the blank-text filter too.
        AlertDialogFragment.consolidateWebOnlyAlerts(getContext(), incomingAlerts);
        // Drop alerts that have nothing to display
        for(int i = incomingAlerts.size() - 1; i >= 0; i-- ){
            // Iterating backwards keeps the indexes of unvisited items unchanged when one is
            // removed.
            if(StringUtils.isNullOrWhiteSpace(incomingAlerts.get(i).getDisplayString(getContext()))){
                incomingAlerts.remove(i);
            }
        }
        if(incomingAlerts.isEmpty()){
           return;
        }

        for(Alert alert : incomingAlerts)
        {
            AlertView aView = new AlertView(getContext(), inflater, alertView, alert, this);
            alertView.addView(aView.getView());

            // Once set, the flag is never cleared for this fragment.
            if(alert.getAlertType() == AlertType.PUSH_NOTIFICATION_REGISTRATION)
            {
                // If we're showing a push notification registration alert then we should set a flag so we know to
                // dismiss it later if the user closes the dialog.
                _displayingPushRegistration = true;
            }
        }
    }

    /**
     * Combines all WebOnly alerts into a single WebOnly alert indicating which patients are affected by incomplete
     * content. WebOnly alerts are removed from the {@code alerts} list after this method operates and replaced with
     * the combined alert. If there are no WebOnly alerts, no alerts will be modified.
     * @param alerts List of alerts to modify. WebOnly alerts will be removed and added back as a combined alert.
     */
    public static void consolidateWebOnlyAlerts(Context context, List<Alert> alerts) {
        // The returned set holds each affected patient index once. The removed alerts are replaced
        // only when addAlertForWebOnlyAlerts adds its combined alert.
        Set<Integer> affectedPatients = AlertUtil.removeWebOnlyAlerts(alerts);
        addAlertForWebOnlyAlerts(context, alerts, affectedPatients);
    }

    /**
     * If there are any WebOnly alerts present in {@code alerts}, add a WebOnly alert with the patient names that
     * are affected.
     * @param alerts List of alerts to add the combined WebOnly alert to.
     */
    @SuppressWarnings("deprecation")
    private static void addAlertForWebOnlyAlerts(Context context, List<Alert> alerts, Set<Integer> affectedPatients ) {
        // When 2016 alerts are disabled, the WebOnly alerts stay removed and no combined alert is
        // added.
        if(!affectedPatients.isEmpty() && AlertsService.is2016AlertsEnabled()) {
            List<String> nicknames = new ArrayList<>();
            for (Integer patientIndex : affectedPatients) {
                PatientAccess patient = Session.getPatientAtIndex(patientIndex);
                // Refusal patients are named through PatientDisplayManager instead of by nickname.
                // Names follow the set's iteration order.
                nicknames.add( patient.isRefusalPatient() ?
                        PatientDisplayManager.getNameForRefusalPatient(context, patient, true) : patient.getNickname() );
            }
            // onClick treats a negative patient index on an alert as patient 0.
            alerts.add(AlertUtil.makeJumpToWebAlert(context, nicknames, -1));
        }
    }

    /**
     * Return the list of alerts that should be shown in this dialog.
     */
    private List<Alert> getAlerts()
    {
        return AlertsManager.getInstance().getAllCachedAlerts();
    }

    /**
     * Sets the layout parameters of this dialog: sizes it to fit its content within the available screen space and
     * positions it below the action bar.
     */
    private void setDialogLayoutParams()
    {
        // This is called whenever we rotate or otherwise need to update layout of the dialog
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();

        // Get information about the screen dimensions
        Point screenSize = getScreenSize();

        // Compute some constants. We have height from the top of the screen to the action bar, and we have a required
        // minimum touchable size on the other sides of the screen.
        float actionBarSize = UiUtil.getDimensionFromAttribute(getContext(), android.R.attr.actionBarSize);
        // minTouchable is subtracted once from the width and once from the height, so the dialog
        // never covers that strip of screen.
        float minTouchable = getResources().getDimension(R.dimen.wp_general_mintouchable);

        // Compute the max width of the dialog
        int maxWidth = getMaxDialogWidth(screenSize, minTouchable);

        // Compute the max height of the dialog
        int maxHeight = getMaxDialogHeight(screenSize, actionBarSize, minTouchable);

        // Compute the dialog size based on maximum available size
        Point dialogSize = getDialogSize(maxWidth, maxHeight);

        // Update the parameters with the computed dimensions
        params.width = dialogSize.x;
        params.height = dialogSize.y;

        //should be top-left
        if (!getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            // The dialog is anchored to the top-left corner, or to the top-right in right-to-left
            // layouts.
            params.gravity = Gravity.LEFT | Gravity.TOP;
        } else {
            params.gravity = Gravity.RIGHT | Gravity.TOP;
        }

        // Disable dimming behind the dialog
        params.flags = params.flags & ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        // Move the view down by the height of the action bar.
        params.y = Math.round(actionBarSize);

        // Changes to the attributes take effect only once they are set back on the window.
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
    }

    /**
     * Get the maximum width that the dialog should be.
     * @param screenSize Full size of the screen.
     * @param minTouchable Min touchable margin buffer size.
     * @return Maximum pixel width to consider for the dialog.
     */
    private int getMaxDialogWidth(Point screenSize, float minTouchable)
    {
        // Example: a 1080 px wide screen with a 48 px minTouchable gives 1032 px.
        return Math.round(screenSize.x - minTouchable);
    }

    /**
     * Get the maximum height that the dialog should be.
     * @param screenSize Full size of the screen.
     * @param actionBarSize Height of the action bar.
     * @param minTouchable Min touchable margin buffer size.
     * @return Maximum pixel height to consider for the dialog.
     */
    private int getMaxDialogHeight(Point screenSize, float actionBarSize, float minTouchable)
    {
        int statusBarSize = getStatusBarHeight();
        // Example: 1920 - 168 action bar - 48 minTouchable - 72 status bar = 1632 px. The status
        // bar counts as 0 when its resource is not found.
        return Math.round(screenSize.y - actionBarSize - minTouchable - statusBarSize);
    }

    /**
     * Get the display size properties.
     * @return Point model where point.x is the width of the screen in pixels and point.y is the
     * height of the screen in pixels respectively.
     */
    private Point getScreenSize()
    {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        return screenSize;
    }

    /**
     * Computes the view dimensions that the contents of the dialog will take in both dimensions separately. This
     * handles cases where we should use each dimension independently.
     * @param maxWidth Maximum width to allocate to the dialog. If this limit is exceeded, the content should wrap.
     * @param maxHeight Maximum height to allocate to the dialog. If this limit is exceeded, the content should wrap.
     * @return The desired size for the dialog, calculated to fit the maximum height and width.
     */
    private Point getDialogSize(int maxWidth, int maxHeight)
    {
        // Create the point we will return with the default parameters
        Point dialogSize = new Point();
        // If measuring throws, the dialog keeps the maximum size.
        dialogSize.y = maxHeight;
        dialogSize.x = maxWidth;

        // Try to measure the dialog's content for its dimensions
        try
        {
            View dialogView = getDialog().getWindow().getDecorView();

            // We will use AT MOST when specifying the contents size, so they will fill only as much space
            // as needed but never more than the maximum width or height allowed
            int widthSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);

            // Perform a measurement of our view using the provided specs
            getChildFragmentManager().executePendingTransactions();
            dialogView.measure(widthSpec, heightSpec);

            // Use the measured dimensions
            dialogSize.y = dialogView.getMeasuredHeight();
            dialogSize.x = dialogView.getMeasuredWidth();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Return the computed size
        return dialogSize;
    }

    /**
     * Get the status bar size.
     * @return The height of the status bar in pixels.
     */
    private int getStatusBarHeight()
    {
        int statusBarHeight = 0;

        // Check if Android API supports the status bar height resource
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system has no such dimension.
        if(resourceId != 0)
        {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        // Return the height
        return statusBarHeight;
    }

    /**
     * Launches MyChart website with the main page as the landing page.
     * Also dismisses the fragment after.
     */
    private void launchMyChartWebsite()
    {
        // The lock is taken before the URL request starts and released in onDetach.
        WebSessionManager.startJumpTokenLaunchLock();
        _hasJumpTokenLock = true;
        WebPageService.createMyChartUrlForMode(getContext(), "localeawaremainpage", "",
                Collections.emptyMap(),
                0,
                new WebPageService.ICreateMyChartUrlCallback() {
                    @Override
                    public void onUrlCreated(WebPageService.IMyChartUrlResponse response) {
                        WebUtil.launchBrowser(getActivity(),
                                response.getMyChartUrl());
                        // After the browser opens, all alerts are marked for a refresh on resume,
                        // and the dialog closes.
                        Session.setRefreshAllAlertsOnResume(true);
                        dismiss();
                    }

                    @Override
                    public void onUrlCreationFailed(CallInformation callInfo) {
                        // On failure the dialog stays open, and the lock is held until the
                        // fragment detaches.
                        Toast.makeText(getContext(), R.string.wp_error_cannot_launch_web, Toast.LENGTH_LONG).show();
                    }
                });
    }

    //region Fields

    private IAlertListener _listener;
    boolean _hasJumpTokenLock = false;

    //A view group showing the current alerts + associated views.
    ViewGroup _alertsViewGroup;
    boolean _displayingPushRegistration;

    //endregion
}
