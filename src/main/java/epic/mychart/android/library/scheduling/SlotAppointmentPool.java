/*
 * Holds an integer index and a list of SlotAppointmentPoolOption objects, converting it between
 * server XML, its own XML output and an Android Parcel. parse and toXML pass each option to
 * SlotAppointmentPoolOption, so a pool and all its options are handled in one call. The Parcel
 * constructor relies on writeToParcel writing the index first and the typed option list second.
 */
package epic.mychart.android.library.scheduling;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SlotAppointmentPool implements IParcelable {
    private int index;
    private ArrayList<SlotAppointmentPoolOption> options;

    public SlotAppointmentPool() {       }

    public static final Parcelable.Creator<SlotAppointmentPool> CREATOR = new Parcelable.Creator<SlotAppointmentPool>() {
        @Override
        public SlotAppointmentPool createFromParcel(Parcel source) { return new SlotAppointmentPool(source); }

        @Override
        public SlotAppointmentPool[] newArray(int size) { return new SlotAppointmentPool[size]; }
    };

    /**
     * The option list is created before readTypedList fills it, so getOptions does not return null
     * after unparceling.
     */
    public SlotAppointmentPool(Parcel source) {
        index = source.readInt();
        options = new ArrayList<SlotAppointmentPoolOption>();
        source.readTypedList(options, SlotAppointmentPoolOption.CREATOR);
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeTypedList(options);
    }

    @Override
    public void parse(XmlPullParser xmlPullParser, String rootName) throws XmlPullParserException, IOException {
        // Skips the current event, then loops while XmlUtil.checkParseLoop allows it for rootName,
        // acting only on Index and Options start tags and advancing at the bottom.
        int eventType = xmlPullParser.next();

        while (XmlUtil.checkParseLoop(xmlPullParser, eventType, rootName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = XmlUtil.getElementNameWithoutNamespace(xmlPullParser);

                if (tagName.equals("Index")) {
                    setIndex(xmlPullParser.nextText());
                }
                else if (tagName.equals("Options")) {
                    options = XmlUtil.parseList(xmlPullParser, "SlotAppointmentPoolOption", "Options", SlotAppointmentPoolOption.class).getObjectList();
                }
            }
            eventType = xmlPullParser.next();
        }

        // Leaves an empty list when no Options element appeared, which toXML's loop and
        // writeTypedList need.
        if (options == null) {
            options = new ArrayList<>(0);
        }
    }

    public int getIndex() { return index; }
    private void setIndex(String index) {
        // Integer.parseInt throws NumberFormatException on non-numeric text, and the exception
        // leaves parse.
        this.index = Integer.parseInt(index);
    }

    public ArrayList<SlotAppointmentPoolOption> getOptions() { return options; }

    /**
     * Output mirrors the input shape: Index, then an Options wrapper around each option's own
     * element.
     */
    public void toXML(StringBuilder sb) {
        sb.append(XmlUtil.writeParent("SlotAppointmentPool"));

        sb.append(XmlUtil.writeTag("Index", Integer.toString(index)));

        sb.append(XmlUtil.writeParent("Options"));
        for (SlotAppointmentPoolOption option : options) {
            option.toXML(sb);
        }
        sb.append(XmlUtil.closeParent("Options"));

        sb.append(XmlUtil.closeParent("SlotAppointmentPool"));
    }
}
