/*
 * Checks the app-rating prompt end to end after sign-in. A MyChart screen requested through the
 * NavigationManager bridge module is opened from the home activity; that must raise the
 * message-list count by one and show AppRate's prompt with its three buttons. Tapping "Later"
 * closes the prompt, and a second screen opened the same way must leave that same dialog as the
 * latest one, so no new prompt is created.
 */
package com.bradenex.mybswhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.bradenex.mybswhealth.reactnative.NavigationManager;
import com.facebook.react.bridge.Arguments;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

/**
 * The app-rating prompt: each opening of the message list is counted, and AppRate's configured
 * conditions show the prompt on a counted screen until "later" defers it.
 */
public class AppRatingManagerTest extends AppShellTestCase {

    /** The count the rating rules read (kept in the settings of the process's first Application). */
    private static int messageListViews() throws Exception {
        // The count is read by reflection; setAccessible lets the call go through even when the
        // method is not public.
        Method count = AppRatingManager.class.getDeclaredMethod("getMessageListViewsCount");
        count.setAccessible(true);
        return (int) count.invoke(AppRatingManager.INSTANCE);
    }

    @Test
    public void openingTheMessageListCountsAndShowsTheRatingPromptUntilLater() throws Throwable {
        MainActivity home = startAppAndSignIn();
        // The count is kept in settings, so the test compares against the value read before
        // opening the screen rather than a fixed number.
        int before = messageListViews();

        NavigationManager navigation = module("NavigationManager");
        navigation.pushMyChart("Messages", Arguments.createMap());
        // Only the screen opened from the home activity is counted; pushMyChart on its own just
        // asks for it.
        open(startedFrom(home));
        assertEquals(before + 1, messageListViews());

        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("no rating prompt", prompt != null && prompt.isShowing());
        assertEquals("Rate MyBSWHealth", shadowOf(prompt).getTitle().toString());
        assertEquals("Rate now", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Later", prompt.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertEquals("No, Thanks", prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        // The neutral button is "Later", as the assertion above checks.
        prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor("the prompt to close", () -> !prompt.isShowing());

        navigation.pushMyChart("TestResults", Arguments.createMap());
        open(startedFrom(home));
        // The latest dialog is still the dismissed prompt, so opening a second screen created no
        // new prompt.
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }
}
