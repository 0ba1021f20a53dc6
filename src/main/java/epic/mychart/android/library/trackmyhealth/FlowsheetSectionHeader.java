package epic.mychart.android.library.trackmyhealth;

/**
 * FlowsheetSectionHeader sections a Track My Health screen.
 */
class FlowsheetSectionHeader extends Flowsheet {

    /**
     * Extending Flowsheet lets a header go wherever a Flowsheet is expected. The only thing it
     * adds is a title.
     */
    private final String _title;

    public FlowsheetSectionHeader(String title) {
        _title = title;
    }

    public String getTitle() {
        return _title;
    }
}
