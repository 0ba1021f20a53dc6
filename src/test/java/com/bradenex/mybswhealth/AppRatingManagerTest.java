package com.bradenex.mybswhealth;

import static org.junit.Assert.assertEquals;

import com.bradenex.mybswhealth.reactnative.NavigationManager;
import com.facebook.react.bridge.Arguments;

import org.junit.Test;

import java.lang.reflect.Method;

/** The app-rating prompt's counters: each opening of the message list is counted. */
public class AppRatingManagerTest extends AppShellTestCase {

    /** The count the rating rules read (kept in the settings of the process's first Application). */
    private static int messageListViews() throws Exception {
        Method count = AppRatingManager.class.getDeclaredMethod("getMessageListViewsCount");
        count.setAccessible(true);
        return (int) count.invoke(AppRatingManager.INSTANCE);
    }

    @Test
    public void openingTheMessageListCountsTowardsTheRatingPrompt() throws Throwable {
        MainActivity home = startAppAndSignIn();
        int before = messageListViews();

        NavigationManager navigation = module("NavigationManager");
        for (int i = 1; i <= 2; i++) {
            navigation.pushMyChart("Messages", Arguments.createMap());
            open(startedFrom(home));
            assertEquals(before + i, messageListViews());
        }
    }
}
