package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.dialogs.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps runtime permission checks, an optional rationale dialog, and an optional error dialog. All
 * outcomes are reported through IRequestPermissionListener.
 */
public final class PermissionUtil
{
    /**
     * Exactly one callback is expected per request flow. Retry is raised when the user taps the
     * set-permissions button after a plain denial.
     */
    public interface IRequestPermissionListener
    {
        void onAllPermissionsGranted();
        void onAllPermissionsNotGranted();
        void onAllPermissionsNotGrantedRetry();
        void onPermissionsDismissed();
    }

    /**
     * Used only by the internal wrapper in checkAndRequestForPermissions. It receives the
     * never-ask-again outcome from the activity.
     */
    public interface IActivityRequestPermissionListener extends IRequestPermissionListener
    {
        void onPermissionsNeverAsk();
    }

    /**
     * NEVER_SHOW_ERROR forwards every denial straight to the listener. SHOW_IF_NEVER_ASK_AGAIN
     * shows the error dialog only for never-ask-again. ALWAYS_SHOW_ERROR shows it for plain
     * denials too.
     */
    public enum DeniedPermissionBehaviorEnum
    {
        NEVER_SHOW_ERROR,
        SHOW_IF_NEVER_ASK_AGAIN,
        ALWAYS_SHOW_ERROR
    }

    private PermissionUtil() {}

    /**
     * Check and request for permissions dynamically for an activity.
     * Calls {@link IRequestPermissionListener#onAllPermissionsNotGranted()} when all permissions are not granted immediately.
     * @param activity The activity to use.
     * @param requiredPermissions The required permissions to check for.
     * @param requestPermissionListener Callbacks for the caller about the outcome of the request.
     */
    public static void checkAndRequestForPermissions(final MyChartActivity activity, final String[] requiredPermissions, final IRequestPermissionListener requestPermissionListener)
    {
        // Zero resource ids mean no rationale dialog and no error dialog.
        checkAndRequestForPermissions(activity, requiredPermissions, 0, 0, DeniedPermissionBehaviorEnum.NEVER_SHOW_ERROR, 0, 0, requestPermissionListener);
    }

    /**
     * Check and request for permissions dynamically for an activity.
     * Note: When {@link DeniedPermissionBehaviorEnum} is either SHOW_IF_NEVER_ASK_AGAIN or ALWAYS_SHOW_ERROR, then errorTitle and errorMessage cannot both be 0 because it'll be ignored.
     * @param activity The activity to use.
     * @param requiredPermissions The required permissions to check for.
     * @param denyBehaviour Tells how to handle when permissions were denied or never asked again.
     * @param errorTitle The main message of the error which can be a string resource.
     * @param errorMessage The actual message of the error.
     * @param requestPermissionListener Callbacks for the caller about the outcome of the request.
     */
    public static void checkAndRequestForPermissions(final MyChartActivity activity, final String[] requiredPermissions, final DeniedPermissionBehaviorEnum denyBehaviour, final int errorTitle, final int errorMessage, final IRequestPermissionListener requestPermissionListener)
    {
        checkAndRequestForPermissions(activity, requiredPermissions, 0, 0, denyBehaviour, errorTitle, errorMessage, requestPermissionListener);
    }

    /**
     * Check and request for permissions dynamically for an activity.
     * @param activity The activity to use.
     * @param requiredPermissions The required permissions to check for.
     * @param rationaleTitle The title explaining the rationale.
     * @param rationaleMessage The message explaining the rationale.
     * @param denyBehaviour Tells how to handle when permissions were denied or never asked again.
     * @param errorTitle The main message of the error which can be a string resource.
     * @param errorMessage The actual message of the error.
     * @param requestPermissionListener Callbacks for the caller about the outcome of the request.
     */
    public static void checkAndRequestForPermissions(final MyChartActivity activity, final String[] requiredPermissions, final int rationaleTitle, final int rationaleMessage, final DeniedPermissionBehaviorEnum denyBehaviour, final int errorTitle, final int errorMessage, final IRequestPermissionListener requestPermissionListener)
    {
        checkAndRequestForPermissions(activity, requiredPermissions, rationaleTitle, rationaleMessage, denyBehaviour, errorTitle, errorMessage, R.string.wp_utils_permission_set_permissions, R.string.wp_utils_permission_nevermind, requestPermissionListener);
    }

