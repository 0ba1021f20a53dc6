/*
 * Maps numeric flowsheet codes to enum constants and gives each constant its Google Fit settings:
 * an icon resource, a value type, a data source string and a unit conversion. Constants without a
 * body inherit the base methods, which return 0, an empty source string, a null value type and the
 * value unchanged. The source string drives the rest: isGoogleFitRow and
 * getGoogleFitRestRequestUrl both test it for blank content. A caller holding a stored code uses
 * toDataType to get the constant, then isGoogleFitRow to decide whether to sync,
 * getGoogleFitRestRequestUrl to build the request, and googleFitToCache to convert each returned
 * value.
 */
package epic.mychart.android.library.trackmyhealth;

import android.net.Uri;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.googlefit.GoogleFitValueType;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.UnitUtil;

import java.util.Date;

/**
 * Each constant carries a distinct int code, and the constants that take part in Google Fit sync
 * override only the methods they need.
 */
public enum FlowsheetDataType {

    HEIGHT(32000) {
        @Override
        public int getImageResourceId() {
            return R.drawable.wp_gft_metric_body;
        }

        @Override
        public GoogleFitValueType getGoogleFitValueType() {
            return GoogleFitValueType.FLOAT_POINT_VALUE;
        }

        @Override
        public String getGoogleFitRestRequestContent() {
            return "derived:com.google.height:com.google.android.gms:merge_height";
        }

        // Takes a value in meters and converts it to the unit the row stores. The unit is
        // lowercased first, so "CM" and "cm" match the same case.
        @Override
        public double googleFitToCache(double googleFitValue, String unit) {
            switch (StringUtil.usLowerCase(unit)) {
                case "meters":
                case "meter":
                case "m":
                    return googleFitValue;
                case "centimeters":
                case "centimeter":
                case "cm":
                    return UnitUtil.metersToCentimeters(googleFitValue);
                case "feet":
                case "foot":
                case "ft":
                    return UnitUtil.metersToFeet(googleFitValue);
                case "inches":
                case "inch":
                case "in":
                // Any unit that is not listed, including an empty one, falls through to inches.
                // For example, a value of 1.0 with unit "yd" is converted with metersToInches.
                default:
                    return UnitUtil.metersToInches(googleFitValue);
            }
        }
    },
    BODY_FAT_PERCENTAGE(32004),
    /**
     * The empty source string makes isGoogleFitRow false and getGoogleFitRestRequestUrl return "",
     * even though an icon and a value type are still supplied. The icon is borrowed from HEIGHT.
     */
    BODY_TEMPERATURE(32006) {
        @Override
        public String getGoogleFitRestRequestContent() {
            return "";
        }

        @Override
        public int getImageResourceId() {
            return HEIGHT.getImageResourceId();
        }

        @Override
        public GoogleFitValueType getGoogleFitValueType() {
            return GoogleFitValueType.FLOAT_POINT_VALUE;
        }
    },
    WEIGHT(32001) {
        @Override
        public int getImageResourceId() {
            return R.drawable.wp_gft_metric_weight;
        }

        @Override
        public GoogleFitValueType getGoogleFitValueType() {
            return GoogleFitValueType.FLOAT_POINT_VALUE;
        }

        @Override
        public String getGoogleFitRestRequestContent() {
            return "derived:com.google.weight:com.google.android.gms:merge_weight";
        }

        // The value arrives in kilograms. Only the kilogram spellings pass it through unchanged,
        // and every other unit, known or not, is converted to pounds.
        @Override
        public double googleFitToCache(double googleFitValue, String unit) {
            switch (StringUtil.usLowerCase(unit)) {
                case "kilograms":
                case "kilogram":
                case "kg":
                    return googleFitValue;
                case "pounds":
                case "pound":
                case "lbs":
                case "lb":
                default:
                    return UnitUtil.kilogramsToPounds(googleFitValue);
            }
        }
    },
    LEAN_BODY_MASS(32002),
    BODY_MASS_INDEX(32003),
    HEART_RATE(32005) {
        @Override
        public int getImageResourceId() {
            return R.drawable.wp_gft_metric_pulse;
        }

        @Override
        public GoogleFitValueType getGoogleFitValueType() {
            return GoogleFitValueType.FLOAT_POINT_VALUE;
        }

        @Override
        public String getGoogleFitRestRequestContent() {
            return "derived:com.google.heart_rate.bpm:com.google.android.gms:merge_heart_rate_bpm";
        }
    },
    SYSTOLIC(32007) {
        @Override
        public int getImageResourceId() {
            return R.drawable.wp_gft_metric_bloodpressure;
        }

        @Override
        public GoogleFitValueType getGoogleFitValueType() {
            return GoogleFitValueType.FLOAT_POINT_VALUE;
        }

        @Override
        public String getGoogleFitRestRequestContent() {
            return "derived:com.google.blood_pressure:com.google.android.gms:merged";
        }
    },
    /**
     * Delegates all three Google Fit methods to SYSTOLIC, so both constants request the same data
     * source. A change to SYSTOLIC's overrides also changes DIASTOLIC.
     */
    DIASTOLIC(32008) {
        @Override
        public int getImageResourceId() {
            return SYSTOLIC.getImageResourceId();
        }

        @Override
        public GoogleFitValueType getGoogleFitValueType() {
            return SYSTOLIC.getGoogleFitValueType();
        }

        @Override
        public String getGoogleFitRestRequestContent() {
            return SYSTOLIC.getGoogleFitRestRequestContent();
        }
    },
    RESPIRATORY_RATE(32009),
    FORCED_VITAL_CAPACITY(32015),
    FORCED_EXPIRATORY_VOLUME(32016),
    PEAK_EXPIRATORY_FLOW_RATE(32017),
    INHALER_USAGE(32025),

