package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

/**
 * Represents the details of a provider involved in an inpatient event
 */
public class InpatientEventDetailsProvider implements IProviderImageDataSource {
    @SerializedName("ProviderID")
    private String _ID;

    @SerializedName("Name")
    private String _name;

    @SerializedName("PhotoURL")
    private String _imageURL;

    @SerializedName("HasPhotoOnBlob")
    private Boolean _hasImageOnBlob;

    /**
     * The key is lowercase "orgInfo", unlike the other keys, and must match the payload exactly.
     */
    @SerializedName("orgInfo")
    private ArrayList<OrganizationInfo> _orgInfo;

    /**
     * Gets the name of the provider.
     * @return A string representation of the name of the provider.
     */
    public String getName() {
        return _name;
    }

    /**
     * Gets the ID of the provider.
     * @return A trimmed string representation of the ID of the provider.
     */
    @Override
    public String getProviderID() {
        // Trimmed so IDs that differ only in surrounding whitespace compare equal, which the
        // provider de-duplication relies on.
        return _ID.trim();
    }

    /**
     * Gets the organization information of the provider.
     * @return An OrganizationInfo representation of the provider's organization.
     */
    @Override
    public OrganizationInfo getOrganization() {
        OrganizationInfo orgInfo = null;

        // Only the first organization is used. A null list, an empty list or a null first entry
        // yields a new default OrganizationInfo, so this method never returns null.
        if ((_orgInfo != null) && (_orgInfo.size() > 0) && (_orgInfo.get(0) != null)){
            orgInfo = _orgInfo.get(0);
        } else {
            orgInfo = new OrganizationInfo();
        }

        return orgInfo;
    }

    /**
     * Gets whether or not the provider's image is hosted on a blob
     * @return True if the image is hosted on a blob. False otherwise.
     */
    @Override
    public boolean hasImageOnBlob() {
        return Boolean.TRUE.equals(_hasImageOnBlob);
    }

    /**
     * Gets the url of the provider image.
     * @return A string representation of the url of the provider's image.
     */
    @Override
    public String getImageURL() {
        return _imageURL;
    }

    /**
     * Get if the provider ID is encrypted or not
     * @return boolean if the provider id is encrypted or not.
     */
    @Override
    public boolean isProviderIdEncrypted(){
        // Providers are not encrypted in inpatient
        return false;
    }

    /**
     * A default instance has empty ID, name and logo strings, is not external, and has link status
     * 0.
     */
    private class OrganizationInfo implements IOrganizationInfo {
        @SerializedName("OrganizationID")
        private String _organizationID = "";

        @SerializedName("IsExternal")
        private Boolean _isExternal = false;

        @SerializedName("OrganizationName")
        private String _organizationName = "";

        @SerializedName("LinkStatus")
        private int _linkStatus = 0;

        @SerializedName("LogoUrl")
        private String _logoUrl = "";

        @Override
        public String getOrganizationID() {
            return _organizationID;
        }

        @Override
        public boolean isExternal() {
            return _isExternal;
        }

        @Override
        public String getOrganizationName() {
            return _organizationName;
        }

        @Override
        public int getLinkStatus() {
            return _linkStatus;
        }

        @Override
        public String getLogoUrl() {
            return _logoUrl;
        }

        @Override
        public Date getLastRefreshDate() {
            // No refresh date or link type is tracked, so these always return null and 0.
            return null;
        }

        @Override
        public int getOrganizationLinkType() {
            return 0;
        }
    }
}
