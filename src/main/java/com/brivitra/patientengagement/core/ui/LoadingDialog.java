package com.brivitra.patientengagement.core.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.R;

/**
 * A modal "loading" spinner shown over a fragment while it waits for the server.
 */
public class LoadingDialog extends DialogFragment {

    private static final String TAG = "LoadingDialog#TAG";

    public LoadingDialog() {
        setCancelable(false);
    }

    /**
     * Shows the spinner over the fragment, unless it already shows.
     */
    public static void showLoadingIndicator(Fragment fragment) {
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        FragmentManager fragmentManager = fragment.getChildFragmentManager();
        if (fragmentManager.findFragmentByTag(TAG) == null && !fragmentManager.isStateSaved()) {
            new LoadingDialog().show(fragmentManager, TAG);
        }
    }

    public static void dismissLoadingIndicator(Fragment fragment) {
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        Fragment dialog = fragment.getChildFragmentManager().findFragmentByTag(TAG);
        if (dialog instanceof LoadingDialog) {
            ((LoadingDialog) dialog).dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        int padding = Math.round(24 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(requireContext()));
        TextView message = new TextView(requireContext());
        message.setText(R.string.wp_generic_loading_message);
        message.setPadding(padding, 0, 0, 0);
        content.addView(message);
        return new AlertDialog.Builder(requireContext()).setView(content).create();
    }
}
