/*
 * Signs in to the portal through loginToPortal against the local test server, then checks the
 * succeeded flag and, on a failure, the domain of the error.
 */
package com.bradenex.mybswhealth.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;

import testsupport.AppTestCase;

public class SignInManagerTest extends AppTestCase {
    @Test
    public void loginToMyChartSignsInToThePortal() {
        startApp();
        ReadableMap answer = loginToPortal("patient", "Passw0rd!");
        assertTrue("answer: " + answer, answer.getBoolean("succeeded"));
    }

    private static String failure(ReadableMap answer) {
        assertFalse(answer.getBoolean("succeeded"));
        return answer.getMap("error").getString("domain");
    }

    @Test
    public void wrongPasswordsFailAndTheFifthLocksTheAccount() {
        startApp();
        // Four wrong passwords each get a plain failure; the fifth locks the account, and after
        // that even the right password gets the locked answer.
        for (int i = 1; i < 5; i++) {
            assertEquals("FAILED", failure(loginToPortal("patient", "wrong")));
        }
        assertEquals("MAX_ATTEMPTS_EXCEEDED", failure(loginToPortal("patient", "wrong")));
        assertEquals("MAX_ATTEMPTS_EXCEEDED", failure(loginToPortal("patient", "Passw0rd!")));
    }
}
