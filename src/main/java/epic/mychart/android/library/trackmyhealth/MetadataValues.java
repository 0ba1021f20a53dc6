package epic.mychart.android.library.trackmyhealth;

import android.content.Context;

import epic.mychart.android.library.R;

/**
 * Stores all the metadata values that we currently recognize.
 */
public class MetadataValues {
    //Metadata Keys
    public static final String MetadataKeyBloodGlucoseMealTime = "2";
    /**
     * Keys and values are both short numeric strings, and "2" is both a key and a value. A value
     * must always be read together with its key.
     */
    public static final String MetadataKeyInsulinDeliveryReason = "3";

    //Metadata Values
    public static final String BloodGlucoseMealTimePreprandial = "1";
    public static final String BloodGlucoseMealTimePostprandial = "2";
    public static final String InsulinDeliveryReasonBasal = "1";
    public static final String InsulinDeliveryReasonBolus = "2";

    /**
     * Returns the localized string (as a String) for this metadata value. Returns null if no localized string is found.
     *
     * @return The string for the value of this metadata, or null if it could not be found.
     */
    public static String stringForMetadataKeyValue(Context context, String metadataKey, String metadataValue) {
        // A null key or value returns null instead of throwing.
        if (metadataKey == null || metadataValue == null) {
            return null;
        }

        // Example: key "2" with value "1" gives the before-meal string, and key "3" with value "1"
        // gives the basal string.
        if (metadataKey.equals(MetadataKeyBloodGlucoseMealTime)) {
            if (metadataValue.equals(BloodGlucoseMealTimePreprandial)) {
                return context.getResources().getString(R.string.wp_trackmyhealth_before_meal);
            }
            else if (metadataValue.equals(BloodGlucoseMealTimePostprandial)) {
                return context.getResources().getString(R.string.wp_trackmyhealth_after_meal);
            }
        }
        else if (metadataKey.equals(MetadataKeyInsulinDeliveryReason)) {
            if (metadataValue.equals(InsulinDeliveryReasonBasal)) {
                return context.getResources().getString(R.string.wp_trackmyhealth_basal);
            }
            else if (metadataValue.equals(InsulinDeliveryReasonBolus)) {
                return context.getResources().getString(R.string.wp_trackmyhealth_bolus);
            }
        }

        // An unknown key, or a value not known for that key, returns null, so callers must handle
        // null.
        return null;
    }
}
