package epic.mychart.android.library.api.alerts;

/**
 * Public view of UpdateNotificationPreferencesAlert, the alert that implements it.
 */
public interface IWPUpdateNotificationPreferencesAlert extends IWPAlert {
    String getEmail();

    String getPhoneNumber();
}
