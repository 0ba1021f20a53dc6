/*
 * Describes, for each encounter context, which resources and texts the Now screens show. Each
 * constant overrides some of the default getters at the bottom, which return 0, an empty string or
 * null to mean nothing to show. None supplies only tab icons and tab names per feature type.
 * Inpatient supplies header, feed, footer, date, greeting and activity content, and several of
 * those choices depend on the device's current hour through getTimeOfDay. getValueFromString and
 * getStringFromValue map between constants and their SerializedName values, which are also the
 * values Gson reads and writes for this enum in JSON.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.mychartnow.R;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

/*
 * An enum listing different contexts that may be returned for Now Context. Used for computing static UI.
 */
@SuppressWarnings("unused")
public enum NowContextID {
    /**
     * Serialized as "0". This is also the fallback the item-feed theme uses when a context string
     * is blank or matches no constant.
     */
    @SerializedName("0") None {
        @Override
        public String uniqueIdentifier() {
            return "NONE";
        }

        @Override
        public int getGenericErrorMessage() {
            // Zero means there is no error message resource.
            return 0;
        }

        @Override
        public int getTabIcon(MyChartNowFeatureType featureType) {
            // Education has an icon here but no case in getTabName below, so it takes the default
            // no-context label. Features not listed get icon 0.
            switch (featureType) {
                case CareTeam:
                    return R.drawable.wp_now_tab_icon_careteam;
                case Medications:
                    return R.drawable.wp_now_tab_icon_medications;
                case Education:
                    return R.drawable.wp_now_tab_icon_education;
                case Results:
                    return R.drawable.wp_now_tab_icon_testresults;
                case Problems:
                    return R.drawable.wp_now_tab_icon_problems;
                default:
                    return 0;
            }
        }

        @Override
        public int getTabName(MyChartNowFeatureType featureType) {
            switch (featureType) {
                case CareTeam:
                    return R.string.wp_now_tab_label_care_team_no_context;
                case Medications:
                    return R.string.wp_now_tab_label_medications_no_context;
                case Results:
                    return R.string.wp_now_tab_label_test_results_no_context;
                case Problems:
                    return R.string.wp_now_tab_label_problems_list_no_context;
                default:
                    return R.string.wp_now_tab_label_default_no_context;
            }
        }
    },
    /**
     * Serialized as "1". NowEncounter writes this constant's ordinal into a Parcel, so reordering
     * the constants changes what parcels decode to.
     */
    @SerializedName("1") Inpatient {
        @Override
        public String uniqueIdentifier() {
            return "INPATIENT";
        }

        @Override
        public CharSequence getShortDescription(Context context, PatientContext patientContext) {
            // Returns one of three texts. A proxy with a non-blank nickname gets the name inserted
            // through the bidi-aware resource helper. A proxy without a nickname gets the nameless
            // proxy string. A non-proxy or a null patient context gets the plain inpatient text.
            // Without a Context it returns "".
            if (context == null) {
                return "";
            } else if (patientContext != null && patientContext.isPatientProxy()) {
                String patientName = "";
                if (patientContext.getPatient() != null) {
                    patientName = patientContext.getPatient().getNickname();
                }

                if (!StringUtils.isNullOrWhiteSpace(patientName)) {
                    return StringUtils.getBidiStringFromResources(context, R.string.wp_now_encounter_short_description_inpatient_proxy, patientName);
                } else {
                    return context.getString(R.string.wp_now_encounter_short_description_inpatient_proxy_no_name);
                }
            } else {
                return context.getString(R.string.wp_now_encounter_short_description_inpatient);
            }
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_context_inpatient;
        }

        @Override
        public int getTabIcon(MyChartNowFeatureType featureType) {
            // Every feature type gets the same inpatient icon.
            return R.drawable.wp_now_context_inpatient;
        }

        @Override
        public int getTabName(MyChartNowFeatureType featureType) {
            switch (featureType) {
                case CareTeam:
                    return R.string.wp_now_tab_label_care_team_inpatient;
                case Medications:
                    return R.string.wp_now_tab_label_medications_inpatient;
                case Results:
                    return R.string.wp_now_tab_label_test_results_inpatient;
                case Problems:
                    return R.string.wp_now_tab_label_problems_list_inpatient;
                default:
                    return R.string.wp_now_tab_label_default_inpatient;
            }
        }

        @Override
        public CharSequence getActivityHeader(Context context, PatientContext patientContext) {
            if (context == null) {
                return "";
            }
            // Follows the same proxy and name rules as getShortDescription, but formats the name
            // with plain getString instead of the bidi helper.
            if (patientContext != null && patientContext.isPatientProxy()) {
                String patientName = "";
                if (patientContext.getPatient() != null) {
                    patientName = patientContext.getPatient().getNickname();
                }
                if (!StringUtils.isNullOrWhiteSpace(patientName)) {
                    return context.getString(R.string.wp_now_inpatient_activities_header_proxy, patientName);
                } else {
                    return context.getString(R.string.wp_now_inpatient_activities_header_proxy_no_name);
                }
            }
            return context.getString(R.string.wp_now_inpatient_activities_header);
        }

        @Override
        public CharSequence getOtherActivityListTitle(Context context) {
            if (context == null) {
                return "";
            }
            return context.getString(R.string.wp_now_inpatient_other_activities_header);
        }

        @Override
        public int getWelcomeHeaderAnimation() {
            return R.raw.inpatient_welcome_header_reveal_animation;
        }

        @Override
        public int getHeaderBackgroundAnimation() {
            // Evening also covers the default branch. For example, at 22:00 getTimeOfDay gives
            // Evening, so the evening animation is returned.
            switch (this.getTimeOfDay()) {
                case Morning:
                    return R.raw.inpatient_header_animation_morning;
                case Afternoon:
                    return R.raw.inpatient_header_animation_afternoon;
                case Evening:
                default:
                    return R.raw.inpatient_header_animation_evening;
            }
        }

        @Override
        public int getHeaderBackgroundColor(Context context) {
            // Returns 0 when there are no resources. Here Afternoon shares the default branch,
            // whereas the feed image methods fall back to Evening.
            if (context == null || context.getResources() == null) {
                return 0;
            }

            switch (this.getTimeOfDay()) {
                case Morning:
                    return context.getResources().getColor(R.color.wp_inpatient_header_background_morning_light);
                case Evening:
                    return context.getResources().getColor(R.color.wp_inpatient_header_background_evening_light);
                case Afternoon:
                default:
                    return context.getResources().getColor(R.color.wp_inpatient_header_background_afternoon_light);
            }
        }

        @Override
        public int getItemFeedStartBackgroundImage() {
            switch (this.getTimeOfDay()) {
                case Morning:
                    return R.drawable.wp_now_context_inpatient_item_feed_header_background_start_morning;
                case Afternoon:
                    return R.drawable.wp_now_context_inpatient_item_feed_header_background_start_afternoon;
                case Evening:
                default:
                    return R.drawable.wp_now_context_inpatient_item_feed_header_background_start_evening;
            }
        }

        @Override
        public int getItemFeedEndBackgroundImage() {
            switch (this.getTimeOfDay()) {
                case Morning:
                    return R.drawable.wp_now_context_inpatient_item_feed_header_background_end_morning;
                case Afternoon:
                    return R.drawable.wp_now_context_inpatient_item_feed_header_background_end_afternoon;
                case Evening:
                default:
                    return R.drawable.wp_now_context_inpatient_item_feed_header_background_end_evening;
            }
        }

        @Override
        public int getItemFeedHeaderTextColor(Context context) {
            if (context == null || context.getResources() == null) {
                return 0;
            }

            switch (this.getTimeOfDay()) {
                case Morning:
                    return context.getResources().getColor(R.color.wp_inpatient_header_text_morning);
                case Evening:
                    return context.getResources().getColor(R.color.wp_inpatient_header_text_evening);
                case Afternoon:
                default:
                    return context.getResources().getColor(R.color.wp_inpatient_header_text_afternoon);
            }
        }

        @Override
        public Drawable getItemFeedHeaderBackgroundImage(Context context) {
            if (context == null) {
                return null;
            }

            // Loads the base header background and tints it with the dark colour for the current
            // time of day. SRC_IN keeps the drawable's alpha shape and replaces its colours with
            // the tint.
            Drawable drawable = context.getDrawable(R.drawable.wp_now_context_inpatient_item_feed_header_background);
            if (drawable == null) {
                return null;
            }

            // Evening is the starting value, so only Morning and Afternoon replace it below.
            int colorId = R.color.wp_inpatient_header_background_evening_dark;
            switch (this.getTimeOfDay()) {
                case Morning:
                    colorId = R.color.wp_inpatient_header_background_morning_dark;
                    break;
                case Afternoon:
                    colorId = R.color.wp_inpatient_header_background_afternoon_dark;
                    break;
            }

            drawable.setColorFilter(context.getResources().getColor(colorId), PorterDuff.Mode.SRC_IN);
            return drawable;
        }

        @Override
        public CharSequence getWelcomeGreeting(Context context, PatientContext patientContext, NowEncounter nowEncounter) {
            String patientName = "";
            if (patientContext != null && patientContext.getPatient() != null) {
                patientName = patientContext.getPatient().getNickname();
            }
            // Proxies always get the nameless greeting, even when a nickname exists.
            // patientContext is non-null whenever the name is non-blank, because the name is only
            // read from a non-null context.
            if (!StringUtils.isNullOrWhiteSpace(patientName) && !patientContext.isPatientProxy()) {
                return context.getString(R.string.wp_now_welcome_greeting, patientName);
            } else {
                return context.getString(R.string.wp_now_welcome_greeting_no_patient);
            }
        }

        @Override
        public CharSequence getWelcomeHeader(Context context, PatientContext patientContext, NowEncounter nowEncounter) {
            if (context == null) {
                return "";
            }
            String locationName = null;
            if (nowEncounter != null) {
                locationName = nowEncounter.getLocationName();
            }
            // For proxies, the location name is returned unformatted, which is null when no
            // encounter is given or it has no location.
            if (patientContext != null && patientContext.isPatientProxy()) {
                return locationName;
            } else if (StringUtils.isNullOrWhiteSpace(locationName)) {
                return context.getString(R.string.wp_now_welcome_header_no_location);
            } else {
                return context.getString(R.string.wp_now_welcome_header, locationName);
            }
        }

        @Override
        public int getGenericErrorMessage() {
            return R.string.wp_now_context_inpatient_generic_error;
        }

        @Override
        public int getFooterImageLeft() {
            return R.drawable.wp_now_context_inpatient_footer_left;
        }

        @Override
        public int getFooterImageRight() {
            return R.drawable.wp_now_context_inpatient_footer_right;
        }

        @Override
        public int getHeaderIcon() {
            return R.drawable.wp_now_icon;
        }

        @Override
        public int getStartDateIcon() {
            return R.drawable.wp_now_icon_inpatient_start;
        }

        @Override
        public CharSequence getStartDateLabel(Context context, boolean isAccessibility) {
            // The accessibility flag does not change the start label.
            return context.getString(R.string.wp_now_admitted);
        }

        @Override
        public CharSequence getStartDateString(Context context, Date date) {
            if (date == null) {
                return "";
            }

            return DateUtil.getDateString(date, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
        }

        @Override
        public int getEndDateIcon() {
            return R.drawable.wp_now_icon_inpatient_end;
        }

        @Override
        public CharSequence getEndDateLabel(Context context, boolean isAccessibility) {
            // Screen readers get a separate discharge string from the visible label.
            if (isAccessibility) {
                return context.getString(R.string.wp_now_est_discharge_acc_label);
            } else {
                return context.getString(R.string.wp_now_est_discharge);
            }
        }

        @Override
        public CharSequence getEndDateString(Context context, Date date) {
            if (date == null) {
                return "";
            }

            // Builds today at local midnight. An end date before it, such as yesterday at 23:00,
            // yields "". Any time today or later is formatted; for example, today at 08:00 passes
            // because midnight is not after it.
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            if (today.getTime().after(date)) {
                return "";
            }

            return DateUtil.getDateString(date, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
        }

        @Override
        public int getItemFeedLocationIcon() {
            return R.drawable.wp_now_icon_inpatient_location;
        }
    };

    /**
     * Compares against serialized names, not uniqueIdentifier. "0" gives None and "1" gives
     * Inpatient, while "INPATIENT", a blank string or null gives null.
     */
    public static NowContextID getValueFromString(String value) {
        if (StringUtils.isNullOrWhiteSpace(value)) {
            return null;
        }

        for (NowContextID context : NowContextID.values()) {
            if (value.equals(NowContextID.getStringFromValue(context))) {
                return context;
            }
        }
        return null;
    }

    /**
     * Returns the string value of which enum 'value' was synced with when deserialized.
     */
    public static String getStringFromValue(NowContextID value) {
        SerializedName enumSerializationName = null;
        try {
            // Enum constants are public static fields named by name(), so getField finds the
            // constant and reads the SerializedName placed on it. A constant without that
            // annotation yields null.
            Field enumField = NowContextID.class.getField(value.name());
            enumSerializationName = enumField.getAnnotation(SerializedName.class);
        } catch (NoSuchFieldException ignore) {
        }
        if (enumSerializationName != null) {
            return enumSerializationName.value();
        }
        return null;
    }

    private enum TimeOfDay {
        Morning,
        Afternoon,
        Evening
    }

    /**
     * Reads the device clock in the default time zone on each call, so two calls can differ. Hours
     * 5–9 are Morning, 10–17 are Afternoon and 18–4 are Evening; for example, 09:59 is Morning,
     * 10:00 is Afternoon and 04:30 is Evening.
     */
    protected TimeOfDay getTimeOfDay() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        if (hour >= 5 && hour < 10) {
            return TimeOfDay.Morning;
        } else if (hour >= 10 && hour < 18) {
            return TimeOfDay.Afternoon;
        } else {
            return TimeOfDay.Evening;
        }
    }

    /**
     * From here on, the defaults return 0, "" or null to mean no resource or text. Each constant
     * overrides only what it shows.
     */
    public CharSequence getWelcomeGreeting(Context context, PatientContext patientContext, NowEncounter nowEncounter) {
        return "";
    }

    public CharSequence getWelcomeHeader(Context context, PatientContext patientContext, NowEncounter nowEncounter) {
        return "";
    }

    public CharSequence getShortDescription(Context context, PatientContext patientContext) {
        return "";
    }

    public int getIcon() {
        return 0;
    }

    /**
     * Every constant must implement these two methods, and None and Inpatient both do.
     */
    public abstract int getGenericErrorMessage();
    public abstract String uniqueIdentifier();

    public int getTabIcon(MyChartNowFeatureType featureType) {
        return 0;
    }

    public int getTabName(MyChartNowFeatureType featureType) {
        return 0;
    }

    public int getFooterImageLeft() {
        return 0;
    }

    public int getFooterImageRight() {
        return 0;
    }

    public int getHeaderIcon() {
        return 0;
    }

    public int getStartDateIcon() {
        return 0;
    }

    public CharSequence getStartDateLabel(Context context, boolean isAccessibility) {
        return "";
    }

    public CharSequence getStartDateString(Context context, Date date) {
        return "";
    }

    public int getEndDateIcon() {
        return 0;
    }

    public CharSequence getEndDateLabel(Context context, boolean isAccessibility) {
        return "";
    }

    public CharSequence getEndDateString(Context context, Date date) {
        return "";
    }

    public int getHeaderBackgroundColor(Context context) {
        return 0;
    }

    public int getItemFeedStartBackgroundImage() {
        return 0;
    }

    public int getItemFeedEndBackgroundImage() {
        return 0;
    }

    public int getItemFeedLocationIcon() {
        return 0;
    }

    public int getItemFeedHeaderTextColor(Context context) {
        return 0;
    }

    public Drawable getItemFeedHeaderBackgroundImage(Context context) {
        return null;
    }

    public CharSequence getActivityHeader(Context context, PatientContext patientContext) {
        return "";
    }

    public CharSequence getOtherActivityListTitle(Context context) {
        return "";
    }

    public int getWelcomeHeaderAnimation() {
        return 0;
    }

    public int getHeaderBackgroundAnimation() {
        return 0;
    }
}
