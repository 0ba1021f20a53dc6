/*
 * Gson-serialized body for the mixed item feed call. It reports what the client can do along with
 * its time zone and the appointment it is currently tracking. The constructor takes the caller's
 * values for the passcode, fingerprint, context list, website name and appointment fields, fixes
 * every other flag to a constant, and captures the device time zone when the object is built.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/**
 * The request object for the getmixeditemfeed web service.
 */

public class GetItemFeedRequest
{
    @SerializedName("PasscodeAvailable")
    private boolean _passcodeAvailable;
    @SerializedName("FingerprintAvailable")
    private boolean _fingerprintAvailable;
    @SerializedName("TouchIdAvailable")
    private boolean _touchIdAvailable;
    @SerializedName("FaceIdAvailable")
    private boolean _faceIdAvailable;
    @SerializedName("AvailableMyChartNowContexts")
    private String _availableMyChartNowContexts;
    @SerializedName("CareCompanionCompatible")
    private boolean _careCompanionCompatible;
    @SerializedName("ClientTimeZoneInfo")
    private TimeZoneInfo _timeZoneInfo;
    @SerializedName("SupportWebOnlyVideoVisit")
    private boolean _supportWebOnlyVideoVisit;
    @SerializedName("SupportMobileOnlyVideoVisit")
    private boolean _supportMobileOnlyVideoVisit;
    @SerializedName("WebSiteName")
    private String _websiteName;
    @SerializedName("CanArriveWithoutLocation")
    private boolean _canArriveWithoutLocation;
    @SerializedName("CurrentlyMonitoredAppointmentCsn")
    private String _currentlyMonitoredAppointmentCsn;
    @SerializedName("ShouldDisplayAppleWatchCard")
    private boolean _shouldDisplayAppleWatchCard;
    @SerializedName("ShortenHeaderStringsForMyChartNowContexts")
    private boolean _shortenHeaderStringsForMyChartNowContexts;

    /**
     * The Context is used only to build the TimeZoneInfo. Since the offset and 24-hour setting are
     * read here, a request kept and resent later still carries the values from when it was
     * constructed.
     */
    public GetItemFeedRequest(Context context, boolean passcodeAvailable, boolean fingerPrintAvailable,
                       String myChartNowContexts, String websiteName, String appointmentCsn)
    {
        _passcodeAvailable = passcodeAvailable;
        _fingerprintAvailable = fingerPrintAvailable;
        // These capability flags are fixed per client rather than taken from the caller, so
        // changing what the server sees means editing these constants.
        _touchIdAvailable = false;
        _faceIdAvailable = false;
        _availableMyChartNowContexts = myChartNowContexts;
        _careCompanionCompatible = true;
        // Captures the current UTC offset in seconds, the short zone name and the 24-hour
        // preference.
        _timeZoneInfo = new TimeZoneInfo(context);
        _supportWebOnlyVideoVisit = false;
        _supportMobileOnlyVideoVisit = true;
        _websiteName = websiteName;
        _canArriveWithoutLocation = true;
        // May be null when no appointment is being tracked; with Gson's default settings, a null
        // field is left out of the JSON.
        _currentlyMonitoredAppointmentCsn = appointmentCsn;
        _shouldDisplayAppleWatchCard = false;
        _shortenHeaderStringsForMyChartNowContexts = false;
    }
}
