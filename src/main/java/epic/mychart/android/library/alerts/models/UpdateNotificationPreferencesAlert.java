package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.DeviceService;
import epic.mychart.android.library.accountsettings.NotificationPreferencesActivity;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPUpdateNotificationPreferencesAlert;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A class for alerts asking the user to update notification preferences.
 */
public class UpdateNotificationPreferencesAlert extends Alert implements IWPUpdateNotificationPreferencesAlert {

    /**
     * Causes arrive as one caret-separated string. For example, "contactInfo^commPrefs" sets both
     * review flags.
     */
    private static final String CAUSES_DELIMITER = "^";

    private static final String CONTACT_INFO_REVIEW_STRING = "contactInfo";
    private static final String COMMUNICATION_PREFERENCES_NEED_REVIEW_STRING = "commPrefs";

    private String _email;
    private String _phone;

    private boolean _contactInfoNeedsReview;
    private boolean _communicationPreferencesNeedReview;

    /**
     * Instantiates a new alert.
     *
     * @param dummyAlert
     *            An instance of the dummy alert class.
     */
    public UpdateNotificationPreferencesAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
        _email = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.EMAIL);
        _phone = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.PHONE);
        parseAlertCauses(dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.NotificationPreferencesCauses));
    }

    /**
     * Gets the drawable resource id that represents the icon for this alert.
     *
     * @return A drawable resource id.
     */
    @Override
    public int getIconDrawableRes() {
        return R.drawable.branding_springboard_accountsettings;
    }

    @Override
    public boolean is2016PlusAlert() { return true; }

    /**
     * Returns the (localized) string for the update notification preferences alert.
     *
     * @param context The application context
     *
     * @return The Update Notification Preferences alert string.
     */
    @Override
    public String getDisplayString(Context context) {
        return context.getString(R.string.wp_alert_update_notification_preferences);
    }

    /**
     * Returns an activity intent for the Update Notification Preferences alert. The activity will
     * launch NotificationPreferencesActivity.
     *
     * @param context The application context
     *
     * @return An intent with activity data.
     */
    @Override
    public Intent getActivityIntent(Context context) {
        return NotificationPreferencesActivity.makeIntent(context, this);
    }

    //region Properties

    /**
     * Indicates whether this alert type requires a web view
     *
     * @return True if web view is needed
     */
    @Override
    protected boolean isWebOnly() {
        // When the feature is unavailable, the alert is always web-only, whatever the causes are.
        if (!DeviceService.isUpdateNotificationPreferencesAvailable()) {
            return true;
        }

        // A contact-info review is handled natively even if communication preferences are also
        // flagged. Only "commPrefs" without "contactInfo" goes to the web. With neither flag set,
        // the alert is native.
        if (_contactInfoNeedsReview) {
            return false;
        } else if (_communicationPreferencesNeedReview) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns whether the alert is a billing alert.
     *
     * @return Always false; Update Notification Preferences is not a billing alert.
     */
    @Override
    public boolean isBillingAlertType() { return false; }

    /**
     * Returns the email of the user that is associated with the alert to update Notification Preferences.
     */
    @Override
    public String getEmail() {
        return _email;
    }

    /**
     * Returns the phone number of the user that is associated with the alert to update Notification Preferences.
     */
    @Override
    public String getPhoneNumber() {
        return _phone;
    }

    private void parseAlertCauses(String causes) {
        // A null or blank value leaves both flags false, so isWebOnly() is false whenever the
        // feature is available.
        if (StringUtils.isNullOrWhiteSpace(causes)) {
            return;
        }

        // the delimiter is a regex metacharacter, so it is matched literally
        String[] causeArray = causes.split(Pattern.quote(CAUSES_DELIMITER));
        List<String> causeList = Arrays.asList(causeArray);
        // Tokens must match exactly, including case. With "contactInfo ^commPrefs", for example,
        // neither token matches because of the surrounding spaces.
        _contactInfoNeedsReview = causeList.contains(CONTACT_INFO_REVIEW_STRING);
        _communicationPreferencesNeedReview = causeList.contains(COMMUNICATION_PREFERENCES_NEED_REVIEW_STRING);
    }

    //endregion

    /**
     * Returns a bitmap icon representative of this alert.
     *
     * @return Always null; this alert has no bitmap icon
     */
    @Override
    public Bitmap getBitmapIcon() {
        return null;
    }
}
