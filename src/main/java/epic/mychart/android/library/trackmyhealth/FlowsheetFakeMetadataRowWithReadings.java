package epic.mychart.android.library.trackmyhealth;

/**
 * The row-with-readings entry for a {@link FlowsheetFakeMetadataRow}, put after its data row in the
 * add-readings list so the metadata (such as meal time) can be entered beside the reading.
 */
public class FlowsheetFakeMetadataRowWithReadings extends FlowsheetRowWithReadings {

    public FlowsheetFakeMetadataRowWithReadings(FlowsheetFakeMetadataRow row) {
        super(row);
    }
}
