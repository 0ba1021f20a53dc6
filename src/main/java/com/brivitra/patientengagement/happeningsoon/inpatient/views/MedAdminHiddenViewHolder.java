/*
 * Shows a row saying that medications are hidden, and can optionally explain which proxies cannot
 * see them. bind shows or hides the row, tints its background from the theme when one is given,
 * and picks one of two messages based on the proxy list. With a non-empty list, the info button
 * appears and the row opens an AlertDialog that lists one proxy per line. Otherwise the button is
 * hidden and taps are cleared. The click listener is a static nested class that holds only the
 * list, not the holder.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.happeningsoon.R;

import java.util.List;

public class MedAdminHiddenViewHolder extends RecyclerView.ViewHolder {
    private final TextView _hiddenTextView;
    private final ImageView _hiddenInfoButton;

    public MedAdminHiddenViewHolder(final @NonNull View view) {
        super(view);
        _hiddenTextView = (TextView) view.findViewById(R.id.event_details_hidden_medications_label);
        _hiddenInfoButton = (ImageView) view.findViewById(R.id.event_details_hidden_medications_info_button);
    }

    /**
     * When isVisible is false the method returns early and leaves the text, button and listener as
     * they were. The hidden row cannot be tapped in that state.
     */
    public void bind(final boolean isVisible, final @Nullable List<String> proxiesWhoCantAccessMed,
                     final IPETheme theme) {

        if (!isVisible) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        // With a null theme the background is not touched, so a recycled row keeps any color set
        // by an earlier bind.
        if(theme != null){
            itemView.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        if (proxiesWhoCantAccessMed != null && proxiesWhoCantAccessMed.size() > 0) {
            // Some proxies can't view the hidden medications; tapping lists them in a dialog.
            _hiddenTextView.setText(R.string.wp_happening_soon_medications_hidden_multi);
            _hiddenInfoButton.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(new OnConfidentialMedInfoClickListener(proxiesWhoCantAccessMed));
        } else {
            // No proxy list to show, so the row is not tappable.
            _hiddenTextView.setText(R.string.wp_happening_soon_medications_hidden_all);
            _hiddenInfoButton.setVisibility(View.GONE);
            // Clearing the listener stops a recycled row from keeping the dialog listener it got
            // when it was bound to a list.
            itemView.setOnClickListener(null);
        }
    }

    /**
     * The listener keeps the reference it was given and reads it only when the row is tapped.
     */
    private static class OnConfidentialMedInfoClickListener implements View.OnClickListener {
        private final List<String> _proxiesWhoCantAccessConfMeds;

        OnConfidentialMedInfoClickListener(final List<String> _proxiesWhoCantAccessConfMeds) {
            this._proxiesWhoCantAccessConfMeds = _proxiesWhoCantAccessConfMeds;
        }

        @Override
        public void onClick(View v) {
            // If the view, its context or the list is missing, a tap does nothing and no dialog is
            // shown.
            if (v != null && v.getContext() != null && _proxiesWhoCantAccessConfMeds != null) {
                Drawable hideMedsIcon = v.getContext().getDrawable(R.drawable.wp_schedule_hide_medications_icon);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
                alertDialogBuilder.setTitle(R.string.wp_happening_soon_medications_hidden_header);
                // Names are joined with newlines, so a list of "A" and "B" gives a message of "A"
                // on the first line and "B" on the second.
                alertDialogBuilder.setMessage(TextUtils.join("\n", _proxiesWhoCantAccessConfMeds));
                alertDialogBuilder.setIcon(hideMedsIcon);
                // The only button just dismisses the dialog. No result is reported back.
                alertDialogBuilder.setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialogBuilder.create().show();
            }

        }
    }
}