    /**
     * Check and request for permissions dynamically for an activity.
     * @param activity The activity to use.
     * @param requiredPermissions The required permissions to check for.
     * @param rationaleTitle The title explaining the rationale.
     * @param rationaleMessage The message explaining the rationale.
     * @param denyBehaviour Tells how to handle when permissions were denied or never asked again.
     * @param errorTitle The main message of the error which can be a string resource.
     * @param errorMessage The actual message of the error.
     * @param buttonSetPermissions The button title to set permissions.
     * @param buttonNeverMind The button title to cancel the action of setting permissions.
     * @param requestPermissionListener Callbacks for the caller about the outcome of the request.
     */
    public static void checkAndRequestForPermissions(final MyChartActivity activity, final String[] requiredPermissions, final int rationaleTitle, final int rationaleMessage, final DeniedPermissionBehaviorEnum denyBehaviour, final int errorTitle, final int errorMessage, final int buttonSetPermissions, final int buttonNeverMind, final IRequestPermissionListener requestPermissionListener)
    {
        // Only permissions not yet granted are requested from the system.
        final List<String> lackingPermissions = new ArrayList<>();

        for(String permission : requiredPermissions)
        {
            if(!checkPermission(activity, permission))
            {
                lackingPermissions.add(permission);
            }
        }

        // If everything is granted, including when requiredPermissions is empty,
        // onAllPermissionsGranted runs synchronously and no dialog appears.
        if(lackingPermissions.size() == 0)
        {
            requestPermissionListener.onAllPermissionsGranted();
            return;
        }

        final String[] permissionsToRequest = lackingPermissions.toArray(new String[lackingPermissions.size()]);

        final IActivityRequestPermissionListener activityRequestListener = new IActivityRequestPermissionListener()
        {
            @Override
            public void onAllPermissionsGranted()
            {
                requestPermissionListener.onAllPermissionsGranted();
            }

            // The error dialog is shown only if a title or message id is non-zero and the behavior
            // is one of the two showing values.
            @Override
            public void onPermissionsNeverAsk()
            {
                //When permissions were never asked again, set permissions manually in the app settings
                if ((errorTitle == 0 && errorMessage == 0) || (denyBehaviour != DeniedPermissionBehaviorEnum.ALWAYS_SHOW_ERROR && denyBehaviour != DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN))
                {
                    //if there is no error message set to display or the behavior does not ask for an error here
                    requestPermissionListener.onAllPermissionsNotGranted();
                }
                else
                {
                    // true makes the dialog's set-permissions button open the app settings page
                    // instead of asking for a retry.
                    displayIncorrectPermissions(activity, errorTitle, errorMessage, buttonSetPermissions, buttonNeverMind, true, requestPermissionListener);
                }
            }

            // A plain denial shows the error dialog only with ALWAYS_SHOW_ERROR.
            @Override
            public void onAllPermissionsNotGranted()
            {
                //When permissions were denied, show the error if one is set and always wanted
                if ((errorTitle == 0 && errorMessage == 0) || denyBehaviour != DeniedPermissionBehaviorEnum.ALWAYS_SHOW_ERROR)
                {
                    //if there is no error message set to display or the behavior does not ask for an error here
                    requestPermissionListener.onAllPermissionsNotGranted();
                }
                else
                {
                    displayIncorrectPermissions(activity, errorTitle, errorMessage, buttonSetPermissions, buttonNeverMind, false, requestPermissionListener);
                }
            }

            // The caller gets retry directly from displayIncorrectPermissions, which is handed the
            // caller's listener rather than this wrapper.
            @Override
            public void onAllPermissionsNotGrantedRetry()
            {
                //Do nothing.
            }

            @Override
            public void onPermissionsDismissed()
            {
                requestPermissionListener.onPermissionsDismissed();
            }
        };

        //because requestPermissions doesn't display a rationale (if necessary), show one first when it is set and needed
        if ((rationaleTitle == 0 && rationaleMessage == 0) || !shouldShowRequestPermissionsRationale(activity, requiredPermissions))
        {
            //if there is no rationale to display or when there is no need to, just request for permissions like normal
            activity.requestPermissionsWithListener(permissionsToRequest, activityRequestListener);
        }
        else
        {
            // Declining the rationale reports not-granted without ever calling the system request.
            DialogUtil.showYesNoDialog(activity, rationaleTitle, rationaleMessage, buttonSetPermissions, buttonNeverMind,
                    new DialogUtil.IOnTwoButtonClickListener()
                    {
                        @Override
                        public void onYesClick(DialogInterface dialog, int which)
                        {
                            activity.requestPermissionsWithListener(permissionsToRequest, activityRequestListener);
                        }

                        @Override
                        public void onNoClick(DialogInterface dialog, int which)
                        {
                            requestPermissionListener.onAllPermissionsNotGranted();
                        }

                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            requestPermissionListener.onPermissionsDismissed();
                        }
                    });
        }
    }

    /**
     * Check if any of the given permissions should get a rationale.
     * @param activity The activity to use.
     * @param permissions The involved permissions.
     * @return True if any of the given permissions should show a rationale, false o.w.
     */
    private static boolean shouldShowRequestPermissionsRationale(MyChartActivity activity, String[] permissions)
    {
        for(String permission : permissions)
        {
            // One permission needing a rationale is enough to show the dialog for the whole set.
            if(ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks whether a given permission is granted.
     * @param context The context to use.
     * @param permission The involved permission.
     * @return True when the given permission is granted for the app, false otherwise.
     */
    public static boolean checkPermission(Context context, String permission)
    {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Display a UI blocking alert with a given error message saying that permissions were not granted.
     * @param errorTitle The main message of the error which can be a string resource.
     * @param errorMessage The actual message of the error.
     */
    private static void displayIncorrectPermissions(final Context context, int errorTitle, int errorMessage, final int buttonSetPermissions, final int buttonNeverMind, final boolean isNeverAskAgain, final IRequestPermissionListener requestPermissionListener)
    {
        // Yes, No, and dismiss each map to exactly one listener callback.
        DialogUtil.showYesNoDialog(context, errorTitle, errorMessage, buttonSetPermissions, buttonNeverMind, new DialogUtil.IOnTwoButtonClickListener()
        {
            @Override
            public void onYesClick(DialogInterface dialog, int which)
            {
                if(isNeverAskAgain)
                {
                    // Dismissed is reported before leaving for settings. The settings screen
                    // returns no result here, so the caller learns the new state only by checking
                    // again.
                    requestPermissionListener.onPermissionsDismissed();
                    //Open up the app settings and change the permissions from there
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    // The context comes from the activity, so no new-task flag is needed to start
                    // the settings screen.
                    context.startActivity(intent);
                }
                else
                {
                    requestPermissionListener.onAllPermissionsNotGrantedRetry();
                }
            }

            @Override
            public void onNoClick(DialogInterface dialog, int which)
            {
                requestPermissionListener.onAllPermissionsNotGranted();
            }

            @Override
            public void onDismiss(DialogInterface dialog)
            {
                requestPermissionListener.onPermissionsDismissed();
            }
        });
    }
}
