package epic.mychart.android.library.medications;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.AndroidApi;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper class to parse the medication info into usable strings displayable to the user
 */
public final class MedicationDisplayManager
{
    /**
     * Private to prevent instantiation
     */
    private MedicationDisplayManager()
    {
    }

    /**
     * Get the name of the given Medication
     *
     * @return the name of the medication (preferred format is common name with strength info)
     */
    public static String getDisplayName(Medication mMedication, Context context)
    {
        // Starts empty so that each fallback below runs only while no usable name has been found
        // yet.
        String name = "";

        //  If we can display patient friendly names, use them, otherwise, use standard common name + strength info
        if (Session.isFeatureAvailable2016(AuthenticateResponse.Available2016Features.PATIENT_FRIENDLY_NAME))
        {
            if (mMedication.getPatientFriendlyNames().size() > 0)
            {
                name = getPatientFriendlyName(mMedication.getPatientFriendlyNames(), 0, context);
            }
        }

        //  If the name is still blank, try to get the product name
        if (StringUtils.isNullOrWhiteSpace(name))
        {
            name = mMedication.getProductName();
        }

        //  If we still have no name, use the display name
        if (StringUtils.isNullOrWhiteSpace(name))
        {
            name = mMedication.getName();
        }

        return name;
    }

    /**
     * Get the medication description of the given Medication
     *
     * @return the description of the Medication: common name, strength info, and active ingredients
     */
    public static String getMedicationDescription(Medication mMedication, Context context)
    {
        // Stays empty when the medication or context is null, or when neither a friendly caption,
        // common name nor strength is available.
        String description = "";

        if (mMedication != null && context != null)
        {
            if (Session.isFeatureAvailable2016(AuthenticateResponse.Available2016Features.PATIENT_FRIENDLY_NAME))
            {
                // Index 1 holds the description caption. A list with fewer than two entries
                // returns null here, and the null falls through to the common-name logic below.
                description = getPatientFriendlyName(mMedication.getPatientFriendlyNames(), 1, context);
            }

            //  If we can't use patient friendly names, or one isn't available, use the old info
            if (StringUtils.isNullOrWhiteSpace(description))
            {
                String commonName = mMedication.getCommonBrandName();
                String strength = mMedication.getDosageInfo();

                // The description is the common name with strength info if available;
                // otherwise, it's just the strength info
                if (!StringUtils.isNullOrWhiteSpace(commonName))
                {
                    if (!StringUtils.isNullOrWhiteSpace(strength))
                    {
                        // With both parts present, e.g. a common name and "10 mg", the format
                        // resource combines them. With only a common name, the single-argument
                        // resource is used.
                        description = String.format(context.getString(R.string.wp_medications_subtext_commonnamewithdosage),
                                                    commonName,
                                                    strength);
                    }
                    else
                    {
                        description = String.format(context.getString(R.string.wp_medications_subtext_commonname),
                                                    commonName);
                    }
                }
                else if (!StringUtils.isNullOrWhiteSpace(strength))
                {
                    // With no common name, the strength text is shown unformatted.
                    description = strength;
                }
            }
        }

        return description;
    }

