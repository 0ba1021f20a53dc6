package epic.mychart.android.library.api.alerts;

/**
 * Public view of PasswordExpireAlert, the alert that implements it.
 */
public interface IWPPasswordExpireAlert extends IWPAlert {
    IWPFormattedDate getExpirationDate();
}