    // Biometrics
    OXYGEN_SATURATION(32010) {
        @Override
        public int getImageResourceId() {
            return R.drawable.wp_gft_metric_blood_drop;
        }

        @Override
        public GoogleFitValueType getGoogleFitValueType() {
            return GoogleFitValueType.FLOAT_POINT_VALUE;
        }

        // Same as BODY_TEMPERATURE: the blank source keeps this type out of Google Fit requests
        // despite its icon and value type.
        @Override
        public String getGoogleFitRestRequestContent() {
            return "";
        }
    },
    PERIPHERAL_PERFUSION(32011),
    BLOOD_ALCOHOL_CONTENT(32014),
    BLOOD_GLUCOSE(32012) {
        @Override
        public int getImageResourceId() {
            return R.drawable.wp_gft_metric_glucose;
        }

        @Override
        public GoogleFitValueType getGoogleFitValueType() {
            return GoogleFitValueType.FLOAT_POINT_VALUE;
        }

        @Override
        public String getGoogleFitRestRequestContent() {
            return "derived:com.google.blood_glucose:com.google.android.gms:merged";
        }

        // The value is treated as mmol/L. Only the mmol spellings keep it as is, and "mg/dl",
        // "mgdl" or any other unit goes through mmollToMgdl.
        @Override
        public double googleFitToCache(double googleFitValue, String unit) {
            switch (StringUtil.usLowerCase(unit)) {
                case "mmol":
                case "mmoll":
                case "mmol/l":
                    return googleFitValue;
                case "mg/dl":
                case "mgdl":
                default:
                    return UnitUtil.mmollToMgdl(googleFitValue);
            }
        }
    },
    ELECTRODERMAL_ACTIVITY(32013),

    STEP_COUNT(32018) {
        @Override
        public int getImageResourceId() {
            return R.drawable.wp_gft_metric_steps;
        }

        // The only constant whose value type is INTEGER_VALUE. The other constants with an
        // override report FLOAT_POINT_VALUE.
        @Override
        public GoogleFitValueType getGoogleFitValueType() {
            return GoogleFitValueType.INTEGER_VALUE;
        }

        @Override
        public String getGoogleFitRestRequestContent() {
            return "derived:com.google.step_count.delta:com.google.android.gms:estimated_steps";
        }
    },
    DISTANCE_WALKING_RUNNING(32019) {
        @Override
        public int getImageResourceId() {
            return R.drawable.wp_gft_metric_running;
        }

        @Override
        public GoogleFitValueType getGoogleFitValueType() {
            return GoogleFitValueType.FLOAT_POINT_VALUE;
        }

        @Override
        public String getGoogleFitRestRequestContent() {
            return "derived:com.google.distance.delta:com.google.android.gms:merge_distance_delta";
        }

        // The value is treated as meters, with the same lowercase matching as HEIGHT. Unlisted
        // units default to miles.
        @Override
        public double googleFitToCache(double googleFitValue, String unit) {
            switch (StringUtil.usLowerCase(unit)) {
                case "meters":
                case "meter":
                case "m":
                    return googleFitValue;
                case "kilometers":
                case "kilometer":
                case "km":
                    return UnitUtil.metersToKilometers(googleFitValue);
                case "feet":
                case "foot":
                case "ft":
                    return UnitUtil.metersToFeet(googleFitValue);
                case "miles":
                case "mile":
                case "mi":
                default:
                    return UnitUtil.metersToMiles(googleFitValue);
            }
        }
    },
    DISTANCE_CYCLING(32020),
    BASAL_ENERGY_BURNED(32021) {
        @Override
        public int getImageResourceId() {
            return R.drawable.wp_gft_metric_flame;
        }

        @Override
        public GoogleFitValueType getGoogleFitValueType() {
            return GoogleFitValueType.FLOAT_POINT_VALUE;
        }

        @Override
        public String getGoogleFitRestRequestContent() {
            return "";
        }
    },
    ACTIVE_ENERGY_BURNED(32022),
    FLOORS_CLIMBED(32023),
    NUMBER_OF_TIMES_FALLEN(32024),

