/*
 * Drives the home page: the onboarding tour and its video, the proxy splash screen, the feed, the
 * quick link menu and its search, switching person from the header, and the broadcasts for feed
 * and menu refreshes. Most tests go through openHomePage, which logs in, hosts the component's
 * fragment with the chosen overlay and then supplies window insets. openFeedFromTheProxySplash
 * adds choosing a person and waiting for the feed item. Several waits scroll the RecyclerView and
 * advance the main looper inside each poll, so rows are laid out and bound before their text is
 * read.
 */
package com.brivitra.patientengagement.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Insets;
import android.os.Looper;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.PETestCase;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.ui.EmbeddedVideoFragment;
import com.brivitra.patientengagement.homepage.header.CollapsiblePersonImageView;
import com.brivitra.patientengagement.homepage.header.ProxySelectionWindow;
import com.brivitra.patientengagement.homepage.menu.MenuView;
import com.brivitra.patientengagement.homepage.menu.webservice.MenusLiveModel;
import com.brivitra.patientengagement.homepage.onboarding.OnboardingView;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;

public class HomePageTest extends PETestCase {

    /**
     * overlay picks what covers the page at start, such as the onboarding tour or the proxy
     * splash, and the third argument is passed as null.
     */
    private Activity openHomePage(IHomePageComponentAPI.HomepageOverlayType overlay) {
        startAppAndLogin();
        IHomePageComponentAPI homePage = api(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        Activity activity = host(homePage.getHomePageFragment(Session.getCurrentUserContext(), overlay, null));
        // Insets are applied after hosting so the dispatch runs through the fragment's views.
        applyInsets(activity);
        return activity;
    }

    /** A device's window hands the screen its status bar insets, which the home page waits for; Robolectric's has none. */
    private static void applyInsets(Activity activity) {
        // Insets.of takes left, top, right and bottom, so only a 24 pixel top inset, like a status
        // bar's, is set.
        activity.findViewById(android.R.id.content).dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setSystemWindowInsets(Insets.of(0, 24, 0, 0)).build());
    }

    private static void waitForFeedItem(Activity activity) {
        RecyclerView feed = activity.findViewById(R.id.wp_home_recycler_view);
        waitFor("the feed item on screen", () -> {
            // scrolls the feed to its end, as a user would on a small screen
            feed.scrollToPosition(feed.getAdapter().getItemCount() - 1);
            // Advancing the main looper by 50 ms lets the scroll and rebinding run before the text
            // is read, and each poll repeats both so an item that arrives late is still found.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return screenText(activity).contains("Your office visit is coming up");
        });
    }

    @Test
    public void walkingTheOnboardingTourToItsEndShowsTheHomePage() {
        Activity activity = openHomePage(IHomePageComponentAPI.HomepageOverlayType.ONBOARDING_SCREEN);
        // The first three pages each show their title and are left by Next, while the proxies page
        // ends the tour with Complete instead.
        for (int title : new int[] {R.string.wp_home_onboarding_welcome_title, R.string.wp_home_onboarding_menu_title,
                R.string.wp_home_onboarding_feed_title}) {
            waitForText(activity, app().getString(title));
            tapText(activity, app().getString(R.string.wp_home_onboarding_next));
        }
        waitForText(activity, app().getString(R.string.wp_home_onboarding_proxies_title));
        tapText(activity, app().getString(R.string.wp_home_onboarding_complete));
        // the user has a proxy subject, so the tour hands on to the person picker
        tapText(activity, "Jamie Rivera");
        waitForFeedItem(activity);
        // Finishing the tour records completion for this user context, which isOnboardingComplete
        // reads back.
        assertTrue(OnboardingView.isOnboardingComplete(app(), Session.getCurrentUserContext()));
    }

