/*
 * Exposes an organization's name, ID and logo URL from the feed JSON through IOrganizationInfo,
 * and answers the other interface methods with fixed values.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class CareEverywhereInformation implements IOrganizationInfo {
    @SerializedName("OrganizationName")
    public String _organizationName;

    @SerializedName("OrganizationId")
    public String _organizationId;

    @SerializedName("OrganizationLogo")
    public String _organizationLogoUrl;

    /**
     * Fixed to true, so every organization described by this class is reported as external.
     */
    @Override
    public boolean isExternal() {
        return true;
    }

    @Override
    public String getOrganizationID() {
        return _organizationId;
    }

    @Override
    public String getLogoUrl() {
        return _organizationLogoUrl;
    }

    @Override
    public String getOrganizationName() {
        return _organizationName;
    }

    /**
     * No refresh date is tracked, so callers get null, and the link status and link type below are
     * a fixed 0.
     */
    @Override
    public Date getLastRefreshDate()
    {
        return null;
    }

    @Override
    public int getLinkStatus() {
        return 0;
    }

    @Override
    public int getOrganizationLinkType() {
        return 0;
    }
}
