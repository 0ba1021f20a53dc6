/*
 * Checks that the messages list feature, opened as a component screen after login, loads a page in
 * commcenter mode, and that fetching that page's address returns an inbox containing a known
 * message subject.
 */
package com.brivitra.patientengagement.messages;

import static org.junit.Assert.assertTrue;

import com.brivitra.patientengagement.PETestCase;

import org.junit.Test;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;

public class MessagesTest extends PETestCase {

    @Test
    public void messageListOpensTheInboxPage() {
        startAppAndLogin();
        ComponentActivity activity = open(BaseFeatureType.MESSAGES_LIST.getComponentIntent(app(), patientContext()));
        String url = loadedPage(activity);
        assertTrue(url, url.contains("mode=commcenter"));
        assertTrue(fetch(url).contains("Your lab results are ready"));
    }
}
