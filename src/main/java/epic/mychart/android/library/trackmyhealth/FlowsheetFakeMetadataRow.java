/*
 * Builds a synthetic custom-list row that pairs metadata with a real data row, kept in _dataRow.
 * For blood glucose it sets a fixed id, a localized meal-time name and two options, before meal
 * with value "1" and after meal with value "2". For any other metadata type only the CUSTOM_LIST
 * value type is set. optionForValue turns a stored value back into the matching option.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.graphics.GraphLegend;

import java.util.ArrayList;

public class FlowsheetFakeMetadataRow extends FlowsheetRow {
    private final GraphLegend.MetadataType _metadataType;
    public static final String FAKE_GLUCOSE_METADATA_ROW_ID = "bloodGlucose";

    private final FlowsheetRow _dataRow;
    public FlowsheetRow getDataRow() { return _dataRow; }

    public FlowsheetFakeMetadataRow(Context context, GraphLegend.MetadataType type, FlowsheetRow dataRow) {
        super();
        _metadataType = type;
        _dataRow = dataRow;

        setupForMetadataType(context, _metadataType);
    }

    private void setupForMetadataType(Context context, GraphLegend.MetadataType type) {
        // Applied for every metadata type, including ones that get no id, name or options below.
        setRowValueType(FlowsheetRowValueType.CUSTOM_LIST);

        if (type == GraphLegend.MetadataType.BLOOD_GLUCOSE) {
            setId(FAKE_GLUCOSE_METADATA_ROW_ID);
            setAdjustedRowName(context.getResources().getString(R.string.wp_trackmyhealth_glucose_meal_time));

            ArrayList<CustomListOption> customList = new ArrayList<>();
            customList.add(beforeMealOption(context));
            customList.add(afterMealOption(context));

            setCustomList(customList);
        }
    }

    private static CustomListOption beforeMealOption(Context context) {
        CustomListOption option = new CustomListOption();
        option.setValue("1");
        option.setPatientFriendlyName(context.getResources().getString(R.string.wp_trackmyhealth_before_meal));
        return option;
    }

    private static CustomListOption afterMealOption(Context context) {
        CustomListOption option = new CustomListOption();
        option.setValue("2");
        option.setPatientFriendlyName(context.getResources().getString(R.string.wp_trackmyhealth_after_meal));
        return option;
    }

    /**
     * Builds a new option each call; value must be non-null, and any value other than "1" or "2",
     * or a non-glucose type, yields null.
     */
    static CustomListOption optionForValue(Context context, String value, GraphLegend.MetadataType type) {
        if (type == GraphLegend.MetadataType.BLOOD_GLUCOSE) {
            if (value.equals("1")) {
                return beforeMealOption(context);
            } else if (value.equals("2")) {
                return afterMealOption(context);
            }
        }
        return null;
    }
}
