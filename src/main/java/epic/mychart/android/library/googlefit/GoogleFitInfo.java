/*
 * Holds a patient's Google Fit linking settings, filled either by parse from XML up to a given end
 * tag or rebuilt from a Parcel by the constructor that CREATOR calls. writeToParcel and the Parcel
 * constructor must agree on field order: linking flag, allowed rows, linked devices, link
 * information, max sync days, then a length-prefixed int array. setAllowedRows reorders rows so
 * systolic and diastolic are kept only as a pair at the end. getMaxSyncDays substitutes 90
 * whenever the stored value is zero or negative.
 */
package epic.mychart.android.library.googlefit;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.trackmyhealth.FlowsheetDataType;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Google Fit linking information, parsed from XML and passed on as a parcelable.
 *
 */
public class GoogleFitInfo implements IParcelable {
    private boolean _allowGoogleFitLinking;
    static final int DEFAULT_MAX_SYNC_DAYS = 90;
    private int _maxSyncDays;
    private final List<AllowedRowInformation> _allowedRows = new ArrayList<>();
    private final List<LinkedDevice> _linkedDevices = new ArrayList<>();
    private LinkInformation _linkInformation = new LinkInformation();
    private int[] _availableRowsType = null;

    public GoogleFitInfo()
    {
    }

    public GoogleFitInfo(Parcel in)
    {
        // readBooleanArray needs an array of the same length that was written, and writeToParcel
        // writes exactly one element.
        boolean[] allowGoogleFitLinking = new boolean[1];
        in.readBooleanArray(allowGoogleFitLinking);
        _allowGoogleFitLinking = allowGoogleFitLinking[0];
        // Reads must follow the order of writeToParcel; reading any field out of order would
        // misalign every field after it.
        in.readTypedList(_allowedRows, AllowedRowInformation.CREATOR);
        in.readTypedList(_linkedDevices, LinkedDevice.CREATOR);
        // read _linkInformation
        _linkInformation = (LinkInformation) in.readParcelable(LinkInformation.class.getClassLoader());
        _maxSyncDays = in.readInt();

        // A length of zero means the array was null or empty when written, and in that case the
        // field stays null.
        int length = in.readInt();
        if (length>0) {
            _availableRowsType = new int[length];
            in.readIntArray(_availableRowsType);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeBooleanArray(new boolean[]{_allowGoogleFitLinking});
        parcel.writeTypedList(_allowedRows);
        parcel.writeTypedList(_linkedDevices);
        parcel.writeParcelable(_linkInformation, flags);
        parcel.writeInt(_maxSyncDays);

        // The length goes ahead of the array so the constructor can size its array before reading
        // it.
        if (_availableRowsType != null && _availableRowsType.length>0) {
            int length = _availableRowsType.length;
            parcel.writeInt(length);
            parcel.writeIntArray(_availableRowsType);
        }
        else
        {
            parcel.writeInt(0);
        }
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType;
        do
        {
            // Each pass takes one event and acts only on start tags; unrecognised tags are
            // skipped, and the loop goes on until checkParseLoop reports the end tag.
            eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG)
            {
                // Tag names are namespace-stripped and lower-cased, so "MaxSyncDays" matches the
                // case "maxsyncdays".
                String tagName = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(parser));
                switch (tagName) {
                    case "allowexternalaccountlinking":
                        _allowGoogleFitLinking = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "allowedrows":
                        setAllowedRows(XmlUtil.parseList(parser, "RowInformation", "AllowedRows", AllowedRowInformation.class).getObjectList());
                        break;
                    case "devices":
                        setLinkedDevices(XmlUtil.parseList(parser, "Device", "Devices", LinkedDevice.class).getObjectList());
                        break;
                    case "linkinformation":
                        _linkInformation.parse(parser, "LinkInformation");
                        break;
                    case "maxsyncdays":
                        try {
                            // Non-numeric text falls back to 90; a parsed zero or negative value
                            // is stored as it is, but getMaxSyncDays still reports 90 for it.
                            int value = Integer.parseInt(parser.nextText());
                            setMaxSyncDays(value);
                        } catch (NumberFormatException e) {
                            setMaxSyncDays(DEFAULT_MAX_SYNC_DAYS);
                        }
                        break;
                }
            }

        } while (XmlUtil.checkParseLoop(parser, eventType, endTag));
    }

    /**
     * @return The boolean flag stating whether we should allow linking via health apps such as Google Fit.
     */
    public boolean isAllowGoogleFitLinking() {
        return _allowGoogleFitLinking;
    }

    public LinkInformation getLinkInformation()
    {
        return _linkInformation;
    }

    public List<AllowedRowInformation> getAllowedRows() {
        // Returns the owned list itself, so changes by a caller alter this object's rows.
        return _allowedRows;
    }

    private void setAllowedRows(List<AllowedRowInformation> rows) {
        // Example: [weight, systolic, pulse, diastolic] becomes [weight, pulse, systolic,
        // diastolic], while [weight, systolic] becomes just [weight]. If several systolic rows
        // appear, only the last one is kept.
        _allowedRows.clear();
        //keep SYSTOLIC and DIASTOLIC only as a pair, added at the end
        AllowedRowInformation SYSTOLICObj = null;
        AllowedRowInformation DIASTOLICObj = null;

        for (AllowedRowInformation allowedRowInformation:rows) {
            if(allowedRowInformation.getType() == FlowsheetDataType.SYSTOLIC){
                SYSTOLICObj = allowedRowInformation;
            }
            else if(allowedRowInformation.getType() == FlowsheetDataType.DIASTOLIC){
                DIASTOLICObj = allowedRowInformation;
            }
            else{
                _allowedRows.add(allowedRowInformation);
            }
        }
        if(SYSTOLICObj != null && DIASTOLICObj != null){
            _allowedRows.add(SYSTOLICObj);
            _allowedRows.add(DIASTOLICObj);
        }
    }

    public List<LinkedDevice> getLinkedDevices() {
        return _linkedDevices;
    }

    public void setLinkedDevices(List<LinkedDevice> linkedDevices) {
        // Clearing first and then copying the entries keeps the final field as the only list, with
        // no entries left over from an earlier parse.
        _linkedDevices.clear();
        _linkedDevices.addAll(linkedDevices);
    }

    public int getMaxSyncDays() {
        // Example: a stored 0 yields 90, and a stored 30 yields 30.
        return _maxSyncDays <= 0 ? DEFAULT_MAX_SYNC_DAYS : _maxSyncDays;
    }

    private void setMaxSyncDays(int maxSyncDays) {
        _maxSyncDays = maxSyncDays;
    }

    public int[] getAvailableRowTypes() {
        // Null when nothing was set, or when the object was rebuilt from a parcel that carried a
        // zero length.
        return _availableRowsType;
    }

    public void setAvailableRowsType(int[] availableRowsType) {
        this._availableRowsType = availableRowsType;
    }

    public static final Parcelable.Creator<GoogleFitInfo> CREATOR = new Parcelable.Creator<GoogleFitInfo>()
    {
        public GoogleFitInfo createFromParcel(Parcel in)
        {
            return new GoogleFitInfo(in);
        }

        public GoogleFitInfo[] newArray(int size)
        {
            return new GoogleFitInfo[size];
        }
    };
}
