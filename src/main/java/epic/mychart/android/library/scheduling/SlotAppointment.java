/*
 * Holds an integer index and a list of SlotAppointmentPool objects, and converts it between server
 * XML, its own XML output and an Android Parcel. parse and toXML hand each pool to
 * SlotAppointmentPool, so the pools and their options are read and written in the same pass.
 * writeToParcel and the Parcel constructor must keep the same field order: index, then the typed
 * pool list.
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

public class SlotAppointment implements IParcelable {
    private int index;
    private ArrayList<SlotAppointmentPool> pools;

    public SlotAppointment() {       }

    public static final Parcelable.Creator<SlotAppointment> CREATOR = new Parcelable.Creator<SlotAppointment>() {
        @Override
        public SlotAppointment createFromParcel(Parcel source) { return new SlotAppointment(source); }

        @Override
        public SlotAppointment[] newArray(int size) { return new SlotAppointment[size]; }
    };

    /**
     * Reads fields in writeToParcel's order; the pool list is created first, so getPools does not
     * return null after unparceling.
     */
    public SlotAppointment(Parcel source) {
        index = source.readInt();
        pools = new ArrayList<SlotAppointmentPool>();
        source.readTypedList(pools, SlotAppointmentPool.CREATOR);
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeTypedList(pools);
    }

    @Override
    public void parse(XmlPullParser xmlPullParser, String rootName) throws XmlPullParserException, IOException {
        // Moves past the current event, then visits events while XmlUtil.checkParseLoop accepts
        // them for rootName; only Index and Pools start tags are acted on.
        int eventType = xmlPullParser.next();

        while (XmlUtil.checkParseLoop(xmlPullParser, eventType, rootName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = XmlUtil.getElementNameWithoutNamespace(xmlPullParser);

                if (tagName.equals("Index")) {
                    setIndex(xmlPullParser.nextText());
                }
                else if (tagName.equals("Pools")) {
                    pools = XmlUtil.parseList(xmlPullParser, "SlotAppointmentPool", "Pools", SlotAppointmentPool.class).getObjectList();
                }
            }
            eventType = xmlPullParser.next();
        }

        // Without a Pools element the list is still set to empty, so toXML and writeToParcel can
        // walk it.
        if (pools == null) {
            pools = new ArrayList<>(0);
        }
    }

    public int getIndex() { return index; }
    private void setIndex(String index) {
        // A non-numeric Index makes Integer.parseInt throw NumberFormatException, which leaves
        // parse.
        this.index = Integer.parseInt(index);
    }

    public ArrayList<SlotAppointmentPool> getPools() { return pools; }

    /**
     * Writes Index and then a Pools wrapper holding each pool's own XML, the same shape parse
     * reads.
     */
    public void toXML(StringBuilder sb) {
        sb.append(XmlUtil.writeParent("SlotAppointment"));

        sb.append(XmlUtil.writeTag("Index", Integer.toString(index)));

        sb.append(XmlUtil.writeParent("Pools"));
        for (SlotAppointmentPool pool : pools) {
            pool.toXML(sb);
        }
        sb.append(XmlUtil.closeParent("Pools"));

        sb.append(XmlUtil.closeParent("SlotAppointment"));
    }
}
