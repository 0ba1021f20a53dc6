/*
 * Shows a yes/no alert before the app hands an address to another app or starts a file download,
 * then passes the choice back to a listener. The action, the address and the download details
 * travel in the fragment's arguments, so a dialog recreated by the framework builds the same
 * prompt again. onCreateDialog reads them back and chooses the text by action. Each button looks
 * the listener up when it is clicked, so the answer goes to whichever listener is attached at that
 * moment.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.R;

/**
 * Asks the user before the app leaves for another app or downloads a file. The answer goes to the
 * target fragment, else the parent fragment, else the activity, when it is a {@link Listener}.
 */
public class ExternalJumpDialogFragment extends DialogFragment {

    public enum Action {
        LAUNCH_APP,
        DOWNLOAD_FILE
    }

    public interface Listener {
        /**
         * fileDownloadArgs is whatever newInstance was given and may be null, as it is for
         * LAUNCH_APP from the web view fragment.
         */
        void onYesClicked(Action action, Uri urlToLaunch, FileDownloadArgs fileDownloadArgs);

        void onNoClicked(Uri urlToLaunch);
    }

    private static final String KEY_ACTION = "ExternalJumpDialogFragment.KEY_ACTION";
    private static final String KEY_URI = "ExternalJumpDialogFragment.KEY_URI";
    private static final String KEY_FILE_DOWNLOAD_ARGS = "ExternalJumpDialogFragment.KEY_FILE_DOWNLOAD_ARGS";

    /**
     * The action is stored as a Serializable enum and the address and download details as
     * Parcelables. A null value is stored as null and read back as null in onCreateDialog.
     */
    public static ExternalJumpDialogFragment newInstance(Action action, Uri uri, FileDownloadArgs fileDownloadArgs) {
        ExternalJumpDialogFragment fragment = new ExternalJumpDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_ACTION, action);
        args.putParcelable(KEY_URI, uri);
        args.putParcelable(KEY_FILE_DOWNLOAD_ARGS, fileDownloadArgs);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        final Action action = (Action) args.getSerializable(KEY_ACTION);
        final Uri uri = args.getParcelable(KEY_URI);
        final FileDownloadArgs fileDownloadArgs = args.getParcelable(KEY_FILE_DOWNLOAD_ARGS);
        Context context = requireContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Only DOWNLOAD_FILE gets the download message. Any other value, including a null action,
        // falls to the else branch and shows the launch title instead.
        if (action == Action.DOWNLOAD_FILE) {
            builder.setMessage(R.string.wp_webview_download_prompt);
        } else {
            builder.setTitle(R.string.wp_mychart_custom_feature_external_launch_title);
        }
        builder.setPositiveButton(R.string.wp_mychart_custom_feature_external_launch_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is resolved at click time rather than kept from creation. When none
                // is found, the click does nothing beyond the dialog closing.
                Listener listener = getListener();
                if (listener != null) {
                    listener.onYesClicked(action, uri, fileDownloadArgs);
                }
            }
        });
        builder.setNegativeButton(R.string.wp_mychart_custom_feature_external_launch_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Listener listener = getListener();
                if (listener != null) {
                    listener.onNoClicked(uri);
                }
            }
        });
        return builder.create();
    }

    @SuppressWarnings("deprecation")
    private Listener getListener() {
        // The order matters: the target fragment wins over the parent fragment, which wins over
        // the activity. A dialog shown with setTargetFragment therefore answers that fragment even
        // when its parent or activity also implements Listener.
        Fragment target = getTargetFragment();
        if (target instanceof Listener) {
            return (Listener) target;
        }
        if (getParentFragment() instanceof Listener) {
            return (Listener) getParentFragment();
        }
        if (getActivity() instanceof Listener) {
            return (Listener) getActivity();
        }
        return null;
    }
}
