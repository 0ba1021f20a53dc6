package epic.mychart.android.library.webapp;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Custom Parcelable containing the name-value pair for a web session parameter.
 */
public class Parameter extends com.brivitra.patientengagement.core.mychartweb.Parameter implements IParcelable{
    public static final String LANG_KEY = "lang";

    /**
     * Creates an instance of the Parameter Class. This is just a name-value pair for an SSO POST parameter.
     *
     * @param name  The name (or index) for the parameter.
     * @param value The value for (or text contained in) the parameter.
     */
    public Parameter(String name, String value) {
        super(name, value);
    }

    public Parameter(Parcel in){
        super(in);
    }

    /**
     * Parse the XML into a Parameter object
     * @param xpp The XmlPullParser that is parsing the response
     * @param rootName The name of the root of the XML data
     * @throws XmlPullParserException
     * @throws IOException
     */
    @Override
    public void parse(XmlPullParser xpp, String rootName) throws XmlPullParserException, IOException{
        // Reads the Name and Value children until the root end tag, matching element names in any
        // letter case. An absent element leaves its field unchanged, and a repeated one overwrites
        // it.
        int eventType = xpp.next();
        while (XmlUtil.checkParseLoop(xpp, eventType, rootName)) {
            // Check for start tag.
            if (eventType == XmlPullParser.START_TAG) {
                // Check for Name & Value elements.
                switch (XmlUtil.getElementNameWithoutNamespace(xpp).toLowerCase(Locale.US)) {
                    case "name":
                        setName(xpp.nextText());
                        break;
                    case "value":
                        setValue(xpp.nextText());
                        break;
                }
            }
            eventType = xpp.next();
        }
    }

    @Override
    public String toString(){
        // Not encoded; use toUriEncodedString for request data.
        return getName() + "=" + getValue();
    }

    /**
     * Returns the uri-encoded version of this parameter.
     * @return The URI-encoded version of this parameter.
     */
    public String toUriEncodedString(){
        // Name and value are encoded separately, so the '=' between them stays literal. Example:
        // name "a b" and value "x&y" give "a%20b=x%26y".
        return getUriEncodedName() + "=" + getUriEncodedValue();
    }

    /**
     * Get a URI-encoded string representing the Parameter value.
     * @return URI-encoded string representing the Parameter value.
     */
    public String getUriEncodedValue()
    {
        return Uri.encode(getValue());
    }

    /**
     * Get a URI-encoded string representing the Parameter name.
     * @return URI-encoded string representing the Parameter name.
     */
    private String getUriEncodedName()
    {
        return Uri.encode(getName());
    }

    @Override
    public String getName() {
        return _name;
    }

    private void setName(String _Name) {
        this._name = _Name;
    }

    @Override
    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        this._value = value;
    }

    /**
     * Gets the list of parameters in as a URI-encoded string.
     * @param params The parameter list to append.
     * @return List of parameters in as a URI-encoded string.
     */
    public static String getUriEncodedSsoPostData(List<Parameter> params)
    {
        // Check for null or empty list.
        if (params == null || params.size() <= 0)
        {
            // Null and empty lists give an empty string rather than null.
            return "";
        }

        // Parameters keep their list order and are joined with '&'. Example: (a,1) and (b,2) give
        // "a=1&b=2".
        List<String> outList = new ArrayList<>(params.size());

        // Add the parameters to the string.
        for(Parameter parameter : params) {
            outList.add(parameter.toUriEncodedString());
        }

        // Join the list together and return
        return TextUtils.join("&", outList);
    }

    /**
     * Copy and parcel creator.
     */
    public static final Parcelable.Creator<Parameter> CREATOR = new Parcelable.Creator<Parameter>() {
        @Override
        public Parameter createFromParcel(Parcel in) {
            return new Parameter(in);
        }

        @Override
        public Parameter[] newArray(int size) {
            return new Parameter[size];
        }
    };
}
