package com.brivitra.patientengagement.core.utilities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;

/**
 * Alerts shown as dialog fragments, with button colors from the organization's theme.
 */
public final class AlertUtil {

    private AlertUtil() {
    }

    /**
     * @param theme the theme that colors the buttons; null for the default colors
     */
    public static AlertDialogFragment makeAlertFragment(Context context, IPETheme theme, CharSequence title,
                                                        CharSequence message, boolean cancelable) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putCharSequence(AlertDialogFragment.KEY_TITLE, title);
        args.putCharSequence(AlertDialogFragment.KEY_MESSAGE, message);
        if (theme != null && context != null) {
            args.putInt(AlertDialogFragment.KEY_BUTTON_COLOR, theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR));
        }
        fragment.setArguments(args);
        fragment.setCancelable(cancelable);
        return fragment;
    }

    /**
     * Uses the theme of the context's organization.
     */
    public static AlertDialogFragment makeAlertFragment(Context context, OrganizationContext organizationContext,
                                                        CharSequence title, CharSequence message, boolean cancelable) {
        IPETheme theme = null;
        if (organizationContext != null && organizationContext.getOrganization() != null) {
            theme = organizationContext.getOrganization().getTheme();
        }
        if (theme == null) {
            theme = ContextProvider.getThemeForCurrentOrganization();
        }
        return makeAlertFragment(context, theme, title, message, cancelable);
    }

    /**
     * An alert with a title, a message and up to three buttons. Button listeners are kept by the
     * instance; a button dismisses the alert after its listener runs.
     */
    public static class AlertDialogFragment extends DialogFragment {
        static final String KEY_TITLE = "AlertDialogFragment.KEY_TITLE";
        static final String KEY_MESSAGE = "AlertDialogFragment.KEY_MESSAGE";
        static final String KEY_BUTTON_COLOR = "AlertDialogFragment.KEY_BUTTON_COLOR";

        private CharSequence _positiveText;
        private CharSequence _negativeText;
        private CharSequence _neutralText;
        private DialogInterface.OnClickListener _positiveListener;
        private DialogInterface.OnClickListener _negativeListener;
        private DialogInterface.OnClickListener _neutralListener;

        public AlertDialogFragment() {
        }

        public void addPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            _positiveText = text;
            _positiveListener = listener;
        }

        public void addNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            _negativeText = text;
            _negativeListener = listener;
        }

        public void addNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            _neutralText = text;
            _neutralListener = listener;
        }

        /**
         * Adds an "OK" positive button.
         */
        public void addOKButton(Context context, DialogInterface.OnClickListener listener) {
            addPositiveButton(context != null ? context.getText(android.R.string.ok) : "OK", listener);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments() != null ? getArguments() : new Bundle();
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            CharSequence title = args.getCharSequence(KEY_TITLE);
            if (!StringUtils.isNullOrWhiteSpace(title)) {
                builder.setTitle(title);
            }
            builder.setMessage(args.getCharSequence(KEY_MESSAGE));
            if (_positiveText == null && _negativeText == null && _neutralText == null) {
                // Restored without its buttons: an OK button still lets the user close it.
                addOKButton(getContext(), null);
            }
            if (_positiveText != null) {
                builder.setPositiveButton(_positiveText, _positiveListener);
            }
            if (_negativeText != null) {
                builder.setNegativeButton(_negativeText, _negativeListener);
            }
            if (_neutralText != null) {
                builder.setNeutralButton(_neutralText, _neutralListener);
            }
            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(isCancelable());
            if (args.containsKey(KEY_BUTTON_COLOR)) {
                final int color = args.getInt(KEY_BUTTON_COLOR);
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                            Button button = dialog.getButton(which);
                            if (button != null) {
                                button.setTextColor(color);
                            }
                        }
                    }
                });
            }
            return dialog;
        }
    }
}
