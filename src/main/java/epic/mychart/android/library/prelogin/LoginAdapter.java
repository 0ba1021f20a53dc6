/*
 * Supplies one inflated login page per WebServer entry to a ViewPager and hands each page's setup
 * and behaviour to one shared LoginViewHandler. Pages attached to the pager are tracked in
 * activeViews by position: added in instantiateItem and dropped in destroyItem. Each public
 * per-position method looks up that page view and forwards it, often with its WebServer, to the
 * handler. Methods guarded by positionIsValid do nothing or return false for a page that is not
 * attached. The others pass the handler whatever activeViews holds, which is null for a detached
 * page.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.NetworkUtil;

import java.util.ArrayList;

/**
 * Layout adapter for {@link LoginActivity}.
 */
public class LoginAdapter extends PagerAdapter
{
    /**
     * Holds only pages between their instantiateItem and destroyItem calls, so a position may be
     * valid in serverList yet missing here.
     */
    private final SparseArray<View> activeViews;
    private final ArrayList<WebServer> serverList;
    private final LayoutInflater inflater;
    private final LoginViewHandler handler;
    private final LoginActivity _activity;

    public LoginAdapter(LoginActivity activity, ArrayList<WebServer> serverList)
    {
        _activity = activity;
        this.serverList = serverList;
        this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // One handler serves every page, so page state lives in the views passed to it, not in the
        // handler.
        handler = new LoginViewHandler(activity);
        //Store all of the active views.
        activeViews = new SparseArray<>();
    }

    @Override
    public int getCount()
    {
        // A null server list gives an empty pager rather than failing.
        return serverList != null ? serverList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // instantiateItem returns the page layout itself as the key object, so a page matches only
        // its own view.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        final WebServer server = serverList.get(position);

        // Inflated without attaching, then added explicitly, because the pager expects the adapter
        // to add each page to the container.
        View layout = inflater.inflate(R.layout.wp_login_item, container, false);
        handler.setView(layout, server, position);
        container.addView(layout);

        activeViews.put(position, layout);

        // This check runs on every page the pager creates, so whether showOnboarding is called
        // again for later pages depends on didShowSwitchOrganizationsOnboarding.
        if(!SwitchOrganizationOnboardingView.didShowSwitchOrganizationsOnboarding() && !MyChartManager.isBrandedApp()) {
            _activity.showOnboarding();
        }

        return layout;
    }

    @Override
    public String getPageTitle(int position)
    {
        return serverList.get(position).getName();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object viewObject)
    {
        View view = (View) viewObject;
        container.removeView(view);
        // The handler releases the page before its position is forgotten, so later lookups for
        // this position find nothing.
        handler.voidView(view);
        activeViews.remove(position);
    }

    public void scrubPassword(int position)
    {
        View view = activeViews.get(position);
        handler.scrubPassword(view);
    }

    public void enableTextFields(int position, boolean enable)
    {
        View view = activeViews.get(position);
        handler.enableTextFields(view, enable);
    }

    public void setAccessibilityFocus(int position, boolean enableAccessibilityFocus)
    {
        View view = activeViews.get(position);
        handler.setAccessibilityFocus(view, enableAccessibilityFocus);
    }

    public void updateRememberUsernameCheckboxVisibility(int position, boolean enable)
    {
        View view = activeViews.get(position);
        handler.updateRememberUsernameCheckboxVisibility(view, enable);
    }

    public void updateRememberUserCheckbox(int position, WebServer webServer) {
        handler.updateRememberUsernameCheckbox(activeViews.get(position), webServer);
    }

    /**
     * Respond to when the keyboard is shown or hidden.
     *
     * @param isShown Whether or not the keyboard is now shown
     * @param currentPosition The position of the current page; its neighbouring pages are updated as well
     */
    public void onKeyboardChange(boolean isShown, int currentPosition)
    {
        // Neighbouring pages are updated too. For example, with three servers and currentPosition
        // 0, pages 0 and 1 are updated and page 2 is not. If the current page is not attached,
        // nothing is updated, even attached neighbours.
        if (currentPosition >= 0 && currentPosition < serverList.size())
        {
            View currentPageView = activeViews.get(currentPosition);
            if (currentPageView != null) {
                handler.onKeyboardChange(currentPageView, serverList.get(currentPosition), isShown);

                if (currentPosition > 0) {
                    View previousPageView = activeViews.get(currentPosition - 1);
                    if (previousPageView != null) {
                        handler.onKeyboardChange(previousPageView, serverList.get(currentPosition - 1), isShown);
                    }
                }

                if (currentPosition < serverList.size() - 1) {
                    View nextPageView = activeViews.get(currentPosition + 1);
                    if (nextPageView != null) {
                        handler.onKeyboardChange(nextPageView, serverList.get(currentPosition + 1), isShown);
                    }
                }
            }
        }
    }

    public boolean canGoBack(int position)
    {
        if(!positionIsValid(position)) return false;
        // positionIsValid has already confirmed the page is attached, so the handler never gets a
        // null view here.
        return handler.canGoBack(activeViews.get(position), serverList.get(position));
    }

    public boolean onBackPressed(int position)
    {
        if(!positionIsValid(position)) return false;
        return handler.onBackPressed(activeViews.get(position), serverList.get(position));
    }

    public void switchToWebView(int position)
    {
        if(!positionIsValid(position)) return;
        handler.backToCustom(activeViews.get(position));
    }

    public boolean canSwitchToWebView(int position)
    {
        if(!positionIsValid(position)) return false;
        return handler.canSwitchToWebView(activeViews.get(position), serverList.get(position));
    }

    public void backToHome(int position)
    {
        if(!positionIsValid(position)) return;

        View view = activeViews.get(position);
        WebServer server = serverList.get(position);

        // The order matters: a network error alert comes first, then returning within the web view
        // is preferred, and goToHome runs only when canGoBack allows it. Otherwise the call does
        // nothing.
        if (!NetworkUtil.isConnectedToNetwork(_activity))
        {
            _activity.displayOkAlert(_activity.getString(R.string.wp_generic_networkerror), _activity.getString(R.string.wp_generic_networkerrortitle), false);
        }
        // If we can go back within the webview, switch to that, else we need to clear the view and go to home.
        else if (canSwitchToWebView(position))
        {
            switchToWebView(position);
        }
        else if (canGoBack(position))
        {
            handler.goToHome(view, server);
        }
    }

    private boolean positionIsValid(int position)
    {
        // indexOfKey returns a negative value for a missing key. For example, position 4 of five
        // servers is rejected once page 4 has been destroyed.
        return position >= 0 && activeViews.indexOfKey(position) > -1 && position < serverList.size();
    }

    /**
     * Updates the background image for all remaining pages in the login view pager
     * Updates the login layout for the current page in the login view pager
     * @param position The current position in the login view pager
     */
    public void updateViews(int position) {
        // Update the background for all pages
        for (int i = 0; i < activeViews.size(); i++) {
            // Only attached pages are iterated.
            View view = activeViews.valueAt(i);
            ImageView backgroundImageView = view.findViewById(R.id.wp_Loginitem_Background_ImageView);
            backgroundImageView.setImageResource(R.drawable.branding_login_background);
        }

        // Update the layout of the current page
        updateLoginLayout(position);
    }

    public void updateLoginLayout(int position) {
        // An unattached position is skipped silently.
        if (positionIsValid(position)) {
            View view = activeViews.get(position);
            handler.updateLoginItemLayout(view);
        }
    }

    @Override
    public int getItemPosition(Object object)
    {
        //Treat every item position as changed so that views are recreated when the data set changes.
        return POSITION_NONE;
    }
}
