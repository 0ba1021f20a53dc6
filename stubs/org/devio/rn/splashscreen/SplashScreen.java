// Stand-in for react-native-splash-screen's SplashScreen (an npm-only library): shows the app's
// "launch_screen" layout in a full-screen dialog over the activity, as the library does, until
// JavaScript would hide it.
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;

public class SplashScreen {
    private static Dialog sSplashDialog;

    public static void show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        int layout = activity.getResources().getIdentifier("launch_screen", "layout", activity.getPackageName());
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        if (layout != 0) {
            dialog.setContentView(layout);
        }
        dialog.setCancelable(false);
        dialog.show();
        sSplashDialog = dialog;
    }
}
