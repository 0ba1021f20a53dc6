/*
 * A row with readings that carries only a title, set when it is constructed and read back through
 * getTitle.
 */
package epic.mychart.android.library.trackmyhealth;

final class DummyRowWithReadings extends FlowsheetRowWithReadings {
    private String _title;

    DummyRowWithReadings(String title) {
        _title = title;
    }

    String getTitle() {
        return _title;
    }
}
