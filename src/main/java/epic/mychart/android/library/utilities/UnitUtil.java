package epic.mychart.android.library.utilities;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Utility class for converting between unit types.
 */
public class UnitUtil {

    private UnitUtil() {
        // Empty constructor bc this is a utility class
    }

    private static final double KG_TO_LB_RATIO = 2.20462;
    private static final double MMOLL_TO_MGDL_RATIO = 18.0182;
    private static final double METER_TO_CENTIMETER_RATIO = 100;
    private static final double METER_TO_FEET_RATIO = 3.28084;
    private static final double METERS_PER_KILOMETER = 1000.0;
    private static final double METER_TO_MILE_RATIO = 0.000621371;
    private static final double METER_TO_INCH_RATIO = 39.3701;

    /**
     * Convert a temperature from American units to localized units.
     */
    public static String fahrenheitToLocalizedTemp(String fahrenheitString) {
        if(StringUtils.isNullOrWhiteSpace(fahrenheitString)){
            return fahrenheitString;
        }
        if (LocaleUtil.isUSLocale()) {
            // US locale input is returned unparsed, with only the unit appended.
            return fahrenheitString + "˚F";
        }
        String unit = "˚C";
        // Input that is not blank but not numeric throws NumberFormatException here.
        double fahrenheit = Double.parseDouble(fahrenheitString);
        // For example, 98.6 gives 37 and prints "37˚C"; 100 gives 37.777… and prints "37.8˚C",
        // since "0.#" keeps at most one decimal.
        double celsius = (fahrenheit - 32) * 5 / 9;

        // DecimalFormat built without a locale takes its separators from the default locale, so
        // the default is switched to the formatter locale only while formatting and then restored.
        Locale current = Locale.getDefault();
        // Set the default locale to the formatter locale to get the string
        Locale.setDefault(LocaleUtil.getFormatterLocale());
        String fahreinheitStr = new DecimalFormat("0.#").format(celsius) + unit;
        // Set the default locale back
        Locale.setDefault(current);
        return fahreinheitStr;
    }

    public static double kilogramsToPounds(double kilograms) {
        return kilograms * KG_TO_LB_RATIO;
    }

    public static double metersToCentimeters(double meters) {
        return meters * METER_TO_CENTIMETER_RATIO;
    }

    public static double metersToFeet(double meters) {
        return meters * METER_TO_FEET_RATIO;
    }

    public static double metersToKilometers(double meters) {
        return meters / METERS_PER_KILOMETER;
    }

    public static double metersToMiles(double meters) {
        return meters * METER_TO_MILE_RATIO;
    }

    /*
     * For conversions between mmol/L and mg/dL, we use the factor appropriate for glucose.
     */
    public static double mmollToMgdl(double measure) {
        return measure * MMOLL_TO_MGDL_RATIO;
    }


    public static double metersToInches(double meters) { return meters * METER_TO_INCH_RATIO; }
}
