package epic.mychart.android.library.api.alerts;

/**
 * Public view of NewCommunityConnectionAlert, the alert that implements it.
 */
public interface IWPNewCommunityConnectionAlert extends IWPAlert {
}
