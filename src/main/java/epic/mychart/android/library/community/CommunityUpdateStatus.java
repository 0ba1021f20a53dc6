/*
 * Holds one organization's update result as Gson fills it from the JSON names in the annotations;
 * there are only getters, so every value comes from deserialization.
 */
package epic.mychart.android.library.community;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommunityUpdateStatus implements Serializable {

    @SerializedName("Success")
    private int _success;

    @SerializedName("DxoId")
    private String _dxoId;

    @SerializedName("OrganizationName")
    private String _orgName;

    @SerializedName("FocusWPR")
    private String _focusWPR;

    public int getSuccess() {
        return _success;
    }

    public String getDxoId() {
        return _dxoId;
    }

    public String getOrgName() {
        return _orgName;
    }

    public String getFocusWPR() {
        return _focusWPR;
    }
}