    /**
     * Get the refill text of the given Medication
     *
     * @return the refill text describing the status of this Medication's Rx refill
     */
    public static String getMedicationRefillText(Medication mMedication, Context context)
    {
        // A null medication or context yields an empty string rather than an exception.
        if (mMedication != null && context != null)
        {
            String text;

            // Deal with the refill text
            String refillText = mMedication.getRefillsRemaining();

            // If the prescription is expired, display that.
            if (mMedication.isExpired() && mMedication.getExpirationDate() != null)
            {
                String date = DateUtil.dateToString(context, mMedication.getExpirationDate(), DateUtil.DateFormatType.LONG);
                return context.getString(R.string.wp_medicationbody_prescription_expired, date);
            }

            //  If there is no refill info, just return empty string, and don't show anything
            if (StringUtils.isNullOrWhiteSpace(refillText))
            {
                // Blank or null refill info produces an empty string, which callers treat as "hide
                // the refill line".
                text = "";
            }
            else
            {
                //  Refill Remaining Information - Display steps:
                //      1. If it is an integer: display X refills Remaining where X is an integer
                //      2. If it is a string:
                //          a. It contains no digits: display with the refill prefix custom string
                //          b. It contains digits that can't be parsed: display it with the free text refills string
                //          c. It contains no parsable digits (like an "unlimited refills"): display with the refill prefix custom string
                if (TextUtils.isDigitsOnly(refillText))
                {
                    //  1. If it is an integer, display the current refills custom string
                    try
                    {
                        // A digits-only string can still overflow int. For example, "3000000000"
                        // exceeds 2147483647, so parseInt throws and the catch block handles it.
                        int refillCount = Integer.parseInt(refillText);

                        // The counts 0 and 1 use dedicated strings so the text can be
                        // grammatically correct. Any larger count is bound into the
                        // "NumberOfRefills" placeholder.
                        if (refillCount == 0)
                        {
                            text = CustomStrings.get(context, CustomStrings.StringType.RxRefillBodyNoRefillsRemaining);
                        }
                        else if (refillCount == 1)
                        {
                            text = CustomStrings.get(context, CustomStrings.StringType.RxRefillBodyOneRefillRemaining);
                        }
                        else
                        {
                            Map<String, String> bindings = new HashMap<>();
                            bindings.put("NumberOfRefills", String.valueOf(refillCount));
                            text = CustomStrings.get(context, CustomStrings.StringType.RxRefillBodyMultipleRefillRemaining, bindings);
                        }
                    }
                    //  2b. If exception occurs, the string could not be parsed as an integer
                    catch (NumberFormatException nfe)
                    {
                        //based on the original text, select the customized string
                        Map<String, String> bindings = new HashMap<>();
                        bindings.put("RefillText", refillText);
                        //if text contains numbers, then display the original text in the free text refills string
                        if (refillText.matches(".*\\d+.*"))
                        {
                            // The text reaching here is all digits, so it always matches and is
                            // shown as free text.
                            text = context.getString(R.string.wp_medicationbody_freetext_refills, refillText);
                        }
                        //2c. otherwise display with the refill prefix custom string
                        else
                        {
                            text = StringUtil.getBidiStringFromCustomStrings(context, CustomStrings.StringType.RxRefillBodyRefillPrefix, bindings);
                        }
                    }
                }

                //  2a. If the string is not only digits, then display with the customized string based on the string returned from the server
                else
                {
                    Map<String, String> bindings = new HashMap<>();
                    bindings.put("RefillText", refillText);
                    // Non-numeric server text such as a word or phrase is bound into the
                    // "RefillText" placeholder through the bidi-aware helper.
                    text = StringUtil.getBidiStringFromCustomStrings(context, CustomStrings.StringType.RxRefillBodyRefillPrefix, bindings);
                }
            }
            return text;
        }
        else
            return "";
    }

