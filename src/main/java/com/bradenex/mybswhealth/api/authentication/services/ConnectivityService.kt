/*
 * Gates a network call in two stages: it first asks the Android ConnectivityManager whether an
 * active network is connected, then opens a TCP socket to the host and port held in a
 * ReachabilityInfo, throwing a different exception for each failed stage.
 */
package com.bradenex.mybswhealth.api.authentication.services

import android.content.Context
import android.net.ConnectivityManager
import com.bradenex.mybswhealth.api.exceptions.MyBswHostNotReachableException
import com.bradenex.mybswhealth.api.exceptions.MyBswNoConnectionException
import java.io.IOException

class ConnectivityService {

    /**
     * Checks to make sure the network is available and that the host is reachable.
     */
    fun verifyConnectivity(applicationContext: Context?, reachabilityInfo: ReachabilityInfo) {
        // The local check runs first, so no socket is opened while the device is offline.
        if (!isConnected(applicationContext)) {
            throw MyBswNoConnectionException("No Connectivity.")
        }

        if (!isRemoteReachable(reachabilityInfo)) {
            throw MyBswHostNotReachableException("Web API ${reachabilityInfo.host} is not reachable.")
        }
    }

    fun isConnected(applicationContext: Context?): Boolean {
        // A null context, or a service that is not a ConnectivityManager, gives false, as does
        // having no active network.
        val connectivityManager = applicationContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return connectivityManager?.activeNetworkInfo?.isConnected ?: false
    }

    @Throws(IllegalArgumentException::class)
    fun isRemoteReachable(reachabilityInfo: ReachabilityInfo): Boolean {
        if (reachabilityInfo.host.isBlank()) {
            throw IllegalArgumentException("Host can't be null or empty.")
        }

        try {
            // use closes the socket whether connect succeeds or throws; a timeout or an unresolved
            // host raises an IOException, which yields false.
            reachabilityInfo.socket.use { socket ->
                socket.connect(reachabilityInfo.socketAddress, reachabilityInfo.timeoutInMilliseconds)
            }
        } catch (e: IOException) {
            return false
        }

        return true
    }
}
