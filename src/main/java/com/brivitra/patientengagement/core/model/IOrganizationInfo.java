package com.brivitra.patientengagement.core.model;

import java.util.Date;

/**
 * An organization whose data is shown, possibly another organization linked to the user's account.
 */
public interface IOrganizationInfo {

    String getOrganizationID();

    String getOrganizationName();

    String getLogoUrl();

    /**
     * @return the state of the link to this organization (1 means linked successfully).
     */
    int getLinkStatus();

    boolean isExternal();

    int getOrganizationLinkType();

    Date getLastRefreshDate();
}
