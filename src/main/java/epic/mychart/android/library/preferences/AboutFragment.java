/*
 * Shows a read-only about dialog for one preference entry: the message is the about text filled
 * with the installed app's version name and the current calendar year, and an OK button dismisses
 * it. newInstance ties the dialog to the preference fragment that opens it, and no preference
 * value is read or saved.
 */
package epic.mychart.android.library.preferences;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceDialogFragmentCompat;

import epic.mychart.android.library.R;

import java.util.Calendar;

public class AboutFragment extends PreferenceDialogFragmentCompat implements DialogInterface.OnClickListener {

    public static AboutFragment newInstance(Fragment ctx) {
        Bundle args = new Bundle();
        AboutFragment frag = new AboutFragment();
        // The base dialog class finds its preference by looking up this key in the target
        // fragment, so the key must match the about preference.
        args.putString(ARG_KEY, ctx.getString(R.string.wp_key_preferences_about));
        frag.setArguments(args);
        frag.setTargetFragment(ctx, 0);
        return frag;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder d = new AlertDialog.Builder(getContext());

        try {
            // If the package lookup throws, the message is never set and the dialog shows only its
            // title and button.
            String pkgName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            String currentYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
            d.setMessage(getString(R.string.wp_menuabout_text, pkgName, currentYear));
        } catch (PackageManager.NameNotFoundException e) {
            // this should never be reached (we need to know our own package)
        }
        d.setTitle(R.string.wp_menu_about);
        d.setPositiveButton(R.string.wp_generic_ok, this);

        return d.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

}
