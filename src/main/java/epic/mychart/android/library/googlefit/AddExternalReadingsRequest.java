package epic.mychart.android.library.googlefit;

import android.text.TextUtils;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.trackmyhealth.FlowsheetDataType;
import epic.mychart.android.library.trackmyhealth.FlowsheetReading;
import epic.mychart.android.library.trackmyhealth.FlowsheetReadingExternalSource;
import epic.mychart.android.library.utilities.DateUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A request object for uploading flowsheet readings to Epic
 *
 */
public final class AddExternalReadingsRequest {
    /**
     * Readings are copied in at construction, so later changes to the caller's list do not reach
     * this request.
     */
    private final List<FlowsheetReading> _readings = new ArrayList<>();
    /**
     * Keyed by row type value. A type with no entry gets precision 0.
     */
    private final HashMap<Integer, Integer> _decimalMap = new HashMap<>();
    private final String _deviceId;
    private final String _linkId;
    private final boolean _multiRow;
    private final FlowsheetDataType _dataType;
    private final boolean _wifiOnly;
    private final String _enabledRows;
    private final boolean _manualSync;

    /**
     * Construct a single row add-external-reading request
     * @param deviceId The device's unique identifier
     * @param linkId The link ID representing the user's google fit account's external link
     * @param rowType The row type that will be written to Epic
     * @param readings A list of readings for the given row type.
     *                 Readings that are not valid are left out of the request.
     * @param decimalMap A map from row type to decimal precision for that row
     *                  If no value is saved for a specific row, 0 is used as the precision
     * @param wifiOnly Whether the user is syncing on Wi-Fi only or on Wi-Fi and cellular
     * @param enabledRows The rows the user has turned on
     * @param manualSync Whether the user manually initiated this sync
     */
    public AddExternalReadingsRequest(String deviceId, String linkId, FlowsheetDataType rowType, List<FlowsheetReading> readings,
                                      Map<Integer, Integer> decimalMap, boolean wifiOnly, String enabledRows, boolean manualSync) {
        // Single-row form. The row type is sent once in RowDataType, and each reading's DataType
        // is left empty. readings and decimalMap must not be null, because addAll and putAll throw
        // on null.
        this._deviceId = deviceId;
        this._linkId = linkId;
        this._multiRow = false;
        this._dataType = rowType;
        this._readings.clear();
        _readings.addAll(readings);
        this._decimalMap.clear();
        this._decimalMap.putAll(decimalMap);
        this._wifiOnly = wifiOnly;
        this._enabledRows = enabledRows;
        this._manualSync = manualSync;
    }

    /**
     * Construct a multi-row add-external-reading request
     * @param deviceId The device's unique identifier
     * @param linkId The link ID representing the user's google fit account's external link
     * @param readings The list of flowsheet readings, of any row type.
     * @param decimalMap A map from row type to decimal precision for that row
     *                  If no value is saved for a specific row, 0 is used as the precision
     * @param wifiOnly Whether the user is syncing on Wi-Fi only or on Wi-Fi and cellular
     * @param enabledRows The rows the user has turned on
     * @param manualSync Whether the user manually initiated this sync
     */
    public AddExternalReadingsRequest(String deviceId, String linkId, List<FlowsheetReading> readings,
                                      Map<Integer, Integer> decimalMap, boolean wifiOnly, String enabledRows, boolean manualSync) {
        // Multi-row form. RowDataType is left empty and each reading carries its own type in
        // DataType, so one request can mix row types. _dataType is UNKNOWN and is never sent.
        this._deviceId = deviceId;
        this._linkId = linkId;
        this._multiRow = true;
        this._dataType = FlowsheetDataType.UNKNOWN;
        this._readings.clear();
        _readings.addAll(readings);
        this._decimalMap.clear();
        this._decimalMap.putAll(decimalMap);
        this._wifiOnly = wifiOnly;
        this._enabledRows = enabledRows;
        this._manualSync = manualSync;
    }

    /**
     * Construct a default, empty request.
     */
    public AddExternalReadingsRequest() {
        // Blank device and link IDs and no readings, so getRequestXml returns an empty string for
        // this request.
        this("", "", FlowsheetDataType.UNKNOWN, new ArrayList<FlowsheetReading>(), new HashMap<Integer, Integer>(), true, "", false);
    }

