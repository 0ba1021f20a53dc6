package epic.mychart.android.library.springboard;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.api.patient.IWPPatient;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Manages the buttons that need to be added to the springboard.
 */
public class ButtonManager {

    /**
     * These record the standard types handled by the latest addCustomFeaturesButtons pass.
     * addStandardButtons skips them, so that pass must run first, or customized or removed
     * features would be added again as standard buttons.
     */
    private final Set<BaseFeatureType> mAddedFeatureTypes = EnumSet.noneOf(BaseFeatureType.class);
    private final Set<BaseFeatureType> mRemovedFeatureTypes = EnumSet.noneOf(BaseFeatureType.class);

    private IWPPatient _patient;

    /**
     * Helper method which adds buttons to the uiElements list. Adds the custom features to the list and
     * records which standard features were customized or removed.
     *
     * @param context        The current activity context.
     * @param uiElements     The uiElements list that the buttons should be added to.
     * @param countDictionary A dictionary holding unread counts for the different elements of the springboard.
     * @param customFeatures The custom UI elements.
     * @param filteredName   A list of feature names that should be filtered out.
     */
    @SuppressWarnings("SameParameterValue")
    void addCustomFeaturesButtons(Context context, List<IFeature> uiElements, Map<String, Integer> countDictionary,
                                  List<? extends ICustomFeature> customFeatures, List<String> filteredName) {

        // Cleared on every call, so choices from an earlier pass do not hide features now.
        mAddedFeatureTypes.clear();
        mRemovedFeatureTypes.clear();

        Set<BaseFeatureType> allFeatures = BaseFeatureType.getFeatureSet();
        allFeatures = BaseFeatureType.filterEnabledFeatures(_patient, allFeatures);

        for (ICustomFeature cf : customFeatures) {
            // INTERNAL custom features are shown only in branded apps.
            if ((cf instanceof CustomFeature) &&
                ((CustomFeature) cf).getType() == CustomFeature.WPFeatureType.INTERNAL &&
                !MyChartManager.isBrandedApp()) {
                continue;
            }

            // Standard features customized by the custom UI
            if (cf instanceof CustomFeature &&
                ((CustomFeature) cf).getType() == CustomFeature.WPFeatureType.STANDARD) {
                CustomFeature customFeature = (CustomFeature) cf;
                BaseFeatureType type = customFeature.getFeatureType();
                // A STANDARD feature with no type is dropped: it is neither added nor recorded.
                if (type != null) {
                    // A blank or whitespace-only title is replaced by the type's localized name.
                    if (StringUtils.isNullOrWhiteSpace(customFeature.getTitle())) {
                        customFeature.setTitle(type.getName(context));
                    }

                    boolean isFeatureDisabled = BaseFeatureType.isFeatureFiltered(type, filteredName);

                    // Removed and filtered features are recorded as removed, so the standard pass
                    // also leaves them out.
                    if (!customFeature.isRemoved() && !isFeatureDisabled) {
                        addCustomizedStandardButton(context, uiElements, countDictionary, allFeatures, customFeature);
                        mAddedFeatureTypes.add(customFeature.getFeatureType());
                    } else {
                        mRemovedFeatureTypes.add(customFeature.getFeatureType());
                    }
                }
            } else if (cf.hasSecurityForPatient(_patient)) {
                uiElements.add(cf);
            }
        }
    }

    void addCustomButtons(Context context, List<IFeature> uiElements, Map<String, Integer> countDictionary) {
        // Intentionally blank.
    }

    /**
     * Helper method which adds buttons to the uiElements list. Adds all of the standard features to the array list.
     *  @param uiElements     The uiElements list that the buttons should be added to.
     * @param countDictionary A dictionary holding unread counts for the different elements of the springboard.
     * @param filteredNames   A list of feature names that should be filtered out.
     */
    void addStandardButtons(Context context, List<IFeature> uiElements, Map<String, Integer> countDictionary, List<String> filteredNames) {

        Set<BaseFeatureType> allFeatures = BaseFeatureType.getFeatureSet();
        allFeatures = BaseFeatureType.filterEnabledFeatures(_patient, allFeatures);

        // Standard buttons follow the fixed type order, after any custom buttons already in the
        // list.
        List<BaseFeatureType> features = BaseFeatureType.getAllTypesInOrder();
        for (BaseFeatureType feature : features) {
            if( !isFeatureCustomized( feature ) && !BaseFeatureType.isFeatureFiltered( feature, filteredNames ) ) {
                String sFeatureName = feature.getName(context);
                feature.addToSpringboard( sFeatureName, uiElements, countDictionary, allFeatures );
            }
        }
    }

    private boolean isFeatureCustomized( BaseFeatureType type ) {
        return mAddedFeatureTypes.contains( type ) || mRemovedFeatureTypes.contains( type );
}

    private void addCustomizedStandardButton(Context context, List<IFeature> uiElements, Map<String, Integer> countDictionary, Set<BaseFeatureType> allFeatures, CustomFeature customFeature) {
        BaseFeatureType type = customFeature.getFeatureType();
        if (type != null) {
            String featureName;
            String sCustomTitle = customFeature.getTitle();
            if (!StringUtil.isNullOrEmpty(sCustomTitle)) {
                featureName = sCustomTitle;
                // BaseFeatureType is an enum, so setName stores the custom title on the shared
                // constant.
                type.setName(featureName);
            } else {
                featureName = type.getName(context);
            }
            type.addToSpringboard(featureName, uiElements, countDictionary, allFeatures);
        }
    }

    /**
     * Set this before the add methods are called, because feature filtering and security checks
     * use this patient.
     */
    public void setPatient(IWPPatient patient){
        _patient = patient;
    }

}
