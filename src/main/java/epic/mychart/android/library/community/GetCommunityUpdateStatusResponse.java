/*
 * Top-level JSON response for the update status call, wrapping the per-organization statuses; Gson
 * leaves the list null when the field is absent.
 */
package epic.mychart.android.library.community;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GetCommunityUpdateStatusResponse implements Serializable {

    @SerializedName("CommunityUpdateStatuses")
    private List<CommunityUpdateStatus> _communityUpdateStatuses;

    public List<CommunityUpdateStatus> getListOfCommunityUpdateStatus() {
        return _communityUpdateStatuses;
    }
}
