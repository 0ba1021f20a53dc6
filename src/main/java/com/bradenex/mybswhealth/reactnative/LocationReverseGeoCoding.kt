/*
 * Exposes two Android Geocoder lookups to React Native JavaScript, each answering through a
 * Promise. getAddress turns a "latitude,longitude" string into a US postal code or "city, region"
 * text. getLocationFromAddressOrZipCode turns free text into a latitude and longitude map. Each
 * call builds its own Geocoder from the stored context, so calls share no state.
 */
package com.bradenex.mybswhealth.reactnative

import android.location.Address
import android.location.Geocoder
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableNativeMap
import timber.log.Timber

class LocationReverseGeoCoding(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    private val _context: ReactApplicationContext = reactContext

    override fun getName(): String {
        return "LocationReverseGeoCoding"
    }

    @ReactMethod
    fun getAddress(latLong: String, promise: Promise) {
        val geoCoder = Geocoder(_context)
        try {
            // Expects "latitude,longitude": "32.78,-96.80" gives 32.78 and -96.80. A missing comma
            // throws IndexOutOfBoundsException and bad numbers throw NumberFormatException; both
            // reach the generic catch and reject.
            val latLongArr = latLong.split(",")
            val latitude = latLongArr[0].toDouble()
            val longitude = latLongArr[1].toDouble()
            // Asks for at most one result, and only the first address is used.
            val addressList: List<Address>? = geoCoder.getFromLocation(latitude, longitude, 1)
            if (addressList != null && addressList.isNotEmpty()) {
                val address = addressList[0]
                // A non-US address rejects even when it has a postal code.
                if (address.countryCode == "US") {
                    var postal: String? = address.postalCode
                    if (postal.isNullOrEmpty()) {
                        // Falls back to locality plus admin area, so locality Waco and admin area
                        // TX give "Waco, TX". If either is null or empty, postal stays null and
                        // the promise rejects.
                        postal = if (address.locality != null && address.locality.isNotEmpty() && address.adminArea != null && address.adminArea.isNotEmpty()) "${address.locality}, ${address.adminArea}" else null
                    }
                    if (postal != null) {
                        promise.resolve(postal)
                    } else {
                        promise.reject("", "Dallas")
                    }
                } else {
                    promise.reject("", "Dallas")
                }
            } else {
                promise.reject("", "Dallas")
            }
        } catch(e: SecurityException) {
            // Nothing is logged unless at least one Timber tree is planted.
            if (Timber.treeCount() > 0) Timber.e("LocationReverseGeoCoding.getAddress: Security Exception ${e.message}")
            promise.reject(e)
        } catch(e: Exception) {
            if (Timber.treeCount() > 0) Timber.e("LocationReverseGeoCoding.getAddress: ${e.javaClass.simpleName} ${e.message}")
            promise.reject(e)
        }
    }

    @ReactMethod
    fun getLocationFromAddressOrZipCode(addressOrZip: String, promise: Promise) {
        val geoCoder = Geocoder(_context)
        val responseMap = WritableNativeMap()
        try {
            val addressList: List<Address>? = geoCoder.getFromLocationName(addressOrZip, 1)
            if (addressList != null && addressList.isNotEmpty()) {
                val address = addressList[0]
                responseMap.putDouble("latitude", address.latitude)
                responseMap.putDouble("longitude", address.longitude)
                promise.resolve(responseMap)
            } else {
                // No match rejects with a null code, an empty message and no throwable.
                promise.reject(null, "", null as Throwable?)
            }
        } catch(t: Throwable) {
            if (Timber.treeCount() > 0) Timber.e("getLatitudeAndLongitude: Exception ${t.message}")
            promise.reject(t)
        }
    }
}
