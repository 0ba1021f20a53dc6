/*
 * Represents one test result in a list: its identity, name, who ordered it, status, date, read and
 * abnormal flags, result type, preview text, provider photo details and source organization. Gson
 * fills it from JSON keys, and it crosses Android components as a Parcelable whose writer and
 * private reader must stay in step field by field. It also serves as an IProviderImageDataSource,
 * exposing the preview provider ID, photo URL and blob flag so that image code can load a provider
 * picture. setRead is the only mutator.
 */
package com.brivitra.patientengagement.testresults.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.model.AdjustedLocalDate;
import com.brivitra.patientengagement.core.ui.UnreadIndicatorView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class TestResult implements Parcelable, IProviderImageDataSource {

    @SerializedName("ObjectID")
    private final String _objectId;

    @SerializedName("Name")
    private final String _name;

    @SerializedName("DAT")
    private final String _dat;

    @SerializedName("OrderedBy")
    private final String _orderedBy;

    @SerializedName("Status")
    private final String _status;

    @SerializedName("ResultDate")
    private AdjustedLocalDate _resultDate;

    @SerializedName("Read")
    private boolean _read;

    @SerializedName("IsAbnormal")
    private final boolean _isAbnormal;

    @SerializedName("ResultType")
    private ResultType _resultType = ResultType.UNKNOWN;

    @SerializedName("IsResultTimeNull")
    private final boolean _isResultTimeNull;

    @SerializedName("PreviewBody")
    private final String _previewBody;

    @SerializedName("PreviewProviderPhotoURL")
    private final String _previewProviderPhotoURL;

    /**
     * Kept as a Boolean so that an absent value can stay null rather than false; hasImageOnBlob
     * and writeToParcel both treat null as false.
     */
    @SerializedName("HasPreviewProviderPhotoOnBlob")
    private final Boolean _hasPreviewProviderPhotoOnBlob;
    
    @SerializedName("PreviewName")
    private final String _previewName;

    @SerializedName("HideDetails")
    private final boolean _hideDetails;

    @SerializedName("PreviewProviderID")
    private final String _previewProviderId;

    @SerializedName("Organization")
    private final OrganizationInfo _organization;

    public String getObjectId() {
        return _objectId;
    }

    public String getName() {
        return _name;
    }

    public String getDat() {
        return _dat;
    }

    public String getOrderedBy() {
        return _orderedBy;
    }

    public String getStatus() {
        return _status;
    }

    /**
     * The stored value is an AdjustedLocalDate returned as a plain Date; it is null after
     * unparceling when no date was written.
     */
    public Date getResultDate() {
        return _resultDate;
    }

    /**
     * Boxes the primitive flag, so the result is never null.
     */
    public Boolean isRead() {
        return _read;
    }

    public void setRead(boolean isRead) {
        _read = isRead;
    }

    public Boolean getIsResultTimeNull() {
        return _isResultTimeNull;
    }

    public Boolean getIsAbnormal() {
        return _isAbnormal;
    }

    public ResultType getResultType() {
        return _resultType;
    }

    public String getPreviewBody() {
        return _previewBody;
    }

    public String getPreviewName() {
        return _previewName;
    }

    public boolean getHideDetails() {
        return _hideDetails;
    }

    @Override
    public OrganizationInfo getOrganization() {
        return _organization;
    }

    @Override
    public String getProviderID() {
        return _previewProviderId;
    }

    /**
     * Always false for test results, whatever the provider ID is.
     */
    @Override
    public boolean isProviderIdEncrypted() {
        return false;
    }

    /**
     * A null value counts as false.
     */
    @Override
    public boolean hasImageOnBlob() {
        return Boolean.TRUE.equals(_hasPreviewProviderPhotoOnBlob);
    }

    @Override
    public String getImageURL() {
        return _previewProviderPhotoURL;
    }

    /**
     * Must read in exactly the order writeToParcel writes; boolean fields come back as "TRUE" or
     * "FALSE" strings, and any other value reads as false.
     */
    private TestResult(Parcel in) {
        _objectId = in.readString();
        _name = in.readString();
        _dat = in.readString();
        _orderedBy = in.readString();
        _status = in.readString();
        _isAbnormal = "TRUE".equals(in.readString());
        _resultType = (ResultType) in.readSerializable();
        _isResultTimeNull = "TRUE".equals(in.readString());
        _read = "TRUE".equals(in.readString());
        _hasPreviewProviderPhotoOnBlob = "TRUE".equals(in.readString());
        _hideDetails = "TRUE".equals(in.readString());

        // The date arrives as its millisecond count in text, or as an empty string when there was
        // none; for "1000" the field becomes an AdjustedLocalDate at 1000 ms, while a blank string
        // leaves it null.
        String resultDate = in.readString();
        if(!StringUtils.isNullOrWhiteSpace(resultDate)) {
            _resultDate = new AdjustedLocalDate(Long.parseLong(resultDate));
        }

        _previewBody = in.readString();
        _previewName = in.readString();
        _previewProviderPhotoURL = in.readString();
        _previewProviderId = in.readString();
        _organization = in.readParcelable(OrganizationInfo.class.getClassLoader());
    }

    /**
     * The Boolean arguments other than hasPreviewProviderPhotoOnBlob are unboxed into primitive
     * fields, so passing null for any of them throws a NullPointerException.
     */
    public TestResult(String objectId, String name, String dat, String orderedBy, String status, Boolean isRead,
                      Date resultDate, Boolean isAbnormal, ResultType resultType, Boolean isResultTimeNull, String previewBody,
                      String previewProviderURL, Boolean hasPreviewProviderPhotoOnBlob, String previewName,
                      String previewProviderId, OrganizationInfo org, Boolean hideDetails) {
        _objectId = objectId;
        _name = name;
        _dat = dat;
        _orderedBy = orderedBy;
        _status = status;
        _read = isRead;
        _resultDate = new AdjustedLocalDate(resultDate);
        _isAbnormal = isAbnormal;
        _resultType = resultType;
        _isResultTimeNull = isResultTimeNull;
        _previewBody = previewBody;
        _previewProviderPhotoURL = previewProviderURL;
        _hasPreviewProviderPhotoOnBlob = hasPreviewProviderPhotoOnBlob;
        _previewName = previewName;
        _previewProviderId = previewProviderId;
        _organization = org;
        _hideDetails = hideDetails;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int i) {
        parcel.writeString(_objectId);
        parcel.writeString(_name);
        parcel.writeString(_dat);
        parcel.writeString(_orderedBy);
        parcel.writeString(_status);
        parcel.writeString(_isAbnormal ? "TRUE" : "FALSE");
        // An enum is serialized by name, so readSerializable yields the same constant, and a null
        // type comes back as null.
        parcel.writeSerializable(_resultType);
        parcel.writeString(_isResultTimeNull ? "TRUE" : "FALSE");
        parcel.writeString(_read ? "TRUE" : "FALSE");
        // A null value is written as FALSE.
        parcel.writeString((Boolean.TRUE.equals(_hasPreviewProviderPhotoOnBlob) ? "TRUE" : "FALSE"));
        parcel.writeString(_hideDetails ? "TRUE" : "FALSE");
        // Writes the date as milliseconds in text so that a missing date can be sent as an empty
        // string, which the reader checks for.
        parcel.writeString(_resultDate != null ?  _resultDate.getTime() + "" : "");
        parcel.writeString(_previewBody);
        parcel.writeString(_previewName);
        parcel.writeString(_previewProviderPhotoURL);
        parcel.writeString(_previewProviderId);
        // The organization is nested as its own Parcelable and read back with OrganizationInfo's
        // class loader.
        parcel.writeParcelable(_organization, i);
    }

    public static final Creator<TestResult> CREATOR = new Creator<TestResult>() {
        public TestResult createFromParcel(android.os.Parcel source) {
            return new TestResult(source);
        }

        public TestResult[] newArray(int size) {
            return new TestResult[size];
        }
    };

    /**
     * Gson maps the JSON values 0 through 4 to these constants by their SerializedName strings.
     */
    public enum ResultType {
        @SerializedName("0")
        UNKNOWN,
        @SerializedName("1")
        LAB,
        @SerializedName("2")
        IMAGING,
        @SerializedName("3")
        PROCEDURE,
        @SerializedName("4")
        OTHER;

        /**
         * UNKNOWN and LAB both fall to the default and get the lab style; for example, IMAGING
         * yields IMAGING_RESULT while UNKNOWN yields LAB_RESULT.
         */
        public UnreadIndicatorView.UnreadIndicatorStyle getUnreadIndicatorStyle() {
            switch (this) {
                case IMAGING:
                    return UnreadIndicatorView.UnreadIndicatorStyle.IMAGING_RESULT;
                case PROCEDURE:
                    return UnreadIndicatorView.UnreadIndicatorStyle.PROCEDURE_RESULT;
                case OTHER:
                    return UnreadIndicatorView.UnreadIndicatorStyle.OTHER_RESULT;
                default:
                    return UnreadIndicatorView.UnreadIndicatorStyle.LAB_RESULT;
            }
        }
    }
}