    // Nutrition
    DIETARY_FAT_TOTAL(32026),
    DIETARY_FAT_POLYUNSATURATED(32027),
    DIETARY_FAT_MONOUNSATURATED(32028),
    DIETARY_FAT_SATURATED(32029),
    DIETARY_CHOLESTEROL(32030),
    DIETARY_SODIUM(32031),
    DIETARY_CARBOHYDRATES(32032),
    DIETARY_FIBER(32033),
    DIETARY_SUGAR(32034),
    DIETARY_ENERGY_CONSUMED(32035),
    DIETARY_PROTEIN(32036),
    DIETARY_VITAMIN_A(32037),
    DIETARY_THIAMIN(32038),
    DIETARY_RIBOFLAVIN(32039),
    DIETARY_NIACIN(32040),
    DIETARY_PANTOTHENIC_ACID(32041),
    DIETARY_VITAMIN_B6(32042),
    DIETARY_BIOTIN(32043),
    DIETARY_FOLIC_ACID(32044),
    DIETARY_VITAMIN_B12(32045),
    DIETARY_VITAMIN_C(32046),
    DIETARY_VITAMIN_D(32047),
    DIETARY_VITAMIN_E(32048),
    DIETARY_VITAMIN_K(32049),
    DIETARY_CALCIUM(32050),
    DIETARY_IRON(32051),
    DIETARY_PHOSPHORUS(32052),
    DIETARY_IODINE(32053),
    DIETARY_MAGNESIUM(32054),
    DIETARY_ZINC(32055),
    DIETARY_SELENIUM(32056),
    DIETARY_COPPER(32057),
    DIETARY_MANGANESE(32058),
    DIETARY_CHROMIUM(32059),
    DIETARY_MOLYBDENUM(32060),
    DIETARY_CHLORIDE(32061),
    DIETARY_POTASSIUM(32062),
    DIETARY_CAFFEINE(32063),
    INSULIN_DELIVERY_BASAL(32064),
    INSULIN_DELIVERY_BOLUS(32065),

    /**
     * The fallback that toDataType returns for any unmatched code. Its own code is -1, so
     * toDataType(-1) also yields UNKNOWN.
     */
    UNKNOWN(-1);

    /**
     * Set once by the constructor and never changed afterward, which keeps the code-to-constant
     * mapping in toDataType stable.
     */
    private int _value;

    FlowsheetDataType(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }

    /**
     * Linear scan over values() that returns the first constant with an equal code. Because the
     * codes are distinct, at most one constant can match.
     */
    public static FlowsheetDataType toDataType(int value) {
        for (FlowsheetDataType t : values()) {
            if (t.getValue() == value)
                return t;
        }
        return UNKNOWN;
    }

    /**
     * @param start Date object representing the start of the date range
     * @param end   Date object representing the end of the date range
     * @return URL string containing API request with the information included for usage with the Google Fit REST API
     */
    public String getGoogleFitRestRequestUrl(Date start, Date end, String pageToken) {
        // Constants without a source string produce an empty URL instead of a request. Callers
        // must check for "" before sending.
        String restRequestContent = getGoogleFitRestRequestContent();

        if (StringUtils.isNullOrWhiteSpace(restRequestContent)) {
            return "";
        }

        // The source string is appended without encoding, unlike the page token below.
        String content = "https://www.googleapis.com/fitness/v1/users/me/dataSources/" +
                restRequestContent;

        // With no page token, this requests the dataset between the two dates. Appending six zeros
        // to the millisecond time turns it into nanoseconds; for example, start 1500 ms becomes
        // "1500000000", which is 1.5e9 ns. Both start and end must be non-null on this branch.
        if (StringUtils.isNullOrWhiteSpace(pageToken)) {
            content += "/datasets/" + start.getTime() + "000000-" + end.getTime() + "000000";
        } else {
            // With a page token, the date range is ignored and the token is URI-encoded as a query
            // parameter to fetch changes.
            content += "/dataPointChanges?pageToken=" + Uri.encode(pageToken);
        }
        return content;
    }

    /**
     * No constant overrides this, so every type reports POSITIVE_ONLY.
     */
    public FlowsheetDataSign getSign() {
        return FlowsheetDataSign.POSITIVE_ONLY;
    }

    /**
     * True only for constants that override getGoogleFitRestRequestContent with a non-blank
     * string. Blank overrides such as OXYGEN_SATURATION give false.
     */
    boolean isGoogleFitRow() {
        return !StringUtils.isNullOrWhiteSpace(getGoogleFitRestRequestContent());
    }

    /**
     * A return of 0 means no icon. Only constants that override this have an image.
     */
    public int getImageResourceId() {
        return 0;
    }

    public String getGoogleFitRestRequestContent() {
        return "";
    }

    /**
     * Null for every constant that does not override this, including some constants that also have
     * a blank source. Callers must handle null.
     */
    public GoogleFitValueType getGoogleFitValueType() {
        return null;
    }

    /**
     * Converts values from Google Fit API to matching values for Flowsheet Row Cache
     *
     * @return Converted value, should be a no-op for certain data types
     */
    public double googleFitToCache(double googleFitValue, String unit) {
        // The base conversion returns the value unchanged. Only HEIGHT, WEIGHT, BLOOD_GLUCOSE and
        // DISTANCE_WALKING_RUNNING convert by unit.
        return googleFitValue;
    }
}
