/*
 * Dialog that asks for a recipient name before a share token is requested. It builds an
 * AlertDialog whose layout holds an EditText. The positive button reports the typed text through
 * onConfirmTokenRequest. The negative button, back or an outside tap report onCancelTokenRequest.
 * onStart runs once the dialog is showing and enables the request button only for non-blank text.
 * It also adds a watcher and a character-set filter, focuses the field and opens the keyboard.
 * Button text and the field's background take the current organization's theme when one exists.
 */
package com.brivitra.patientengagement.shareeverywhere;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

/**
 * Responsible for the share token request dialog which appears when the user taps the request token
 * button in {@link ShareEverywhereFragment}.
 *
 * When the user confirms the dialog,
 * {@link IOnShareEverywhereRequestTokenAlertListener#onConfirmTokenRequest(String)}
 * will be called.
 */
public class ShareEverywhereRequestTokenAlertFragment extends DialogFragment {

    /**
     * Receives the result of the {@link ShareEverywhereRequestTokenAlertFragment} dialog.
     */
    public interface IOnShareEverywhereRequestTokenAlertListener {
        void onConfirmTokenRequest(String name);

        void onCancelTokenRequest();
    }


    /**
     * Set by the parent through setListener; while it is null, confirm and cancel are not
     * reported.
     */
    private IOnShareEverywhereRequestTokenAlertListener _listener;

    public static ShareEverywhereRequestTokenAlertFragment newInstance() {
        return new ShareEverywhereRequestTokenAlertFragment();
    }


    public void setListener(IOnShareEverywhereRequestTokenAlertListener listener) {
        _listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.wp_share_everywhere_alert_title));
        builder.setMessage(getContext().getString(R.string.wp_share_everywhere_alert_message));
        builder.setView(R.layout.wp_sew2_request_token_alert_fragment);

        // The text is read from the dialog's field at tap time; if the field cannot be found the
        // name is "".
        builder.setPositiveButton(R.string.wp_share_everywhere_alert_button_request, (dialog, which) -> {
            EditText editText = getAccessorNameEditText();
            // The text is passed on untrimmed, so " Ann " keeps its spaces.
            String name = editText != null ? editText.getText().toString() : "";
            if (_listener != null) {
                _listener.onConfirmTokenRequest(name);
            }
        });

        // The negative button and onCancel both report cancel, so the parent enables its request
        // button again either way.
        builder.setNegativeButton(R.string.wp_share_everywhere_alert_button_cancel, (dialog, which) -> {
            if (_listener != null) {
                _listener.onCancelTokenRequest();
            }
        });

        AlertDialog dialog = builder.create();
        // The buttons exist only once the dialog is shown, which is why the coloring waits for the
        // show listener.
        dialog.setOnShowListener(dialogInterface -> setButtonColors(dialog));
        return dialog;
    }

    @Override
    public void onStart() {
        // DialogFragment shows its dialog during super.onStart(), so the button and field lookups
        // below must come after this call.
        super.onStart();

        // The request button is enabled only when the text is not blank; the TextWatcher keeps
        // it in sync as the text changes.
        Button requestButton = getRequestButton();
        if (requestButton != null) {
            EditText currentEditText = getAccessorNameEditText();
            // This sets the starting state: an empty field leaves the button disabled, and text
            // restored after recreation enables it.
            requestButton.setEnabled(currentEditText != null && !StringUtils.isNullOrWhiteSpace(currentEditText.getText()));
        }

        configureAccessorNameEditText();
        EditText editText = getAccessorNameEditText();
        if (editText != null) {
            editText.requestFocus();
            // Posted so the keyboard request runs after focus is taken and the view is attached.
            // It also announces the dialog message for accessibility services.
            editText.post(() -> {
                InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                editText.announceForAccessibility(getContext().getString(R.string.wp_share_everywhere_alert_message));
            });
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Called when the dialog is cancelled by back or an outside tap; the negative button is
        // reported through its own handler.
        if (_listener != null) {
            _listener.onCancelTokenRequest();
        }
    }

    @Nullable
    private Button getRequestButton() {
        // getDialog returns null before the dialog is created and after it is gone, so both
        // getters may return null.
        AlertDialog alertDialog = (AlertDialog)getDialog();
        if (alertDialog == null) {
            return null;
        }
        return alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Nullable
    private EditText getAccessorNameEditText() {
        AlertDialog alertDialog = (AlertDialog)getDialog();
        if (alertDialog == null) {
            return null;
        }
        // The field is looked up through the dialog because its layout was given to the builder
        // rather than inflated by this fragment.
        return alertDialog.findViewById(R.id.wp_share_everywhere_alert_edittext);
    }

    private void configureAccessorNameEditText() {
        EditText editText = getAccessorNameEditText();
        if (editText == null) {
            return;
        }

        // enable requesting the token only when the edittext has text
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // For example, "   " disables the request button and "a" enables it.
                boolean enableButton = !StringUtils.isNullOrWhiteSpace(editable);
                Button requestButton = getRequestButton();
                if (requestButton != null) {
                    requestButton.setEnabled(enableButton);
                }
            }
        });

        // restrict input to the supported character set
        editText.setFilters(new InputFilter[]{new CharacterSetInputFilter(getContext())});
        // The field's background drawable is tinted only when the current organization has a
        // theme.
        if (ContextProvider.getThemeForCurrentOrganization() != null) {
            UiUtil.colorifyDrawable(getContext(), editText.getBackground());
        }
    }

    private void setButtonColors(AlertDialog dialog) {
        // Without a theme the buttons keep the default dialog colors.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme == null) {
            return;
        }
        // Both buttons get the same tint color.
        int accentColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
        Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (okButton != null) {
            okButton.setTextColor(accentColor);
        }

        Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (cancelButton != null) {
            cancelButton.setTextColor(accentColor);
        }
    }

}
