/*
 * Binds one encounter medication row: the name, a details line formatted from dose, units, route
 * and frequency, and an optional confidential-medication notice. When highlighting is on and the
 * medication is hidden from proxies, a non-empty proxy list shows one message with an info icon
 * and a tap that opens a dialog listing the proxies. Otherwise the other message shows, with no
 * icon or tap. setupInlineEducationView wires education separately, making the whole name area
 * open it. Both paths rebuild the accessibility description from what is visible at that moment,
 * so the order of these two calls decides what the description contains.
 */
package com.brivitra.patientengagement.medications.views;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.ui.InlineEducationView;
import com.brivitra.patientengagement.medications.R;
import com.brivitra.patientengagement.medications.models.EncounterSpecificMedication;

import java.util.List;

public class EncounterSpecificMedicationsSingleMedViewHolder extends EncounterSpecificMedicationsViewHolder<EncounterSpecificMedicationsSingleMedViewHolder.SingleMedInformation> {

    private final TextView _medTitleTextView;
    private final TextView _medDetailsTextView;
    private final InlineEducationView _inlineEducationButton;
    private final ConstraintLayout _medNameContainer;
    private final View _confidentialMedContainer;
    private final TextView _confidentialMedInfoText;
    private final ImageView _confidentialMedInfoIcon;
    /**
     * Used here only to format the details text.
     */
    private final Context _context;

    public EncounterSpecificMedicationsSingleMedViewHolder(View view, Context context) {
        super(view);
        _medTitleTextView = view.findViewById(R.id.wp_standard_cell_title);
        _medDetailsTextView = view.findViewById(R.id.wp_standard_cell_details);
        _inlineEducationButton = view.findViewById(R.id.wp_medication_cell_inlineeducation);
        _medNameContainer = view.findViewById(R.id.wp_medication_cell_name_container);
        _confidentialMedContainer = view.findViewById(R.id.wp_medication_confidential_med_container);
        _confidentialMedInfoText = view.findViewById(R.id.wp_medication_confidential_med_info_text);
        _confidentialMedInfoIcon = view.findViewById(R.id.wp_medication_confidential_med_info_icon);
        _context = context;
    }

    @Override
    public void bindView(@NonNull SingleMedInformation medInformation) {

        final EncounterSpecificMedication encounterSpecificMedication = medInformation.getEncounterSpecificMedication();
        final boolean highlightConfMeds = medInformation.isHighlightConfMeds();
        final List<String> proxiesWhoCantAccessConfMeds = medInformation.getProxiesWhoCantAccessConfMeds();

        // A null medication leaves the previous title, details and notice on a reused row.
        if (encounterSpecificMedication == null) return;

        // Title
        _medTitleTextView.setText(encounterSpecificMedication.getName());

        // Details
        final String details = buildDetailsText(_context, encounterSpecificMedication.getDose(), encounterSpecificMedication.getDoseUnits(), encounterSpecificMedication.getRoute(), encounterSpecificMedication.getFrequency());
        _medDetailsTextView.setText(details);

        // Confidential Meds
        _confidentialMedContainer.setOnClickListener(null);
        // Listener and clickability are reset before the branch so a recycled row never keeps a
        // dialog for another medication's proxies. Only the non-empty-list branch adds a listener
        // back, and setOnClickListener also makes the view clickable again.
        _confidentialMedContainer.setClickable(false);
        if(highlightConfMeds && encounterSpecificMedication.isHiddenFromProxies()) {
            _confidentialMedContainer.setVisibility(View.VISIBLE);
            // A null list and an empty list both take the else branch, which shows the message
            // without the icon and attaches no listener.
            if (proxiesWhoCantAccessConfMeds != null && proxiesWhoCantAccessConfMeds.size() > 0) {
                _confidentialMedInfoIcon.setVisibility(View.VISIBLE);
                _confidentialMedInfoText.setText(R.string.wp_medications_encounterspecific_confidential_meds_some);
                _confidentialMedContainer.setOnClickListener(new OnConfidentialMedInfoClickListener(proxiesWhoCantAccessConfMeds));
            } else {
                _confidentialMedInfoIcon.setVisibility(View.GONE);
                _confidentialMedInfoText.setText(R.string.wp_medications_encounterspecific_confidential_meds_all);
            }
        } else {
            _confidentialMedContainer.setVisibility(View.GONE);
        }
        
        // Runs last because the description is read back from the text and visibility just set on
        // the views.
        setupAccessibility();
    }

