/*
 * Runs a generated web service call, the share token request, against the test server and checks
 * both outcomes. One test expects a parsed answer delivered to the complete listener, and the
 * other expects a failure delivered to the error listener. Listeners are set before run, and
 * results are caught in AtomicReferences that waitFor polls. The server's patient data then
 * confirms whether the request had an effect.
 */
package com.brivitra.patientengagement.core.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brivitra.patientengagement.PETestCase;
import com.brivitra.patientengagement.shareeverywhere.GeneratedShareEverywhereWebServiceAPI;
import com.brivitra.patientengagement.shareeverywhere.ShareTokenResponse;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

public class WebServiceTest extends PETestCase {

    @Test
    public void callReturnsTheParsedAnswer() {
        startAppAndLogin();
        AtomicReference<ShareTokenResponse> answer = new AtomicReference<>();
        IWebService<ShareTokenResponse> call = GeneratedShareEverywhereWebServiceAPI.getApi().requestShareEverywhereToken(patientContext(), "Dr. Lee");
        // The listener must be attached before run, and since the answer is not read back from
        // run, the test waits for the reference to be filled.
        call.setCompleteListener(answer::set);
        call.run();
        waitFor("the share token", () -> answer.get() != null);
        // The token is expected to be exactly eight characters long.
        assertEquals(8, answer.get().getShareEverywhereToken().length());
        assertNotNull(answer.get().getExpiration());
        // The accessor name passed to the request is stored with the new token on the server.
        assertEquals("Dr. Lee", patientData("shareTokens").get(0).getAsJsonObject().get("AccessorName").getAsString());
    }

    @Test
    public void errorStatusCallsTheErrorListener() {
        startAppAndLogin();
        AtomicReference<WebServiceFailedException> failure = new AtomicReference<>();
        IWebService<ShareTokenResponse> call = GeneratedShareEverywhereWebServiceAPI.getApi().requestShareEverywhereToken(patientContext(), "Dr. Lee");
        // Any success fails the test here, so the test can only pass through the error listener.
        call.setCompleteListener(r -> { throw new AssertionError("no answer expected"); });
        call.setErrorListener(failure::set);
        // The URL is read through the concrete WebService and its service name swapped for one the
        // server does not have, which yields the 404 checked below.
        call.setUrl(((WebService<?>) call).getUrl().replace("GetShareToken", "NoSuchService"));
        call.run();
        waitFor("the failure", () -> failure.get() != null);
        assertEquals(WebServiceExceptionType.WebServerError, failure.get().getType());
        assertEquals(404, failure.get().getStatusCode());
        // The failed call left no token on the server.
        assertTrue(patientData("shareTokens").size() == 0);
    }
}
