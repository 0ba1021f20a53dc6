package com.bradenex.mybswhealth.api.authentication.services

import java.net.InetSocketAddress
import java.net.Socket

class ReachabilityInfo(host: String, private val port: Int, val timeoutInMilliseconds: Int) {
    var host: String = ""
        private set

    val socket: Socket

    val socketAddress: InetSocketAddress

    init {
        this.host = host

        this.socket = Socket()

        // InetSocketAddress tries to resolve the name here, at construction, and rejects a port
        // outside 0 to 65535.
        socketAddress = InetSocketAddress(getStrippedHost(), port)

    }

    fun getStrippedHost(): String {
        return extractBaseAddressFromHost(host
                .replace("http://www.", "")
                .replace("http://", "")
                .replace("https://www.", "")
                .replace("https://", "")
                .replace("www.", ""))

    }

    private fun extractBaseAddressFromHost(remoteUrl: String): String {

        var remoteUrl = remoteUrl
        val startIndex = 0
        val endIgnoreIndex = remoteUrl.indexOf('/')
        if (endIgnoreIndex > -1) {
            remoteUrl = remoteUrl.substring(startIndex, endIgnoreIndex)
        }

        // A port in the URL is no part of the host name; the probe uses its own port.
        return remoteUrl.substringBefore(':').trim()
    }

}
