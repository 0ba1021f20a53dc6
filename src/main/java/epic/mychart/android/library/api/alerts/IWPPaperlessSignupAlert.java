package epic.mychart.android.library.api.alerts;

/**
 * Public view of PaperlessSignupAlert, the alert that implements it.
 */
public interface IWPPaperlessSignupAlert extends IWPAlert {
}
