/*
 * Immutable type, name and value triple that is written as one ContextItem in the extensible-link
 * request; items built from a Map always get type "1".
 */
package epic.mychart.android.library.springboard;

/**
 * Class to hold context parameters for FDI web service
 */
public class FdiContextItem {


    private String _type;
    private String _name;
    private String _value;


    public FdiContextItem(String type, String name, String value) {
        _type = type;
        _name = name;
        _value = value;
    }

    public String getType() {
        return _type;
    }

    public String getName() {
        return _name;
    }

    public String getValue() {
        return _value;
    }
}