    @Test
    public void playingTheTourVideoPlaysTheServersLinkAndLogsTheView() {
        FragmentActivity activity = (FragmentActivity) openHomePage(IHomePageComponentAPI.HomepageOverlayType.ONBOARDING_SCREEN);
        tapText(activity, app().getString(R.string.wp_home_onboarding_how_to_video));
        Fragment[] video = new Fragment[1];
        // A one-element array lets the lambda hand out the fragment it found, and the video
        // fragment is expected under the tag fragmentTag.
        waitFor("the video", () -> (video[0] = activity.getSupportFragmentManager().findFragmentByTag("fragmentTag")) instanceof EmbeddedVideoFragment);
        // The video's address is the server's base URL plus the path the server supplied, loaded
        // straight into the fragment's WebView.
        assertEquals(server.baseUrl() + "/MyChart/videos/welcome.mp4", shadowOf((WebView) video[0].getView()).getLastLoadedUrl());
        // Exactly one view must be recorded, under the key for the welcome video.
        waitFor("the logged view", () -> server.store().recorded("videoViews").size() == 1);
        assertEquals("OnboardingVideoWelcomeMobile", server.store().recorded("videoViews").get(0).getAsJsonObject().get("VideoKey").getAsString());
    }

    /** Chooses the user on the proxy splash screen and waits for their feed item. */
    private Activity openFeedFromTheProxySplash() {
        Activity activity = openHomePage(IHomePageComponentAPI.HomepageOverlayType.PROXY_SPLASH_SCREEN);
        waitForText(activity, "Sam Rivera");
        tapText(activity, "Jamie Rivera");
        waitForFeedItem(activity);
        return activity;
    }

    @Test
    public void homePageWithNoOverlayShowsTheFeedEvenWhenTheMenuLoadsFirst() {
        startAppAndLogin();
        // The main activity is opened with no overlay, so the feed should show without a tour or
        // splash.
        Activity activity = open(MyChartManager.getMainActivityIntentInternal(app(), IHomePageComponentAPI.HomepageOverlayType.NONE, null));
        // ViewModelProvider on the activity gives its MenusLiveModel, whose quick link menus the
        // test can wait on.
        MenusLiveModel menus = new ViewModelProvider((FragmentActivity) activity).get(MenusLiveModel.class);
        // the menus arrive before the window hands the screen its insets
        waitFor("the menus", () -> menus.getQuickLinkMenus(app(), Session.getCurrentUserContext()).getValue() != null);
        // Insets are applied only now, after the menus have a value, and the feed must still show.
        applyInsets(activity);
        waitForFeedItem(activity);
    }

    @Test
    public void homeMenuEntryOpensItsFeatureByDeepLink() {
        Activity activity = openFeedFromTheProxySplash();
        String menu = app().getString(R.string.wp_home_menu);
        waitForText(activity, menu);
        // the quick link's round button beside its label
        tap((View) findText(activity.getWindow().getDecorView(), menu).getParent());
        waitForText(activity, "My Record");
        tapText(activity, "Visits");
        // The menu entry's deep link starts a new activity, which the test launches and checks for
        // the provider of the visit.
        waitForText(open(startedFrom(activity)), "Priya Shah, MD");
    }

    @Test
    public void choosingAnotherPersonInTheHeaderReloadsTheHomePageForThem() {
        Activity activity = openFeedFromTheProxySplash();
        View screen = activity.getWindow().getDecorView();
        tap(find(screen, CollapsiblePersonImageView.class));
        View row = findText(find(screen, ProxySelectionWindow.class), "Sam Rivera");
        // The label itself has no listener, so climbing the parents stops at the first view that
        // has one, the row.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Sam's own shortcut, and his feed (a header and the card of a person with nothing to do) first
        waitForText(activity, "Visits");
        // The session's patient context now belongs to the chosen person.
        assertEquals("Sam Rivera", patientContext().getPatient().getFullname());
        RecyclerView feed = activity.findViewById(R.id.wp_home_recycler_view);
        waitFor("Sam's feed first", () -> {
            // Scrolling to position 3 brings positions 2 and 3 on screen so their view holders
            // exist, and a null holder only means the poll tries again.
            feed.scrollToPosition(3);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            RecyclerView.ViewHolder header = feed.findViewHolderForAdapterPosition(2);
            RecyclerView.ViewHolder card = feed.findViewHolderForAdapterPosition(3);
            return header != null && findText(header.itemView, "Sam Rivera") != null
                    && card != null && findText(card.itemView, app().getString(R.string.wp_home_feed_zero_state)) != null;
        });
    }

