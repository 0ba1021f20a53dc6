/*
 * Calls BrivovikManager against the local server's carrier endpoints. authenticate resolves with
 * the fingerprint the server recorded for a URL that carries a session, and rejects with
 * PFAUTHFAILED otherwise. getCelullarIP answers the address that its IP query URL returns; a
 * system property points that URL at the server.
 */
package com.bradenex.mybswhealth.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradenex.mybswhealth.AppShellTestCase;
import com.facebook.react.bridge.Promise;

import org.junit.After;
import org.junit.Test;

/** Carrier authentication from JavaScript over the device's mobile data connection. */
public class BrivovikManagerTest extends AppShellTestCase {

    /**
     * The property is cleared after every test so it can't carry over into a later test.
     */
    @After
    public void clearIpQueryUrl() {
        System.clearProperty("brivovik.ipQueryUrl");
    }

    /**
     * Answers arrive from a background request, so this blocks until the promise is resolved or
     * rejected.
     */
    private static Promise settled(Promise promise) {
        waitFor("the carrier answer", () -> promise.isResolved() || promise.isRejected());
        return promise;
    }

    @Test
    public void authenticateAnswersTheCarrierFingerprint() throws Exception {
        startApp();
        BrivovikManager brivovik = module("BrivovikManager");

        Promise verified = new Promise();
        brivovik.authenticate(server.baseUrl() + "/carrier/verify?session=S1", verified);
        settled(verified);
        assertTrue("rejected: " + verified.getRejectMessage(), verified.isResolved());
        // The resolved value must equal the "vfp" field of the first verification the server
        // recorded.
        assertEquals(server.store().recorded("carrierVerifications").get(0).getAsJsonObject().get("vfp").getAsString(),
                verified.getValue());

        Promise unknown = new Promise();
        brivovik.authenticate(server.baseUrl() + "/carrier/verify?other=1", unknown);
        settled(unknown);
        assertEquals("PFAUTHFAILED", unknown.getRejectCode());
    }

    @Test
    public void getCellularIpAnswersTheAddressSeenOverMobileData() throws Exception {
        // The property is set before the app starts, so it is in place whenever the module reads
        // it.
        System.setProperty("brivovik.ipQueryUrl", "http://127.0.0.1:" + server.port() + "/carrier/ip");
        startApp();
        BrivovikManager brivovik = module("BrivovikManager");

        Promise ip = new Promise();
        brivovik.getCelullarIP(ip);
        settled(ip);
        // The request goes to the loopback address, so the server sees and returns 127.0.0.1.
        assertEquals("127.0.0.1", ip.getValue());
    }
}
