/*
 * Carries the result of a web service call: the response data as a string, a flag for a
 * refreshable organization link, and the list of organizations that failed. The constructor starts
 * these as an empty string, false and an empty list, so the getters return non-null values until a
 * setter stores null.
 */
package epic.mychart.android.library.sharedmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the result of a web service call.
 */
public class WebServiceResponse {
    //region Members
    private String _data;
    private boolean _hasRefreshableOrganizationLink;
    private List<OrganizationInfo> _failedOrgs;
    //endregion

    /**
     * Constructor.
     */
    public WebServiceResponse() {
        _data = "";
        _hasRefreshableOrganizationLink = false;
        _failedOrgs = new ArrayList<>();
    }


    //region Setters
    public void setData(String data) { _data = data; }

    /**
     * Replaces the list reference instead of copying its contents, so a null argument is stored
     * and returned by getFailedOrgs.
     */
    public void setFailedOrgs(List<OrganizationInfo> failedOrgs) {
        _failedOrgs = failedOrgs;
    }

    public void setHasRefreshableOrganizationLink(boolean hasRefreshableOrganizationLink) {
        _hasRefreshableOrganizationLink = hasRefreshableOrganizationLink;
    }
    //endregion Setters

    //region Getters

    public String getData() {
        return _data;
    }

    public List<OrganizationInfo> getFailedOrgs() {
        return _failedOrgs;
    }

    public boolean hasRefreshableOrganizationLink() {
        return _hasRefreshableOrganizationLink;
    }
    //endregion Getters
}
