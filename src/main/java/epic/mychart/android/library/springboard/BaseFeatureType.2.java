package epic.mychart.android.library.springboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.appcompat.app.AppCompatActivity;
import com.brivitra.patientengagement.core.session.PatientContext;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.api.patient.IWPPatient;
import epic.mychart.android.library.api.shared.IWPPerson;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public enum BaseFeatureType {
    ;

    private static final EnumSet<BaseFeatureType> ALL_FEATURES;
    private static final Map<BaseFeatureType, Bitmap> WEB_ICON_MAP;

    static {
        ALL_FEATURES = EnumSet.allOf(BaseFeatureType.class);
        WEB_ICON_MAP = new EnumMap<>(BaseFeatureType.class);
    }



    /**
     * Get the default feature name
     */
    public abstract String getName(Context context);

    public abstract AlertType[] getAlertTypes();

    // Returns a copy so that filtering the result never changes ALL_FEATURES
    public static Set<BaseFeatureType> getFeatureSet() {
        return EnumSet.copyOf(ALL_FEATURES);
    }

    /**
     * Checks only server support, not security points. Returns a new set and leaves the input
     * unchanged.
     */
    public static Set<BaseFeatureType> filterAvailableFeatures(Set<BaseFeatureType> types) {
        Set<BaseFeatureType> features = new HashSet<>(types.size());
        for (BaseFeatureType base : types) {
            if (base.isServerSupported()) {
                features.add(base);
            }
        }
        return features;
    }

    /**
     * Needs both server support and an enabled security point for this patient. Returns a new set
     * and leaves the input unchanged.
     */
    public static Set<BaseFeatureType> filterEnabledFeatures(IWPPatient patient, Set<BaseFeatureType> types) {
        Set<BaseFeatureType> features = new HashSet<>(types.size());
        for (BaseFeatureType base : types) {
            if (base.isFeatureEnabled(patient)) {
                features.add(base);
            }
        }
        return features;
    }

    /**
     * Gives a fixed order, and a feature not named here is not in the list. Arrays.asList is
     * fixed-size, so add or remove throws.
     */
    public static List<BaseFeatureType> getAllTypesInOrder() {
        return Arrays.asList(TEST_RESULTS_LIST, MESSAGES_LIST, APPOINTMENTS_LIST, COVID_STATUS, SCHEDULE_APPOINTMENT, WEB_SCHEDULE_APPOINTMENT,
                MEDICATIONS_LIST, TODO, ONMYWAY, DOCUMENT_CENTER, HEALTH_REMINDERS_LIST, HEALTH_SUMMARY, BILLING_ACCOUNTS_LIST,
                PREMIUM_BILLING, PATIENT_ESTIMATES, LETTERS, QUESTIONNAIRES, TRACK_MY_HEALTH, SHARE_EVERYWHERE, INSURANCE_LEGACY,
                QUICKSCHEDULE, EVISIT, SYMPTOMCHECKER, EDUCATION);
    }

    /**
     * Returns a map with all the customizable feature's custom id string as
     * the key and the feature as the value.
     *
     * @return map with all the customizable feature's custom id string as
     * the key and the feature as the value
     */
    public static Map<String, BaseFeatureType> getAllCustomFeatureMap() {
        Map<String, BaseFeatureType> featureMap = new HashMap<>();
        // values() runs in declaration order, so if two features share a custom string the later
        // one replaces the earlier.
        for (BaseFeatureType feature : BaseFeatureType.values()) {
            String customFeatureString = feature.customizeFeatureString();
            if (!StringUtil.isNullOrEmpty(customFeatureString)) {
                featureMap.put(customFeatureString, feature);
            }
        }

        return featureMap;
    }

    /**
     * Clearing the web icons makes getIcon fall back to each default icon. Passing null to setName
     * clears any name set on the feature.
     */
    public static void resetAllFeatures() {
        WEB_ICON_MAP.clear();
        for (BaseFeatureType base : EnumSet.allOf(BaseFeatureType.class)) {
            base.setName(null);
        }
    }

    /**
     * Whether the feature's activity descriptor is among the given hidden features.
     */
    static boolean isFeatureFiltered(BaseFeatureType featureType, List<String> hiddenFeatures) {
        // A null hidden list or a null descriptor means "not filtered". The default descriptor is
        // null, so only features that override it can be hidden.
        if(hiddenFeatures == null || featureType.getActivityDescriptor() == null)
            return false;
        else
            return hiddenFeatures.contains(featureType.getActivityDescriptor());
    }

    public String getActivityDescriptor() {
        return null;
    }

    /**
     * @param notificationItems Contains the number of badge notifications for each AlertType
     */
    public int makeBadgeNum(Map<String, Integer> notificationItems) {
        int totalBadgeNum = 0;
        if (getAlertTypes() != null) {
            for (AlertType type : getAlertTypes()) {
                // Null and NONE alert types are skipped, and only types with an entry in the map
                // count. A null count adds 0, so counts of 2 and 3 give 5.
                if (type != null && !type.equals(AlertType.NONE) && notificationItems.containsKey(type.getTypeString())) {
                    Integer badgeNum = notificationItems.get(type.getTypeString());
                    totalBadgeNum += (badgeNum == null) ? 0 : badgeNum;
                }
            }
        }
        return totalBadgeNum;
    }

    public boolean isSecurityEnabled() {
        return isSecurityEnabled(Session.getCurrentPerson());
    }

    public boolean isSecurityEnabled(IWPPerson person) {
        Set<String> securityPointStrings = getSecurityPointStrings();
        for (String securityPoint : securityPointStrings) {
            if (Session.isFeatureEnabled(securityPoint, person)) {
                return true;
            }
        }

        // With no security points the feature counts as enabled; otherwise one enabled point is
        // enough.
        return securityPointStrings.isEmpty();
    }

    /**
     * Whether or not this feature is enabled for the current person, based on both the server supporting it and the security points
     * @return whether or not this feature is enabled
     */
    public boolean isFeatureEnabled() {
        return isFeatureEnabled(Session.getCurrentPerson());
    }

    public boolean isFeatureEnabled(IWPPerson person) {
        // Server support is checked first, so unsupported features never query Session for
        // security points.
        return isServerSupported() && isSecurityEnabled(person);
    }

    /**
     * By default this ignores the context and calls the one-argument version. An override that
     * never calls it skips the one-argument override.
     */
    public void modifyIntent(Intent intent, Context from) {
        modifyIntent(intent);
    }

    /**
     * Override this if you need modify the intent before loading it.
     *
     * If you need context, override {@link BaseFeatureType#modifyIntent(Intent, Context)}
     */
    public void modifyIntent(Intent intent) { }

    /**
     * Returns the intent to launch this feature; null by default.
     */
    public Intent getComponentIntent(Context context, PatientContext patientContext) {
        return null;
    }

    /**
     * Returns an intent to launch this feature for the given feature id; null by default.
     */
    public Intent getComponentIntent(Context context, PatientContext patientContext, String featureId) {
        return null;
    }

    /**
     * Icons live in one static map shared by all features until resetAllFeatures clears it.
     * Storing null makes getIcon use the default icon.
     */
    public void putWebIcon(Bitmap bitmap) {
        WEB_ICON_MAP.put(this, bitmap);
    }

    public Bitmap getBitmap() {
        return WEB_ICON_MAP.get(this);
    }

    /**
     * A web icon from putWebIcon wins over the default icon.
     */
    public Drawable getIcon(Context context) {
        Bitmap webIcon = getBitmap();
        if (webIcon != null) {
            return new BitmapDrawable(context.getResources(), webIcon);
        } else {
            return getDefaultIcon(context);
        }
    }

    public abstract void addToSpringboard(String patientId, List<IFeature> springboard, Map<String, Integer> notificationItems, Set<BaseFeatureType> favoritedFeatures);

    // Custom id string of the feature; null or empty when it is not customizable
    public abstract String customizeFeatureString();

    public abstract Drawable getDefaultIcon(Context context);

    public abstract Class<? extends AppCompatActivity> getActivityClass();

    public abstract Set<String> getSecurityPointStrings();

    public boolean isComponentFeature() { return false; }

    public abstract boolean isServerSupported();

    public abstract void setName(String name);

    private static Set<String> getSecurityPoints(String ... securityPoints) {
        Set<String> securityPointSet = new HashSet<>();
        Collections.addAll(securityPointSet, securityPoints);
        return securityPointSet;
    }
}
