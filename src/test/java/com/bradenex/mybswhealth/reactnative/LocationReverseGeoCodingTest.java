/*
 * Checks the LocationReverseGeoCoding React Native module against a Robolectric shadow of Geocoder
 * whose every lookup returns one address chosen by the test. Each test starts the app, sets that
 * address with geocoderKnows, calls the module with a promise and reads how the promise settled.
 * The shadow's answer is a static field, so every call shares it and it keeps whatever the last
 * geocoderKnows call left there.
 */
package com.bradenex.mybswhealth.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Address;
import android.location.Geocoder;

import com.bradenex.mybswhealth.AppShellTestCase;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Location lookups from JavaScript through the device's geocoder. */
@Config(shadows = LocationReverseGeoCodingTest.DeviceGeocoder.class)
public class LocationReverseGeoCodingTest extends AppShellTestCase {

    /**
     * Builds a single address from the given fields at a fixed position of 32.78, -96.8 and makes
     * it the shadow's answer for all later lookups; a null argument leaves that field unset, as
     * the Temple case does for the postal code.
     */
    private static void geocoderKnows(String countryCode, String postalCode, String city, String state) {
        Address address = new Address(Locale.US);
        address.setCountryCode(countryCode);
        address.setPostalCode(postalCode);
        address.setLocality(city);
        address.setAdminArea(state);
        address.setLatitude(32.78);
        address.setLongitude(-96.8);
        DeviceGeocoder.answer = Collections.singletonList(address);
    }

    /** The device's geocoding service: answers every lookup with the test's address. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Starts empty, so a lookup made before any geocoderKnows call finds no address.
         */
        static List<Address> answer = Collections.emptyList();

        /**
         * Both lookups ignore their arguments and maxResults, so the coordinates or text given to
         * the module do not change which address comes back.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return answer;
        }

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            return answer;
        }
    }

    private static Promise getAddress(String latLong) {
        Promise promise = new Promise();
        LocationReverseGeoCoding module = module("LocationReverseGeoCoding");
        module.getAddress(latLong, promise);
        return promise;
    }

    @Test
    public void getAddressAnswersTheZipCodeOrCityAndStateInTheUs() throws Exception {
        startApp();
        geocoderKnows("US", "75201", "Dallas", "TX");
        assertEquals("75201", getAddress("32.78,-96.8").getValue());

        geocoderKnows("US", null, "Temple", "TX");
        assertEquals("Temple, TX", getAddress("31.09,-97.34").getValue());

        geocoderKnows("MX", "64000", "Monterrey", "NL");
        Promise abroad = getAddress("25.67,-100.31");
        assertTrue(abroad.isRejected());
        assertEquals("Dallas", abroad.getRejectMessage());

        assertTrue(getAddress("not a place").isRejected());
    }

    @Test
    public void getLocationFromAddressOrZipCodeAnswersLatitudeAndLongitude() throws Exception {
        startApp();
        geocoderKnows("US", "75201", "Dallas", "TX");
        Promise promise = new Promise();
        LocationReverseGeoCoding module = module("LocationReverseGeoCoding");
        module.getLocationFromAddressOrZipCode("75201", promise);
        ReadableMap location = (ReadableMap) promise.getValue();
        // The 1e-9 tolerance lets the doubles read from the map match the fixed position that
        // geocoderKnows set.
        assertEquals(32.78, location.getDouble("latitude"), 1e-9);
        assertEquals(-96.8, location.getDouble("longitude"), 1e-9);
    }
}
