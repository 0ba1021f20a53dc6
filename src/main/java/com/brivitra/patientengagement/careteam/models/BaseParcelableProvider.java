package com.brivitra.patientengagement.careteam.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.google.gson.annotations.SerializedName;

/**
 * Base class for providers that need to be Parcelable
 */
public abstract class BaseParcelableProvider implements Parcelable, IProviderImageDataSource {
    /**
     * Holds the provider fields shared by Gson and Parcel. Subclasses call super(in) and
     * super.writeToParcel first, so these fields always open the parcel.
     */
    @SerializedName("HasPhotoOnBlob")
    private final boolean _hasImageOnBlob;
    @SerializedName("PhotoURL")
    private final String _photoURL;
    @SerializedName("orgInfo")
    private OrganizationInfo[] _organizations;
    @SerializedName("ObjectID")
    private String _id;
    @SerializedName("Name")
    private String _name;

    /**
     * Final fields need a value here; this constructor leaves them at false and null.
     */
    BaseParcelableProvider() {
        _hasImageOnBlob = false;
        _photoURL = null;
    }

    BaseParcelableProvider(BaseParcelableProvider parcelableProvider) {
        // The organizations array is shared with the source, not copied.
        _organizations = parcelableProvider._organizations;
        _id = parcelableProvider._id;
        _name = parcelableProvider._name;
        _hasImageOnBlob = parcelableProvider._hasImageOnBlob;
        _photoURL = parcelableProvider._photoURL;
    }

    /**
     * @return The full name of the provider.
     */
    public String getName() {
        return _name != null ? _name : "";
    }

    /**
     * @return The ID associated with this provider.
     */
    @Override
    public String getProviderID() {
        // Trimming happens on read only, so a stored " 42 " is returned as "42" and the field
        // keeps the spaces. A null ID reads as "".
        return _id != null ? _id.trim() : "";
    }

    /**
     * Sets the provider ID associated with this provider.
     */
    public void setProviderID(String providerID) {
        _id = providerID;
    }

    /**
     * @return Does the image tied to this provider live on some blob storage?
     */
    @Override
    public boolean hasImageOnBlob() {
        return _hasImageOnBlob;
    }

    /**
     * Returns the first organization in the list of orgs to which this provider is affiliated.
     *
     * @return The first organization from which this provider came, or an empty one if there is none.
     */
    @Override
    public OrganizationInfo getOrganization() {
        // A null or empty array, or a null first element, yields a new empty OrganizationInfo
        // rather than null.
        return _organizations != null && _organizations.length > 0 && _organizations[0] != null ? _organizations[0] : new OrganizationInfo();
    }

    /**
     * Returns a list of all organizations to which this provider is affiliated.
     *
     * @return A list of organizations to which this provider is affiliated.
     */
    @SuppressWarnings("unused")
    public OrganizationInfo[] getOrganizations() {
        // Unlike getOrganization, this can return null.
        return _organizations;
    }
    @SuppressWarnings("SameParameterValue")
    public void setOrganizations(OrganizationInfo[] organizations){
        _organizations = organizations;
    }

    /**
     * @return The URL where the provider image is hosted.
     */
    @Override
    public String getImageURL() {
        return _photoURL != null ? _photoURL : "";
    }

    /**
     * Reads in exactly the order writeToParcel writes: organizations, ID, name, blob flag as a
     * byte, photo URL. Changing one side alone shifts every later read, including subclass fields.
     */
    BaseParcelableProvider(Parcel in) {
        _organizations = in.createTypedArray(OrganizationInfo.CREATOR);
        _id = in.readString();
        _name = in.readString();
        _hasImageOnBlob = in.readByte() != 0;
        _photoURL = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(_organizations, flags);
        dest.writeString(_id);
        dest.writeString(_name);
        dest.writeByte((byte) (_hasImageOnBlob ? 1 : 0));
        dest.writeString(_photoURL);
    }
}