    /**
     * Set the medication refill status within the provided TextView, and return a boolean whether the refill
     * status is set or not
     *
     * @param refillStatusTV             reference to the view used to display the refill status
     * @param mCurrentMedication         the medication whose refill status to be set
     * @param mCurrentMedicationEligible a boolean to check whether the medication can be refilled
     * @param context                    the context which provide the access to the application's environment
     * @param isCurrentlyAdmitted        A presumptive check of the current admission status.
     * @return boolean indicating whether status is available or not
     */
    public static boolean setMedicationRefillStatusText(TextView refillStatusTV, Medication mCurrentMedication, boolean mCurrentMedicationEligible, Context context, boolean isCurrentlyAdmitted)
    {
        // Blank means "no status". The return value and whether the view gets text both depend on
        // it.
        String statusTV = "";
        int colorId = R.color.wp_general_dark_text_color;

        // The view may be reused for another medication, so its text, padding and icon are cleared
        // before any new status is applied.
        refillStatusTV.setText("");

        //  Reset the "padding" between the refill icon and the text, in case of certain refill statuses
        //  displaying icons.
        refillStatusTV.setCompoundDrawablePadding(0);

        //  Similarly, for the reason above, clear any remaining drawables that need to be displayed
        refillStatusTV.setCompoundDrawablesRelative(null, null, null, null);

        PatientAccess patientAccess = Session.getCurrentPatient();
        // Admission blocks refills only for the patient's own organization. Medications from an
        // external organization skip this branch.
        if (((patientAccess != null && patientAccess.isAdmitted()) || isCurrentlyAdmitted) && !mCurrentMedication.getOrganization().isExternal())
        {
            statusTV = CustomStrings.get(context, CustomStrings.StringType.RxRefillErrorAdmitted);
            colorId = R.color.wp_DisabledButtonColor;
        }
        //If there is a pending refill request waiting insurance approval
        else if (mCurrentMedication.isWaitingForInsuranceAuthorization())
        {
            statusTV = context.getString(R.string.wp_medicationbody_pendAuthorizationStatus);
        }
        //If there is a pending refill request, display different info based on pending refill status
        else if (mCurrentMedication.hasPendingRefill())
        {
            // Only the ready-for-dispense and dispensed states get the checkmark icon. Other
            // pending states show text only.
            if (mCurrentMedication.getRefillPendingStatus() == Medication.WPMedicationRefillStatus.kWPMedRefillReadyForDispense ||
                mCurrentMedication.getRefillPendingStatus() == Medication.WPMedicationRefillStatus.kWPMedRefillDispensed)
            {
                //  Get the drawable to display next to the "Ready for pickup" status
                int iconSize = Math.round(context.getResources().getDimension(R.dimen.wp_med_pickup_checkmark_size));
                Drawable checkmark = AndroidApi.getDrawable(context, R.drawable.wp_messagetask_complete);
                checkmark.setBounds(0, 0, iconSize, iconSize);

                //  Set the padding between the icon and the text.
                int padding = Math.round(context.getResources().getDimension(R.dimen.wp_general_padding_half));
                refillStatusTV.setCompoundDrawablePadding(padding);

                //  Set the image within the TextView to display the icon
                refillStatusTV.setCompoundDrawablesRelative(checkmark, null, null, null);
            }

            // The string and the color are both derived from the same pending status, so they stay
            // consistent with each other.
            statusTV = context.getString(getPendingRefillStatusStringID(mCurrentMedication));
            colorId = getPendingRefillStatusColorResource(mCurrentMedication);
        }
        //If the medication is Rx refill-eligible
        else if (mCurrentMedicationEligible && mCurrentMedication.canRefill()
                && !mCurrentMedication.getOrganization().isExternal())
        {
            statusTV = CustomStrings.get(context, CustomStrings.StringType.RxRefillButtonTextEnabled);
        }
        //  Medication Refills prohibited and we don't have a prohibited message or we have a pending update
        if (mCurrentMedicationEligible && (StringUtils.isNullOrWhiteSpace(statusTV) || mCurrentMedication.hasPendingUpdate()))
        {
            statusTV = CustomStrings.get(context, CustomStrings.StringType.RxRefillButtonTextDisabled);
            colorId = R.color.wp_DisabledButtonColor;
        }


        // With blank status the view keeps the empty text and the previous text color.
        if (!StringUtils.isNullOrWhiteSpace(statusTV))
        {
            refillStatusTV.setText(statusTV);
            refillStatusTV.setTextColor(AndroidApi.getColor(context, colorId));
        }

        // True exactly when non-blank status text was placed in the view.
        return !StringUtils.isNullOrWhiteSpace(statusTV);
    }

    /**
     * Helper method to get the correct pending refill status string id
     *
     * @return the string id for the correct pending refill status string
     */
    private static int getPendingRefillStatusStringID(Medication mMedication)
    {
        // Any status other than sent, ready or dispensed is shown as "fill in progress".
        switch (mMedication.getRefillPendingStatus())
        {
            case kWPMedRefillSent:
                return R.string.wp_medicationrefill_refillInfoTextWaitForApproval;

            case kWPMedRefillReadyForDispense:
            case kWPMedRefillDispensed:
                return R.string.wp_medicationrefill_refillInfoTextReadyForPickup;

            default:
                return R.string.wp_medicationrefill_refillInfoTextFillInProgress;
        }
    }

