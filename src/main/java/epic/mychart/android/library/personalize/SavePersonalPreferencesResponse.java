package epic.mychart.android.library.personalize;

import com.google.gson.annotations.SerializedName;

/**
 * A class for deserializing the network response after calling to save PersonalPreferences.
 */
public class SavePersonalPreferencesResponse {

    /**
     * Gson maps the JSON "Success" field here. If the field is missing, the value stays false.
     */
    @SerializedName("Success")
    private boolean _success;

    /**
     * @return True if the save network request was a success, False otherwise.
     */
    public boolean wasSuccessful(){
        return _success;
    }
}