    @NonNull
    private String buildDetailsText(Context context, String dose, String doseUnits, String route, String frequency) {
        if (context == null) return "";
        String resultStr = context.getString(R.string.wp_medications_encounterspecific_medication_detail_label, dose, doseUnits, route, frequency);
        resultStr = resultStr.trim();
        // Only space characters are collapsed; tabs and newlines are kept.
        resultStr = resultStr.replaceAll(" {2,}", " ");
        return resultStr;
    }

    @Override
    public void setupInlineEducationView(@NonNull final IInlineEducationSource educationSource, @NonNull final IComponentHost hostComponent, @NonNull final EncounterContext encounterContext, @NonNull final Fragment parentFragment) {

        _inlineEducationButton.setInlineEducationSource(educationSource, hostComponent, encounterContext, encounterContext, parentFragment);
        // A tap anywhere on the name container is forwarded to the education button's own click
        // handler, so the larger area acts like the button.
        _medNameContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _inlineEducationButton.onInlineEducationViewClick();
            }
        });
        // Made visible before setupAccessibility so the education text is included in the
        // description.
        _inlineEducationButton.setVisibility(View.VISIBLE);

        setupAccessibility();
    }

    private void setupAccessibility() {
        // Starts as "title, details"; the confidential text and then the education text are
        // appended only when their conditions below hold.
        String contentDescription = _medTitleTextView.getText().toString() + ", " + _medDetailsTextView.getText().toString();

        // Matches only the no-proxy-list case, where the notice shows without its icon and without
        // a tap action.
        if (_confidentialMedContainer.getVisibility() == View.VISIBLE && _confidentialMedInfoIcon.getVisibility() == View.GONE) {
            contentDescription = contentDescription + ", " + _confidentialMedInfoText.getText().toString();
        }

        if (_inlineEducationButton.getVisibility() == View.VISIBLE) {
            contentDescription = contentDescription + ", " + _inlineEducationButton.getAccessibilityText();
        }

        // The description goes on the name container, which is also the view that receives the
        // education tap.
        _medNameContainer.setContentDescription(contentDescription);
    }

    /**
     * Inputs for one row; the linked holder builds one per nested medication, sharing one flag and
     * one proxy list across them.
     */
    public static class SingleMedInformation {
        private final EncounterSpecificMedication _encounterSpecificMedication;
        private final boolean _highlightConfMeds;
        private final List<String> _proxiesWhoCantAccessConfMeds;

        public SingleMedInformation(EncounterSpecificMedication medication, boolean highlightConfMeds, List<String> proxiesWhoCantAccessConfMeds) {
            _encounterSpecificMedication = medication;
            _highlightConfMeds = highlightConfMeds;
            _proxiesWhoCantAccessConfMeds = proxiesWhoCantAccessConfMeds;
        }

        @NonNull
        EncounterSpecificMedication getEncounterSpecificMedication() {
            return _encounterSpecificMedication;
        }

        boolean isHighlightConfMeds() {
            return _highlightConfMeds;
        }

        @Nullable
        List<String> getProxiesWhoCantAccessConfMeds() {
            return _proxiesWhoCantAccessConfMeds;
        }
    }

    /**
     * Static, so it holds only the proxy list and not the holder; the dialog is built from the
     * tapped view's context at the moment of the tap.
     */
    private static class OnConfidentialMedInfoClickListener implements View.OnClickListener {

        private final List<String> _proxiesWhoCantAccessConfMeds;

        OnConfidentialMedInfoClickListener(@NonNull List<String> proxiesWhoCantAccessConfMeds) {
            _proxiesWhoCantAccessConfMeds = proxiesWhoCantAccessConfMeds;
        }

        @Override
        public void onClick(View v) {
            // If any of these is null, the tap does nothing.
            if(v != null && v.getContext() != null && _proxiesWhoCantAccessConfMeds != null) {
                Context context = v.getContext();
                Drawable confidentialMedsIcon = context.getDrawable(R.drawable.wp_med_encounterspecific_hidden_medications_icon);
                if (confidentialMedsIcon != null)
                {
                    // The tint is applied only when the drawable resolved; otherwise setIcon below
                    // receives null.
                    DrawableCompat.setTint(confidentialMedsIcon, context.getResources().getColor(R.color.wp_Blue));
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle(R.string.wp_medications_encounterspecific_confidential_meds_dialog_header);
                // Each proxy name goes on its own line; for example, a list of "A" and "B" gives
                // "A\nB".
                builder.setMessage(TextUtils.join("\n", _proxiesWhoCantAccessConfMeds));
                builder.setIcon(confidentialMedsIcon);
                builder.setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The OK button only closes the dialog.
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }

    }

}
