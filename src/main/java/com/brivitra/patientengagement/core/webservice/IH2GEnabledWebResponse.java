package com.brivitra.patientengagement.core.webservice;

import java.util.List;

/**
 * An answer that can carry data from other organizations, with the organizations that failed to
 * answer.
 */
public interface IH2GEnabledWebResponse<T> {
    List<T> getFailedOrgs();

    void setFailedOrgs(List<T> failedOrgs);

    boolean hasRefreshableOrganizationLink();

    void setHasRefreshableOrganizationLink(boolean hasRefreshableOrganizationLink);
}