    /**
     * Method to return the color to use based on the pending refill status of the given medication
     * @return a color resource id
     */
    private static int getPendingRefillStatusColorResource(Medication medication)
    {
        // Only the ready and dispensed states use the refill color. Every other state uses the
        // default dark text color.
        switch(medication.getRefillPendingStatus())
        {
            case kWPMedRefillReadyForDispense:
            case kWPMedRefillDispensed:
                return R.color.wp_refilltextcolor;

            default:
                return R.color.wp_general_dark_text_color;
        }
    }

    /**
     * Get the string description of the given DeliveryMethodType in the given Context
     * @param context - the Context in which the DeliveryMethodType is being displayed
     * @param type - the DeliveryMethodType whose string description is being retrieved
     * @return a String representation of the given DeliveryMethodType within the given Context
     */
    public static String getDeliveryMethodName(Context context, DeliveryMethod.DeliveryMethodType type)
    {
        // Delivery types without a case here yield an empty string. A null type throws
        // NullPointerException at the switch.
        String methodName = "";
        switch (type)
        {
            case Pickup:
                methodName = context.getResources().getString(R.string.wp_medicationrefill_deliveryMethodPickUp);
                break;
            case Mail:
                methodName = context.getResources().getString(R.string.wp_medicationrefill_deliveryMethodMailOrder);
                break;
            case Courier:
                methodName = context.getResources().getString(R.string.wp_medicationrefill_deliveryMethodCourier);
                break;
            default:
                break;
        }
        return methodName;
    }

    /**
     * Returns true if the given Medication has 0 refills remaining; returns false otherwise
     *
     * @param med - the Medication in question
     * @return true if the given Medication has 0 refills remaining; returns false otherwise
     */
    public static boolean hasNoRefillRemaining(Medication med)
    {
        // Only a numeric value of zero, such as "0" or "00", counts as no refills. Blank,
        // free-text or out-of-range values all return false.
        String refillText = med.getRefillsRemaining();
        if (StringUtils.isNullOrWhiteSpace(refillText))
        {
            return false;
        }


        if (TextUtils.isDigitsOnly(refillText))
        {
            //  If it is an integer, check whether no refills remain
            try
            {
                int refillCount = Integer.parseInt(refillText);

                return refillCount == 0;
            }
            catch (NumberFormatException nfe)
            {
                return false;
            }
        }
        return false;
    }

    /**
     * Returns the string to display for the patient friendly name or caption based on its value for CaptionType
     *
     * @param names list of PatientFriendlyName which contains both the CaptionType and the name.
     * @param index The index of the list which contains the Patient Friendly name you want to retrieve
     * @param context reference to the displaying context
     * @return String which can be displayed to the user
     */
    public static String getPatientFriendlyName(ArrayList<PatientFriendlyName> names, int index, Context context)
    {
        // An index past the end returns null instead of throwing. Callers rely on that null to
        // fall back to other names. A negative index still throws.
        if(index < names.size())
        {
            PatientFriendlyName name = names.get(index);
            // Caption type "1" is wrapped in the common-name format and "2" in the generic-name
            // format. Any other type shows the text unchanged.
            if(name.getCaptionType().equals("1"))
            {
                return context.getString(R.string.wp_medications_common_name, name.getText());
            }
            else if(name.getCaptionType().equals("2"))
            {
                return context.getString(R.string.wp_medications_generic_name, name.getText());
            }
            else
            {
                return name.getText();
            }
        }

        return null;
    }

    /**
     * Return the formatted and translated  medication instructions for non-anticoag meds, or the formatted and translated
     * anticoagulation medication instructions for anticoag meds.
     *
     * @param mMedication the medication whose instructions to display
     * @param context the context to use
     * @return String containing the formatted and translated medication instructions for the given medication
     */
    public static String getMedInstructions(Medication mMedication, Context context){
        // A null medication or empty instructions yield an empty string. In that case the context
        // is never used.
        if(mMedication == null)
        {
            return "";
        }


        if(StringUtil.isNullOrEmpty(mMedication.getInstructions()))
        {
            return "";
        }
        else
        {
            // Anticoagulation orders wrap the instructions in their own format string. Other
            // orders return the instructions unchanged.
            if(mMedication.isAnticoagOrder())
            {
                return context.getString(R.string.wp_medications_anticoagulation_order_instructions, mMedication.getInstructions());
            }
            else
            {
                return mMedication.getInstructions();
            }
        }
    }
}
