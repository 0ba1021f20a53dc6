/*
 * Binds one Medication to a recycled card view for the medication list. getHolder looks up the
 * card's child views once per view and caches them in a ViewHolder, and setViewFromHolder then
 * fills that holder on every bind, using MedicationDisplayManager for the name, description,
 * refill status, refill text and instructions. Admission comes from two sources, the session
 * patient captured at construction and the flag passed in, and either one suppresses the refill
 * status lookup and the refill button. Tapping a card's refill button stores the whole list in
 * Session and opens MedRefillListActivity with that card's medication as the "SelectMedication"
 * extra.
 */
package epic.mychart.android.library.medications;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customadapters.ListItemAdapter;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.AndroidApi;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.Date;
import java.util.List;

/**
 * Adapter for the medication list. Provides access to the underlying medication data.
 */
/* package */class MedicationListAdapter extends ListItemAdapter<Medication>
{
    /**
     * The refill button shows only when this is true, the medication can be refilled, and neither
     * admission source says the patient is admitted.
     */
    private final boolean _allowRxRefill;
    private final boolean _isAdmittedForMedRefill;
    /**
     * The same list handed to the base adapter; the click handler passes this whole list to
     * Session, not just the tapped item.
     */
    private List<Medication> _medList;
    /**
     * Read from Session once, in the constructor, so every bind uses this snapshot even if the
     * session's current patient changes later.
     */
    private PatientAccess _patientAccess;

    /**
     * Instantiates a new Medication list adapter.
     *
     * @param context         the context
     * @param medications     the medications
     * @param allowRxRefill   the allow Rx refill
     * @param isAdmittedForMedRefill representation of the admission status of the user for medication refills
     */
    MedicationListAdapter(Context context, List<Medication> medications, boolean allowRxRefill, boolean isAdmittedForMedRefill)
    {
        super(context, R.layout.wp_med_card, medications);
        _allowRxRefill = allowRxRefill;
        _medList = medications;
        _patientAccess = Session.getCurrentPatient();
        _isAdmittedForMedRefill = isAdmittedForMedRefill;
    }

    @Override
    protected void setViewFromHolder(int position, final Medication medication, Object holderObj, final Context context)
    {
        final ViewHolder holder = (ViewHolder)holderObj;

        // The listener is replaced on every bind because views are recycled; it captures this
        // bind's medication, so a reused card opens the refill screen for the medication it now
        // shows.
        holder._medRefillButton.setOnClickListener(new View.OnClickListener()
                                                     {
                                                         @Override
                                                         public void onClick(View v)
                                                         {
                                                             // The full list goes into Session and the tapped
                                                             // medication travels as a Parcelable extra, so the
                                                             // new activity gets both.
                                                             Session.setMedicationList(_medList);

                                                             Intent intent = new Intent(context, MedRefillListActivity.class);
                                                             intent.putExtra("SelectMedication", medication);
                                                             context.startActivity(intent);
                                                         }
                                                     });

        // Basic medication info
        holder._medName.setText(MedicationDisplayManager.getDisplayName(medication, context));

        //Medication future start date
        boolean isFutureStartDate = false;
        // A start date counts as future only when it is non-null, not flagged to be ignored, and
        // later than the current time at bind, e.g. a start date of tomorrow gives true and one
        // earlier today gives false.
        if(!medication.ignoreFutureStartDate() && medication.getStartDate() != null){
            isFutureStartDate = medication.getStartDate().after(new Date());
        }
        String medDesc = MedicationDisplayManager.getMedicationDescription(medication, this.context);
        if (!StringUtil.isNullOrEmpty(medDesc)) {
            holder._medDose.setText(medDesc);
            holder._medDose.setVisibility(View.VISIBLE);
        } else {
            holder._medDose.setVisibility(View.GONE);
        }
        // If either admission source is true, the short-circuit skips
        // setMedicationRefillStatusText and the refill text is used instead. Otherwise that call
        // writes a status into _medRefillInfo with eligible passed as false, so its
        // disabled-status fallback never fires, and the refill text is used only when it returns
        // false because no status applied.
        if ( (_patientAccess != null && _patientAccess.isAdmitted()) || this._isAdmittedForMedRefill ||
                    !MedicationDisplayManager.setMedicationRefillStatusText(holder._medRefillInfo,
                                                                            medication,
                                                                            false,
                                                                            context,
                                                                            _isAdmittedForMedRefill))
        {
            String refills = MedicationDisplayManager.getMedicationRefillText(medication, this.context);
            if (!StringUtil.isNullOrEmpty(refills))
            {
                holder._medRefillInfo.setText(refills);
                // While admitted, the refill text takes the dose line's color so it does not stand
                // out.
                if ( (_patientAccess != null && _patientAccess.isAdmitted()) || this._isAdmittedForMedRefill){
                    holder._medRefillInfo.setTextColor(holder._medDose.getCurrentTextColor());
                }
                //If the patient is not admitted and the prescription is expired or has no refills left,
                //use the notification color, otherwise the refill text color.
                else {
                    // Zero refills or a dated expiration selects the notification color; e.g. "0"
                    // gives the notification color, "3" and non-digit text such as "unlimited"
                    // give the refill text color.
                    boolean expired = MedicationDisplayManager.hasNoRefillRemaining(medication
                    ) || (medication.isExpired() && medication.getExpirationDate() != null);
                    holder._medRefillInfo.setTextColor(AndroidApi.getColor(this.context,
                            expired ? R.color.wp_notification : R.color.wp_refilltextcolor));
                }


                holder._medRefillInfo.setVisibility(View.VISIBLE);
            }
            else
            {
                // Hidden when there is nothing to show, e.g. a blank refills value on a medication
                // that has not expired.
                holder._medRefillInfo.setVisibility(View.GONE);
            }
        }
        else
        {
            // The status text and its color were already set by setMedicationRefillStatusText, so
            // the view only needs to be made visible.
            holder._medRefillInfo.setVisibility(View.VISIBLE);
        }

        //Medication instructions
        holder._medInstruction.setVisibility(View.GONE);
        // Warnings take priority in this order: pending update, then future start date, then
        // possible duplicate. The duplicate warning is appended after either of the first two, and
        // only the duplicate-only case still shows the instructions and may show the refill
        // button.
        if (medication.hasPendingUpdate() || isFutureStartDate || medication.isPossibleDuplicate())
        {
            StringBuilder instructionsString = new StringBuilder();
            holder._medIcon.setImageResource(R.drawable.wp_icon_warning);
            holder._medIcon.setVisibility(View.VISIBLE);
            // Yields an empty description when the only warning is a possible duplicate.
            holder._medIcon.setContentDescription(getWarningIconContentDescription(isFutureStartDate, medication.hasPendingUpdate(), medication.getStartDate()));
            holder._medInstruction.setVisibility(View.VISIBLE);

            if (medication.hasPendingUpdate())
            {
                // A medication with a pending update never offers a refill, whatever its other
                // flags are.
                holder._medRefillButton.setVisibility(View.GONE);
                
                instructionsString.append(context.getString(R.string.wp_medicationbody_pendUpdateWarning));
                if (medication.isPossibleDuplicate())
                {
                    instructionsString.append("\n\n");
                    instructionsString.append(context.getString(R.string.wp_medicationbody_possibleduplicate_warning));
                }
            }
            else if (isFutureStartDate)
            {
                holder._medRefillButton.setVisibility(View.GONE);
                
                instructionsString.append(context.getString(R.string.wp_medicationbody_futureStartDateWarning,
                                                            DateUtil.dateToString(context,
                                                                                  medication.getStartDate(),
                                                                                  DateUtil.DateFormatType.LONG)));
                if (medication.isPossibleDuplicate())
                {
                    instructionsString.append("\n\n");
                    instructionsString.append(context.getString(R.string.wp_medicationbody_possibleduplicate_warning));
                }
            }
            else if (medication.isPossibleDuplicate())
            {
                // The blank-line separator is added before the instructions are known; if they
                // turn out to be empty, the trim below removes it.
                instructionsString.append(context.getString(R.string.wp_medicationbody_possibleduplicate_warning));
                instructionsString.append("\n\n");
                // The same refill-button rule as in the branch without warnings.
                if (_allowRxRefill && medication.canRefill() && (_patientAccess == null || !_patientAccess.isAdmitted()) && !_isAdmittedForMedRefill)
                {
                    holder._medRefillButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder._medRefillButton.setVisibility(View.GONE);
                }


                String instructions = MedicationDisplayManager.getMedInstructions(medication, getContext());
                if (!StringUtil.isNullOrEmpty(instructions))
                {
                    instructionsString.append(instructions);
                }
            }

            // The trim drops trailing separators, e.g. a duplicate warning followed by "\n\n" and
            // no instructions becomes the warning alone.
            holder._medInstruction.setText(instructionsString.toString().trim());
        }
        else
        {
            // Populate med instructions
            GenericUtil.showIfPresent(holder._medInstruction, MedicationDisplayManager.getMedInstructions(medication, getContext()));

            // No warning, so hide the warning icon
            holder._medIcon.setVisibility(View.GONE);

            if (_allowRxRefill && medication.canRefill() && (_patientAccess == null || !_patientAccess.isAdmitted()) && !_isAdmittedForMedRefill)
            {
                holder._medRefillButton.setVisibility(View.VISIBLE);
            }
            else
            {
                holder._medRefillButton.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Called with a possibly recycled view; a holder stored in the view's tag is reused, otherwise
     * the child views are looked up once and a new holder is built.
     */
    @Override
    protected Object getHolder(View convertView)
    {
        // Retrieve the widgets for this item - see if they've been saved.
        // If they aren't saved, create a new holder and retrieve them.
        ViewHolder holder = (ViewHolder)convertView.getTag();
        if (holder == null)
        {
            holder = new ViewHolder();

            holder._medIcon = (ImageView)convertView.findViewById(R.id.wp_medicationitem_infoicon);
            holder._medName = (TextView)convertView.findViewById(R.id.wp_medicationitem_mednametext);
            holder._medDose = (TextView)convertView.findViewById(R.id.wp_medicationitem_meddosagetext);
            holder._medRefillInfo = (TextView)convertView.findViewById(R.id.wp_medicationitem_medrefilltext);
            holder._medInstruction = (TextView)convertView.findViewById(R.id.wp_medicationitem_instructiontext);
            holder._medRefillButton = convertView.findViewById(R.id.wp_medicationitem_button);

            // The button label comes from the custom strings and is set only when the holder is
            // built, not on every bind.
            TextView t = (TextView)holder._medRefillButton.findViewById(R.id.wp_medicationitem_buttontext);
            t.setText(CustomStrings.get(t.getContext(), CustomStrings.StringType.RxRefillButtonDescriptionSingle));

            // With no theme for the current organization, the button text and icon keep the colors
            // from the layout.
            IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
           	if (theme != null) {
           		t.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
           		Drawable iconDrawable = ((ImageView) holder._medRefillButton.findViewById(R.id.wp_medicationitem_buttonicon)).getDrawable();
           		UiUtil.colorifyDrawable(getContext(), iconDrawable);
           	}
        }

        return holder;
    }

    /**
     * Holds the views of a single medication card.
     */
    private class ViewHolder
    {
        ImageView _medIcon;
        TextView _medName;
        TextView _medDose; // Common name + dosage info
        TextView _medRefillInfo; // Refill status
        TextView _medInstruction; // Med instruction
        /**
         * A container view whose child text and icon are styled in getHolder; the whole container
         * is what gets shown, hidden or clicked.
         */
        View _medRefillButton;
    }

    /**
     * Get the content description for the warning icon on a medication.
     *
     * @param isFutureStartDate True if the medication has an invalid future start date
     * @param hasPendingUpdate True if the medication is waiting for an update from the provider
     * @param futureStartDate The future start date
     * @return The warning icon's content description
     */
    private String getWarningIconContentDescription(boolean isFutureStartDate, boolean hasPendingUpdate, Date futureStartDate){
        // Uses the same priority as the warning text, so a pending update wins over a future start
        // date when both apply.
        if (hasPendingUpdate){
            return context.getString(R.string.wp_medications_pendinghhupatecondesc);
        }
        else if (isFutureStartDate){
            return context.getString(R.string.wp_medications_futurestartdatecondesc,
                    DateUtil.dateToString(context, futureStartDate, DateUtil.DateFormatType.LONG));
        }

        // A duplicate-only warning reaches this point and gets an empty description.
        return "";
    }
}
