/*
 * Gson-deserialized reply to the offer response call. It keeps the status and request type as raw
 * integers and converts them to enums only when read.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FastPassFeedItem;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a response for the RespondToOffer webservice.
 */

public class RespondToOfferResponse
{
    public enum ResponseStatus
    {
        UNKNOWN(-1),
        FAILURE(0),
        SUCCESS(1);

        private final int _value;

        ResponseStatus(int value)
        {
            _value = value;
        }

        /**
         * Searches the constants in order and maps any value without a match to UNKNOWN; for
         * example, 5 gives UNKNOWN and 1 gives SUCCESS.
         */
        public static ResponseStatus getEnumForValue(int value)
        {
            for(ResponseStatus status : ResponseStatus.values())
            {
                if (status._value == value)
                {
                    return status;
                }
            }
            return UNKNOWN;
        }
    }

    @SerializedName("RequestType")
    private int _requestType;
    /**
     * Kept as the raw integer from the JSON, so an absent field reads as 0 and maps to FAILURE.
     */
    @SerializedName("ResponseStatus")
    private int _responseStatus;
    @SerializedName("FastPassFeedItem")
    private FastPassFeedItem _fastPassFeedItem;
    @SerializedName("AppointmentCSN")
    private String _appointmentCsn;
    @SerializedName("StatusDisplayText")
    private String _statusDisplayText;

    public ResponseStatus getResponseStatus()
    {
        return ResponseStatus.getEnumForValue(_responseStatus);
    }

    /**
     * The conversion is done by FastPassFeedItem.RequestType rather than here.
     */
    public FastPassFeedItem.RequestType getRequestType()
    {
        return FastPassFeedItem.RequestType.getEnumForValue(_requestType);
    }

    public FastPassFeedItem getFastPassFeedItem()
    {
        return _fastPassFeedItem;
    }

    public String getAppointmentCsn()
    {
        return _appointmentCsn;
    }

    public String getStatusDisplayText()
    {
        return _statusDisplayText;
    }
}