    /**
     * Get the XML for the request body
     * @return The XML as a string, or an empty string if there is nothing to send
     */
    String getRequestXml() throws IOException {
        // Nothing is sent without both IDs and at least one reading. If every reading fails
        // isValidPerSign, a request with an empty Readings element is still built.
        if (StringUtils.isNullOrWhiteSpace(_deviceId) || StringUtils.isNullOrWhiteSpace(_linkId) || _readings.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // Element names, namespaces and order follow a WCF DataContractSerializer contract. That
        // serializer reads members in a fixed order, so keep this sequence when adding elements.
        builder.append("<AddExternalReadingsRequest xmlns=\"urn:Epic-com:MyChartMobile.2014.Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">");
        builder.append("<ExternalLinkID>");
        builder.append(_linkId);
        builder.append("</ExternalLinkID>");
        // Exactly one of RowDataType and the per-reading DataType is filled in, depending on the
        // mode.
        String rowDataTypeStr = _multiRow ? "" : Integer.toString(_dataType.getValue());
        builder.append("<RowDataType>");
        builder.append(rowDataTypeStr);
        builder.append("</RowDataType>");
        builder.append("<Readings>");
        for (FlowsheetReading reading : _readings) {
            // Invalid readings are dropped here, not at construction, so _readings can still hold
            // them.
            if (!reading.isValidPerSign()) {
                continue;
            }
            builder.append("<NewFlowsheetReading>");

            builder.append("<RowID/>");
            builder.append("<StringValue/>");
            int precision;
            if (_multiRow) {
                // Multi-row looks up precision by each reading's own type. Single-row uses the
                // request's type for every reading.
                precision = _decimalMap.containsKey(reading.getDataType()) ? _decimalMap.get(reading.getDataType()) : 0;
            } else {
                precision = _decimalMap.containsKey(_dataType.getValue()) ? _decimalMap.get(_dataType.getValue()) : 0;
            }
            builder.append("<NumericValue>");
            builder.append(reading.getReadingValue(false, precision));
            builder.append("</NumericValue>");
            builder.append("<CustomListValue/>");
            builder.append("<InstantTaken>");
            builder.append(DateUtil.dateToString(null, reading.getInstantTaken(), DateUtil.DateFormatType.SERVER));
            builder.append("</InstantTaken>");
            builder.append("<OriginalInstantTaken/>");
            builder.append("<IsEdited>");
            builder.append("false");
            builder.append("</IsEdited>");
            // i:nil marks Line as null through the XMLSchema-instance prefix declared on the root
            // element.
            builder.append("<Line i:nil=\"true\"></Line>");

            // Strict Metadata
            builder.append("<StrictMetadata>");
            // Each entry redeclares the serialization Arrays namespace as the default, so Key and
            // Value fall in it. This is the dictionary-entry layout that the serializer expects.
            builder.append("<KeyValueOfstringstring xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">");
            builder.append("<Key>1</Key>");
            builder.append("<Value>");
            builder.append(_deviceId);
            builder.append("</Value>");
            builder.append("</KeyValueOfstringstring>");
            builder.append("</StrictMetadata>");

            // Loose Metadata
            builder.append("<LooseMetadata>");

            // Source Name
            builder.append("<KeyValueOfstringstring xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">");
            builder.append("<Key>SourceName</Key><Value>Google Fit</Value>");
            builder.append("</KeyValueOfstringstring>");

            // Network Type
            builder.append("<KeyValueOfstringstring xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">");
            builder.append("<Key>NetworkType</Key><Value>");
            builder.append(_wifiOnly ? "WiFi Only" : "WiFi and Cellular");
            builder.append("</Value>");
            builder.append("</KeyValueOfstringstring>");

            // Enabled Rows List
            builder.append("<KeyValueOfstringstring xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">");
            builder.append("<Key>EnabledRows</Key><Value>");
            builder.append(_enabledRows);
            builder.append("</Value>");
            builder.append("</KeyValueOfstringstring>");

            // Origin Source ID (optional)
            if (!StringUtils.isNullOrWhiteSpace(reading.getOriginDataSourceId())) {
                builder.append("<KeyValueOfstringstring xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">");
                builder.append("<Key>OriginalSource</Key><Value>");
                builder.append(TextUtils.htmlEncode(reading.getOriginDataSourceId()));
                builder.append("</Value>");
                builder.append("</KeyValueOfstringstring>");
            }

            builder.append("</LooseMetadata>");

            builder.append("<ExternalSource>");
            builder.append(FlowsheetReadingExternalSource.GOOGLE_FIT.getValue());
            builder.append("</ExternalSource>");
            String dataType = _multiRow ? Integer.toString(reading.getDataType()) : "";
            builder.append("<DataType>");
            builder.append(dataType);
            builder.append("</DataType>");
            builder.append("</NewFlowsheetReading>");
        }
        builder.append("</Readings>");
        builder.append("<DevicePlatform>");
        builder.append("4");
        builder.append("</DevicePlatform>");
        builder.append("<IsManualSync>");
        // Boolean.toString gives lowercase true or false, which is the form xs:boolean accepts.
        builder.append(Boolean.toString(_manualSync));
        builder.append("</IsManualSync>");
        builder.append("</AddExternalReadingsRequest>");
        return builder.toString();
    }
}
