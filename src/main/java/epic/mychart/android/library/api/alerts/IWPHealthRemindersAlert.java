package epic.mychart.android.library.api.alerts;

/**
 * Public view of HealthRemindersAlert, the alert that implements it.
 */
public interface IWPHealthRemindersAlert extends IWPAlert {
    String getHealthReminderName();
}
