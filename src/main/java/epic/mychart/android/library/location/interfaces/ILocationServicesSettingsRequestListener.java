package epic.mychart.android.library.location.interfaces;

import com.google.android.gms.location.LocationSettingsResult;

/**
 * Interface allowing users to listen for when the user has changed their location settings to an appropriate value.
 */
public interface ILocationServicesSettingsRequestListener {
    /**
     * <h1>onLocationServicesSettingsRequestSucceed</h1>
     * <p>
     *     Called when the user has changed their location settings successfully.
     * </p>
     */
    void onLocationServicesSettingsRequestSucceed();

    /**
     * <h1>onLocationServicesSettingsRequestFailed</h1>
     * <p>
     *     Called when the user denied the request to change their settings.
     * </p>
     */
    void onLocationServicesSettingsRequestFailed();

    /**
     * <h1>onLocationServicesSettingsRequestTryAgain</h1>
     * <p>
     *     Called when the request failed and a try again event should be fired.
     * </p>
     * @param locationServicesStatus The status of location services on the device.
     */
    void onLocationServicesSettingsRequestTryAgain(LocationSettingsResult locationServicesStatus);
}
