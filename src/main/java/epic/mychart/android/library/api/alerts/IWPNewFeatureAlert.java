package epic.mychart.android.library.api.alerts;

/**
 * Public view of NewFeatureAlert, the alert that implements it.
 */
public interface IWPNewFeatureAlert extends IWPAlert {
    enum WPAPINewFeatureKey {
        HappyTogether,
        FamilyAccess
    }

    WPAPINewFeatureKey getNewFeatureKey();
}