    @Test
    public void searchingTheMenuFindsAnEntry() {
        Activity activity = openFeedFromTheProxySplash();
        View screen = activity.getWindow().getDecorView();
        tap((View) findText(screen, app().getString(R.string.wp_home_menu)).getParent());
        waitForText(activity, "My Record");
        ((EditText) activity.findViewById(R.id.wp_menu_search_bar)).setText("vis");
        // Setting the search bar text starts the filtering, and each poll idles the looper before
        // checking what the menu lists.
        waitFor("only the matching entry listed", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            MenuView menu = find(screen, MenuView.class);
            // The filter has run when the matching entry remains and a non-matching one, Messages,
            // is gone.
            return findText(menu, "Visits") != null && findText(menu, "Messages") == null;
        });
        tapText(activity, "Visits");
        waitForText(open(startedFrom(activity)), "Priya Shah, MD");
    }

    @Test
    public void aOneCharacterRelativeIconKeyGetsItsPngAddress() {
        openFeedFromTheProxySplash();
        // A descriptor starting with ~/ is relative, and the one-character key a must become an
        // address ending in /a.png.
        IImageDataSource icon = IconUtil.getImageDataSourceFromImageDescriptor(app(), "~/a");
        // String.valueOf puts the actual source in the failure message, including when it is null.
        assertTrue(String.valueOf(icon), icon instanceof ICacheableImageDataSource
                && ((ICacheableImageDataSource) icon).getImageURL().endsWith("/a.png"));
    }

    @Test
    public void dismissingAFeedItemRemovesItOnTheServer() {
        Activity activity = openFeedFromTheProxySplash();
        tapText(activity, "Dismiss");
        // Dismissing deletes the item on the server, leaving the patient's feed empty.
        waitFor("the feed item dismissed", () -> patientData("feedItems").size() == 0);
    }

    @Test
    public void feedItemsActionOpensItsScreenAndIsAudited() {
        Activity activity = openFeedFromTheProxySplash();
        tapText(activity, "View details");
        waitForText(open(startedFrom(activity)), "Priya Shah, MD");
        // The audit is matched by the feed item's id anywhere in the recorded audit data.
        waitFor("the action audited", () -> server.store().recorded("homepageAudit").toString().contains("FEED1"));
    }

    @Test
    public void personalizeShortcutsOpensItsPage() {
        startAppAndLogin();
        ComponentActivity activity = open(BaseFeatureType.SHORTCUT_PERSONALIZATION.getComponentIntent(app(), patientContext()));
        String url = loadedPage(activity);
        // The personalization screen is a web page whose address carries mode=changeshortcuts.
        assertTrue(url, url.contains("mode=changeshortcuts"));
    }

    @Test
    public void feedAndMenuRefreshesAreBroadcast() {
        // No login here; the notify calls are made straight through the component API.
        startApp();
        List<String> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter("FeedLiveModel.Feed_Invalidated");
        filter.addAction("MenuLiveModel.Reload_Menu");
        // The receiver records each action it gets, in arrival order, for both action names in the
        // filter.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, filter);
        IHomePageComponentAPI homePage = api(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        homePage.notifyFeedInvalidated(app());
        homePage.notifyReloadMenu(app());
        // LocalBroadcastManager delivers from the main looper, so idling it runs the receiver
        // before the check, and the list must hold the feed action, then the menu action.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("FeedLiveModel.Feed_Invalidated", "MenuLiveModel.Reload_Menu"), received);
    }
}
