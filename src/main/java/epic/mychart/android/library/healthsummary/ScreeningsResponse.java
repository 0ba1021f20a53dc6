package epic.mychart.android.library.healthsummary;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Represents the response data from a WP screenings request. */
public class ScreeningsResponse {

    /** The list of screenings. */
    @SerializedName("Screenings")
    private List<Screening> _screenings;

    /**
     * Null when the response has no "Screenings" field, because Gson leaves absent fields unset.
     */
    public List<Screening> getScreenings() { return _screenings; }

}
