/*
 * Holds the list of health advisories read from a web service XML reply and carries that list
 * across Parcels. parse walks the XML events until XmlUtil.checkParseLoop stops it. On a
 * HealthAdvisories element it hands the whole element to XmlUtil.parseList, which builds
 * HealthAdvisory objects from the HealthAdvisory children. The Parcel constructor and
 * writeToParcel move the same list with the typed-list pair, so the two must stay in step.
 */
package epic.mychart.android.library.healthadvisories;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class that parses a health advisories web service response and stores the information.
 */
public class GetHealthAdvisoriesResponse implements IParcelable {
    /**
     * Created non-null so the Parcel constructor can fill it in place with readTypedList.
     */
    private List<HealthAdvisory> _healthAdvisories = new ArrayList<>();

    public GetHealthAdvisoriesResponse() {}

    public GetHealthAdvisoriesResponse(Parcel in) {
        in.readTypedList(_healthAdvisories, HealthAdvisory.CREATOR);
    }

    public static final Parcelable.Creator<GetHealthAdvisoriesResponse> CREATOR = new Parcelable.Creator<GetHealthAdvisoriesResponse>() {
        @Override
        public GetHealthAdvisoriesResponse createFromParcel(Parcel in) {
            return new GetHealthAdvisoriesResponse(in);
        }

        @Override
        public GetHealthAdvisoriesResponse[] newArray(int size) {
            return new GetHealthAdvisoriesResponse[size];
        }
    };

    /**
     * Returns the live list, so any change the caller makes shows up in this response.
     */
    protected List<HealthAdvisory> getHealthAdvisories() {
        return _healthAdvisories;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(_healthAdvisories);
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType;
        eventType = parser.next();
        while (XmlUtil.checkParseLoop(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = XmlUtil.getElementNameWithoutNamespace(parser);

                if (tagName.equalsIgnoreCase("HealthAdvisories")) {
                    // Clearing first makes a second HealthAdvisories element replace the list
                    // rather than add to it.
                    _healthAdvisories.clear();
                    _healthAdvisories.addAll(XmlUtil.parseList(parser,
                            "HealthAdvisory",
                            "HealthAdvisories",
                            HealthAdvisory.class).getObjectList());
                }
            }
            eventType = parser.next();
        }
    }
}
