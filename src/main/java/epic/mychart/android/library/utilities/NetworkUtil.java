package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The NetworkUtil class is used to facilitate determining information about the
 * current network connection.
 */
public final class NetworkUtil {
    //Private empty constructor to prevent instances of this class from being instantiated.
    private NetworkUtil(){
    }

    /**
     * Determines whether the device is currently connected to the internet.
     *
     * @param activity The activity that the method was called from.
     * @return The boolean value which represents whether the device is currently connected to the internet or not
     */
    public static boolean isConnectedToNetwork(Activity activity) {
        final NetworkInfo networkInfo = getNetworkInfo(activity);

        // A null NetworkInfo counts as disconnected, as does a network that exists but is not
        // connected.
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     *
     * @param activity The activity that the method was called from.
     * @return NetworkInfo This value represents the active network.
     */
    public static NetworkInfo getNetworkInfo(Activity activity){
        final ConnectivityManager connectivityManager = (ConnectivityManager) activity.getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null is returned both when the connectivity service is unavailable and when there is no
        // active network.
        if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null) {
            return connectivityManager.getActiveNetworkInfo();
        }
        return null;
    }
}
