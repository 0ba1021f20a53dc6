/*
 * Hosts a web view that shows either a web app page chosen by MyChartWebArgs or a fixed address
 * from DirectUrlArgs, and routes lifecycle, navigation and close events to a
 * MyChartWebViewFragmentManager rebuilt from the arguments. For page args, launchPage takes the
 * jump-token launch lock and prepares the web session. It then asks for an address inside the
 * session when that is possible, otherwise for a login token, and falls back to the token when the
 * session request fails. Each asynchronous answer is dropped unless its args are still the current
 * _args and the fragment is still added. loadPage resets the allowed hosts from the answer plus
 * the page's own host. PageClient keeps those hosts inside the web view and sends other addresses
 * and downloads through ExternalJumpDialogFragment, whose answer returns to onYesClicked.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.webapp.GetLoginTokenResponse;
import epic.mychart.android.library.webapp.WebPageService;

/**
 * Shows a MyChart web page in a web view. For {@link MyChartWebArgs} it gets the page's address
 * for the mode first: within the web session when the organization serves direct addresses, else
 * with a login (jump) token from the library's {@link WebPageService}. For {@link DirectUrlArgs}
 * it opens the address as given. Pages on other hosts are handed to the manager and, when it
 * allows, opened in another app after the user agrees.
 */
public class MyChartWebViewFragment extends Fragment implements IComponentFragment, ExternalJumpDialogFragment.Listener {

    /**
     * Kept in the arguments as its int value. fromValue maps any unknown int, such as 7, to NONE,
     * which hides the menu item.
     */
    public enum ButtonStyle {
        NONE(0),
        CLOSE(1),
        FINISH_LATER(2);

        private final int _value;

        ButtonStyle(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        public static ButtonStyle fromValue(int value) {
            for (ButtonStyle style : values()) {
                if (style._value == value) {
                    return style;
                }
            }
            return NONE;
        }
    }

    // Other parts put these keys in a fragment's arguments themselves, as literal strings.
    private static final String KEY_WEBVIEW_ARGS = "MyChartWebViewFragment.KEY_WEBVIEW_ARGS";
    private static final String KEY_DIRECT_URL_ARGS = "MyChartWebViewFragment.KEY_DIRECT_URL_ARGS";
    private static final String KEY_MANAGER_CLASS = "MyChartWebViewFragment.KEY_MANAGER_CLASS";
    private static final String KEY_MANAGER_ARGS = "MyChartWebViewFragment.KEY_MANAGER_ARGS";
    private static final String KEY_TITLE = "MyChartWebViewFragment.KEY_TITLE";
    private static final String KEY_BUTTON_STYLE = "MyChartWebViewFragment.KEY_BUTTON_STYLE";
    private static final String KEY_SHOULD_REFRESH_ALERTS = "MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS";
    /** The link of a generic jump, which DeepLinkManager adds to the fragment's arguments. */
    private static final String KEY_GENERIC_LINK = "KEY_GENERIC_LINK";

    /**
     * The name under which PageInterface is exposed to page scripts, so scripts call it as
     * window.Android.
     */
    private static final String JAVASCRIPT_INTERFACE = "Android";
    private static final int MENU_ITEM_CLOSE = 1;

    /**
     * Never null once onCreate has run: it is built from the arguments, or is a plain manager when
     * none was given or reflection failed. setOverrideManager keeps the same rule.
     */
    private MyChartWebViewFragmentManager _manager;
    /**
     * The page currently asked for. Asynchronous callbacks compare their own args with this field
     * by identity, so an answer for an older launch is ignored.
     */
    private MyChartWebArgs _args;
    private DirectUrlArgs _directUrlArgs;
    private ButtonStyle _buttonStyle = ButtonStyle.NONE;
    private boolean _shouldRefreshAlerts;

    private WebView _webView;
    private ProgressBar _loadingView;
    /**
     * The lower-cased hosts from the last loadPage call, cleared and refilled on each load.
     * Navigation and download checks read this set.
     */
    private final Set<String> _allowedHosts = new LinkedHashSet<>();
    /**
     * True while this fragment holds the jump-token launch lock. It stops launchPage from taking
     * the lock twice and keeps releaseLaunchLock from ending a lock it never took.
     */
    private boolean _holdsLaunchLock;
    private boolean _isShowingWebBlobHtmlFile;
    /**
     * Set when a load starts, so onPageFinished hides the spinner only once per load.
     */
    private boolean _isLoadingPage;

    public MyChartWebViewFragment() {
    }

    public static MyChartWebViewFragment newInstance(MyChartWebArgs args, MyChartWebViewFragmentManager manager, String title,
                                                     ButtonStyle buttonStyle) {
        return newInstance(args, manager, title, buttonStyle, false);
    }

    /**
     * @param shouldRefreshAlerts whether the patient's alerts are reloaded when the page closes
     */
    public static MyChartWebViewFragment newInstance(MyChartWebArgs args, MyChartWebViewFragmentManager manager, String title,
                                                     ButtonStyle buttonStyle, boolean shouldRefreshAlerts) {
        // The manager, title and button style come from makeArguments; the page args and the
        // refresh flag are added after it.
        Bundle bundle = makeArguments(manager, title, buttonStyle);
        bundle.putParcelable(KEY_WEBVIEW_ARGS, args);
        bundle.putBoolean(KEY_SHOULD_REFRESH_ALERTS, shouldRefreshAlerts);
        MyChartWebViewFragment fragment = new MyChartWebViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static MyChartWebViewFragment newInstance(DirectUrlArgs args, MyChartWebViewFragmentManager manager, String title,
                                                     ButtonStyle buttonStyle) {
        Bundle bundle = makeArguments(manager, title, buttonStyle);
        bundle.putParcelable(KEY_DIRECT_URL_ARGS, args);
        MyChartWebViewFragment fragment = new MyChartWebViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static MyChartWebViewFragment newInstance(DirectUrlArgs args) {
        // No manager is given here, so onCreate creates a default MyChartWebViewFragmentManager;
        // the close button is shown.
        return newInstance(args, null, null, ButtonStyle.CLOSE);
    }

    private static Bundle makeArguments(MyChartWebViewFragmentManager manager, String title, ButtonStyle buttonStyle) {
        Bundle bundle = new Bundle();
        if (manager != null) {
            // Stores the manager's class and its Bundle, not the manager itself, so onCreate can
            // build a fresh one by reflection after the fragment is recreated. That requires the
            // class to have an accessible no-argument constructor.
            bundle.putSerializable(KEY_MANAGER_CLASS, manager.getClass());
            bundle.putBundle(KEY_MANAGER_ARGS, manager.getArgs());
        }
        bundle.putString(KEY_TITLE, title);
        // A null style is stored as NONE.
        bundle.putInt(KEY_BUTTON_STYLE, (buttonStyle != null ? buttonStyle : ButtonStyle.NONE).getValue());
        return bundle;
    }

    // region Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            _args = arguments.getParcelable(KEY_WEBVIEW_ARGS);
            _directUrlArgs = arguments.getParcelable(KEY_DIRECT_URL_ARGS);
            // A missing key reads as NONE, so no menu item is added.
            _buttonStyle = ButtonStyle.fromValue(arguments.getInt(KEY_BUTTON_STYLE, ButtonStyle.NONE.getValue()));
            _shouldRefreshAlerts = arguments.getBoolean(KEY_SHOULD_REFRESH_ALERTS, false);
            // The page of a generic jump gets its link as "epichttp", as the questionnaires' pages do.
            String genericLink = arguments.getString(KEY_GENERIC_LINK);
            // Only page args take the link; a direct address ignores it. For example, args with
            // parameters [a] and link L become new args with [a, epichttp=L] and the same user,
            // patient, mode and organization.
            if (_args != null && !StringUtils.isNullOrWhiteSpace(genericLink)) {
                ArrayList<Parameter> parameters = _args.getParameters() == null ? new ArrayList<>() : new ArrayList<>(_args.getParameters());
                parameters.add(new Parameter("epichttp", genericLink));
                _args = new MyChartWebArgs(_args.getUserContext(), _args.getPatientContext(), _args.getMode(), parameters, _args.getOrganization());
            }
            // A manager set through setOverrideManager before onCreate is kept instead of being
            // built from the arguments.
            if (_manager == null) {
                _manager = makeManager(arguments);
            }
        }
        // Covers both null arguments and a failed makeManager, so _manager is non-null from here
        // on.
        if (_manager == null) {
            _manager = new MyChartWebViewFragmentManager();
        }
        // The options menu is enabled only for CLOSE or FINISH_LATER.
        setHasOptionsMenu(_buttonStyle != ButtonStyle.NONE);
    }

    @SuppressWarnings("unchecked")
    private static MyChartWebViewFragmentManager makeManager(Bundle arguments) {
        Object managerClass = arguments.getSerializable(KEY_MANAGER_CLASS);
        // A missing key, or a value that is not a Class, gives null, and the caller then falls
        // back to the default manager.
        if (!(managerClass instanceof Class)) {
            return null;
        }
        try {
            MyChartWebViewFragmentManager manager = ((Class<? extends MyChartWebViewFragmentManager>) managerClass).newInstance();
            Bundle managerArgs = arguments.getBundle(KEY_MANAGER_ARGS);
            if (managerArgs != null) {
                manager.setArgs(managerArgs);
            }
            return manager;
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        _webView = new WebView(context);
        root.addView(_webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _loadingView = new ProgressBar(context);
        root.addView(_loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        _loadingView.setVisibility(View.GONE);

        WebSettings settings = _webView.getSettings();
        // Page scripts and the PageInterface bridge need JavaScript. DOM storage is enabled for
        // pages that keep state in local storage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        _webView.setWebViewClient(new PageClient());
        _webView.setDownloadListener(new FileDownloadListener());
        _webView.addJavascriptInterface(new PageInterface(), JAVASCRIPT_INTERFACE);

        // The manager's hook runs after the web view is fully configured, so the manager sees the
        // client, download listener and bridge in place.
        _manager.onCreateView(this);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Page args take priority when both kinds are present. A direct address opens with a GET
        // and no post data.
        if (_args != null) {
            launchPage(_args);
        } else if (_directUrlArgs != null) {
            loadPage(_directUrlArgs.getUrl(), _directUrlArgs.getAllowedHosts(), null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on every resume, so it returns after another screen changed it. A
        // blank or missing title leaves the current title alone.
        String title = getArguments() != null ? getArguments().getString(KEY_TITLE) : null;
        if (!StringUtils.isNullOrWhiteSpace(title)) {
            setActivityTitle(title);
        }
        _manager.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        _manager.onPause(this);
    }

    @Override
    public void onDestroyView() {
        if (_webView != null) {
            // Stops and destroys the view before super, then nulls the field so later callbacks
            // that check _webView do nothing.
            _webView.stopLoading();
            _webView.destroy();
            _webView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The lock is released in onDestroy rather than onDestroyView, so a view recreated on the
        // same fragment instance keeps it.
        releaseLaunchLock();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // The context is read before super.onDetach, because the fragment no longer has one after
        // detaching.
        Context context = getContext();
        _manager.onDetach(this);
        // Alerts are invalidated only when the fragment was created with shouldRefreshAlerts and
        // the MyChartRef component is available.
        if (_shouldRefreshAlerts && context != null) {
            IMyChartRefComponentAPI myChartRef = ComponentAPIProvider.getComponentAPIProvider()
                    .get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            if (myChartRef != null) {
                myChartRef.invalidateAlertsForPatient(context);
            }
        }
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The findItem check prevents a second item when the menu is rebuilt. FINISH_LATER shows
        // the finish-later label, and CLOSE shows the generic close label.
        if (_buttonStyle != ButtonStyle.NONE && menu.findItem(MENU_ITEM_CLOSE) == null) {
            int title = _buttonStyle == ButtonStyle.FINISH_LATER ? R.string.wp_webview_finish_later : R.string.wp_generic_close;
            menu.add(Menu.NONE, MENU_ITEM_CLOSE, Menu.NONE, title).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == MENU_ITEM_CLOSE) {
            // The manager decides how to close; the fragment does not remove itself.
            _manager.onMyChartRequestsClose(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // endregion

    // region IComponentFragment

    /**
     * Back goes back in the page's history first.
     */
    @Override
    public boolean handleBackNavigation() {
        // Returns false when there is no page history left, so the host then handles back itself.
        if (_webView != null && _webView.canGoBack()) {
            _webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onRetainedConfigurationChange() {
    }

    // endregion

    // region Public members

    /**
     * Replaces the manager, for a fragment that was inflated from a layout.
     */
    public void setOverrideManager(MyChartWebViewFragmentManager manager) {
        // A null manager becomes a default one, keeping _manager non-null. Calling this before
        // onCreate keeps the override, because onCreate only builds a manager when none is set.
        _manager = manager != null ? manager : new MyChartWebViewFragmentManager();
    }

    /**
     * Opens the MyChart page that the args name, replacing what is shown.
     */
    public void launchPage(final MyChartWebArgs args) {
        // Stored before the checks, so even a null call makes any pending answer for the older
        // args stale.
        _args = args;
        if (args == null || getContext() == null) {
            return;
        }
        showLoading(true);
        // The lock is taken once per fragment. Later launches, such as reload, reuse it, and it is
        // held until onDestroy.
        if (!_holdsLaunchLock) {
            WebSessionManager.startJumpTokenLaunchLock();
            _holdsLaunchLock = true;
        }
        WebSessionManager.onPrepareForWebSessionUse(getContext(), args.getUserContext(), args.getPatientContext());
        WebSessionManager.prepareForWebViewLaunch(new WebSessionManager.IWebSessionEventListener() {
            @Override
            public void onComplete(boolean success) {
                // Drops the result when a newer launch replaced _args in the meantime or the
                // fragment has left its host.
                if (args != _args || !isAdded()) {
                    return;
                }
                // Asks for a session address only for a page that is not in an external
                // organization, when the user's setup supports direct addresses and a session
                // already exists; otherwise it goes straight to a login token.
                if (!isExternal(args) && WebSessionManager.isDirectUrlSupported(args.getUserContext())
                        && WebSessionManager.hasSessionSetUp()) {
                    requestDirectUrl(args);
                } else {
                    requestJumpToken(args);
                }
            }
        });
    }

    /**
     * This can be a rebuilt instance rather than the one passed to newInstance, once onCreate
     * added a generic link parameter.
     */
    public MyChartWebArgs getArgs() {
        return _args;
    }

    /**
     * @return the organization the page belongs to, or null for the user's own.
     */
    public PEOrganizationInfo getOrganization() {
        return _args != null ? _args.getOrganization() : null;
    }

    /**
     * @return the hosts the web view may show.
     */
    public Set<String> getAllowedHosts() {
        // Returns the live set, which loadPage clears and refills on each load.
        return _allowedHosts;
    }

    /**
     * Null before onCreateView and after onDestroyView.
     */
    public WebView getWebView() {
        return _webView;
    }

    public void runJavascript(String javascript, ValueCallback<String> resultCallback) {
        // Does nothing after the view is destroyed or when the script is null.
        if (_webView != null && javascript != null) {
            _webView.evaluateJavascript(javascript, resultCallback);
        }
    }

    public void stopLoading() {
        if (_webView != null) {
            _webView.stopLoading();
        }
    }

    /**
     * Loads the page again; a MyChart page gets a new address first.
     */
    public void reload() {
        // Page args go through the whole launch again, including a new address request. A direct
        // address only reloads the current web view page.
        if (_args != null) {
            launchPage(_args);
        } else if (_webView != null) {
            _webView.reload();
        }
    }

    /**
     * Sets the title of the component host, or of the activity.
     */
    public void setActivityTitle(String title) {
        IComponentHost host = getComponentHost();
        if (host != null) {
            host.setComponentTitle(title);
        } else if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    /**
     * @return true while the web view shows an HTML file that a page opened from a blob: address.
     */
    public boolean isShowingWebBlobHtmlFile() {
        // Set by onPageStarted for a blob: address. In this class only the setter clears it.
        return _isShowingWebBlobHtmlFile;
    }

    public void setIsShowingWebBlobHtmlFile(boolean isShowingWebBlobHtmlFile) {
        _isShowingWebBlobHtmlFile = isShowingWebBlobHtmlFile;
    }

    // endregion

    // region Getting the page

    private static boolean isExternal(MyChartWebArgs args) {
        // A null organization means the user's own, which is never external.
        return args.getOrganization() != null && args.getOrganization().isExternal();
    }

    private void requestDirectUrl(final MyChartWebArgs args) {
        IWebService<GetMyChartUrlResponse> service = WebSessionWebServiceAPIHelper.requestMyChartUrl(args);
        // A null service means no request could be built, so the token path starts at once.
        if (service == null) {
            fallBackToJumpToken(args);
            return;
        }
        service.setCompleteListener(new OnWebServiceCompleteListener<GetMyChartUrlResponse>() {
            @Override
            public void onWebServiceComplete(GetMyChartUrlResponse response) {
                if (args != _args || !isAdded()) {
                    return;
                }
                // A missing response or a blank address counts as failure and falls back to a
                // login token.
                if (response == null || StringUtils.isNullOrWhiteSpace(response.getRedirectURL())) {
                    fallBackToJumpToken(args);
                } else {
                    loadPage(response.getRedirectURL(), response.getAllowedHosts(), null);
                }
            }
        }).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException error) {
                // A service error also falls back, but only while these args are still current and
                // the fragment is added.
                if (args == _args && isAdded()) {
                    fallBackToJumpToken(args);
                }
            }
        }).run();
    }

    private void fallBackToJumpToken(MyChartWebArgs args) {
        // The manager hears about the fallback before the token request starts.
        _manager.onFallbackToJumpToken(this);
        requestJumpToken(args);
    }

    /**
     * Gets a login token for the page through the library, as its own web views do.
     */
    private void requestJumpToken(final MyChartWebArgs args) {
        // Converts each name/value pair into the library's own Parameter type. Null parameters
        // send an empty list.
        List<epic.mychart.android.library.webapp.Parameter> parameters = new ArrayList<>();
        if (args.getParameters() != null) {
            for (Parameter parameter : args.getParameters()) {
                parameters.add(new epic.mychart.android.library.webapp.Parameter(parameter.getName(), parameter.getValue()));
            }
        }
        IPEPatient patient = args.getPatientContext() != null ? args.getPatientContext().getPatient() : null;
        // An index the session does not know makes the library use its current patient.
        int patientIndex = patient instanceof IPEPatientIndex ? ((IPEPatientIndex) patient).getPatientIndex() : Integer.MIN_VALUE;
        boolean isExternal = isExternal(args);
        // Non-external pages pass an empty organization id.
        String orgId = isExternal ? args.getOrganization().getOrganizationID() : "";
        try {
            Object task = WebPageService.getLoginToken(null, args.getMode(), parameters, true, patientIndex,
                    new WebPageService.IOnGetLoginTokenListener() {
                        @Override
                        public void onGetLoginToken(String result, boolean fromExternal) {
                            if (args != _args || !isAdded()) {
                                return;
                            }
                            // The token answer arrives as XML and is parsed into
                            // GetLoginTokenResponse. A parse that yields null counts as no page.
                            GetLoginTokenResponse response = epic.mychart.android.library.utilities.XmlUtil.parseObject(result,
                                    "GetMyChartLoginTokenResponse", GetLoginTokenResponse.class);
                            if (response == null || StringUtils.isNullOrWhiteSpace(response.getRedirectURL())) {
                                onPageNotAvailable();
                            } else {
                                // For a single sign-on post, the page is opened by POSTing the
                                // encoded data instead of a GET.
                                loadPage(response.getRedirectURL(), response.getAllowedHosts(),
                                        response.isSsoPost() ? response.getUriEncodedSsoPostData() : null);
                            }
                        }

                        @Override
                        public void onNotGetLoginToken(CallInformation info) {
                            if (args == _args && isAdded()) {
                                onPageNotAvailable();
                            }
                        }
                    }, isExternal, orgId);
            // A null task means no request started and no callback will come, so the error is
            // shown here.
            if (task == null) {
                onPageNotAvailable();
            }
        } catch (IOException e) {
            onPageNotAvailable();
        }
    }

    /**
     * Hides the spinner and shows a generic server error toast. It neither releases the lock nor
     * closes the fragment.
     */
    private void onPageNotAvailable() {
        showLoading(false);
        if (getContext() != null) {
            ToastUtil.makeGenericServerErrorText(getContext(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the address; with post data the page is requested with a POST of that data.
     */
    private void loadPage(String url, Collection<String> allowedHosts, String postData) {
        // With no web view, such as after onDestroyView, or with a blank address, the page counts
        // as unavailable.
        if (_webView == null || StringUtils.isNullOrWhiteSpace(url)) {
            onPageNotAvailable();
            return;
        }
        _allowedHosts.clear();
        if (allowedHosts != null) {
            for (String host : allowedHosts) {
                if (!StringUtils.isNullOrWhiteSpace(host)) {
                    _allowedHosts.add(host.toLowerCase(Locale.US));
                }
            }
        }
        String pageHost = WebUtil.getHostFromUrl(url);
        if (pageHost != null) {
            _allowedHosts.add(pageHost.toLowerCase(Locale.US));
        }
        showLoading(true);
        // A POST sends only the body. A GET also sends the extra fields from
        // HttpHeaderFieldsManager.
        if (postData != null) {
            _webView.postUrl(url, postData.getBytes(StandardCharsets.UTF_8));
        } else {
            _webView.loadUrl(url, HttpHeaderFieldsManager.getInstance().getAllHttpHeaderFields());
        }
    }

    private void showLoading(boolean loading) {
        // The flag is tracked even when the spinner view is gone.
        _isLoadingPage = loading;
        if (_loadingView != null) {
            _loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    private void releaseLaunchLock() {
        // Guarded so the lock is ended only once, even if this is called again.
        if (_holdsLaunchLock) {
            WebSessionManager.endJumpTokenLaunchLock();
            _holdsLaunchLock = false;
        }
    }

    private IComponentHost getComponentHost() {
        // Prefers the parent fragment over the activity, so a nested fragment sets the title of
        // its host component.
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        }
        if (getActivity() instanceof IComponentHost) {
            return (IComponentHost) getActivity();
        }
        return null;
    }

    // endregion

    // region Leaving the app

    @Override
    public void onYesClicked(ExternalJumpDialogFragment.Action action, Uri urlToLaunch, FileDownloadArgs fileDownloadArgs) {
        Activity activity = getActivity();
        // With no activity there is nothing to launch from, and the answer is ignored.
        if (activity == null) {
            return;
        }
        // A download needs its args. Any other case with an address opens it in a browser, so
        // DOWNLOAD_FILE with null args but an address also lands there.
        if (action == ExternalJumpDialogFragment.Action.DOWNLOAD_FILE && fileDownloadArgs != null) {
            DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            if (downloadManager != null) {
                // The request is built with the current organization context, so that
                // organization's name becomes the download's description.
                downloadManager.enqueue(fileDownloadArgs.getDownloadRequest(activity, ContextProvider.get().getContext()));
                ToastUtil.makeText(activity, R.string.wp_webview_downloading_toast, Toast.LENGTH_SHORT).show();
            }
        } else if (urlToLaunch != null) {
            WebUtil.launchBrowser(activity, urlToLaunch.toString());
        }
    }

    @Override
    public void onNoClicked(Uri urlToLaunch) {
    }

    @SuppressWarnings("deprecation")
    private void askToLeave(ExternalJumpDialogFragment.Action action, Uri uri, FileDownloadArgs fileDownloadArgs) {
        // A fragment that is not added has no fragment manager. After state is saved, showing a
        // dialog would throw, so the request is dropped without a prompt.
        FragmentManager fragmentManager = isAdded() ? getParentFragmentManager() : null;
        if (fragmentManager == null || fragmentManager.isStateSaved()) {
            return;
        }
        ExternalJumpDialogFragment dialog = ExternalJumpDialogFragment.newInstance(action, uri, fileDownloadArgs);
        // Setting the target makes this fragment the dialog's listener, ahead of any parent or
        // activity that also implements Listener.
        dialog.setTargetFragment(this, 0);
        dialog.show(fragmentManager, null);
    }

    // endregion

    private class PageClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleNavigation(request.getUrl());
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleNavigation(Uri.parse(url));
        }

        private boolean handleNavigation(Uri uri) {
            // Blocks every load once the fragment is detached, and also blocks a null address.
            if (uri == null || !isAdded()) {
                return true;
            }
            String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.US);
            // These schemes stay in the web view without any host check or manager call.
            if (scheme.equals("blob") || scheme.equals("data") || scheme.equals("about") || scheme.equals("javascript")) {
                return false;
            }
            // Only http and https can count as allowed, and only when WebUtil reports the app need
            // not handle the address for these hosts. A mailto: address is therefore never allowed
            // and goes on to the prompt.
            boolean isAllowedHost = (scheme.equals("http") || scheme.equals("https"))
                    && !WebUtil.applicationShouldHandleUrlWithAllowedHosts(uri.toString(), new ArrayList<>(_allowedHosts));
            // The manager sees every remaining navigation first and may take it over, whether or
            // not the host is allowed.
            if (_manager.shouldOverrideAllowedPageLoad(MyChartWebViewFragment.this, uri, isAllowedHost)) {
                return true;
            }
            if (isAllowedHost) {
                return false;
            }
            // Without the manager's permission, an outside address is blocked with no prompt.
            if (_manager.allowLaunchOutsideApp()) {
                askToLeave(ExternalJumpDialogFragment.Action.LAUNCH_APP, uri, null);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A case-insensitive blob: prefix check. Later page loads do not clear the flag.
            if (url != null && url.toLowerCase(Locale.US).startsWith("blob:")) {
                _isShowingWebBlobHtmlFile = true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!isAdded()) {
                return;
            }
            // Only the first finished page after a load hides the spinner; the manager is told
            // about every finished page.
            if (_isLoadingPage) {
                showLoading(false);
            }
            _manager.onPageFinished(MyChartWebViewFragment.this);
        }
    }

    private class FileDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            Uri uri = url == null ? null : Uri.parse(url);
            // Returns without a prompt when the address cannot be parsed or WebUtil reports the
            // app should handle it for these hosts; otherwise the user is asked before
            // downloading.
            if (uri == null || WebUtil.applicationShouldHandleUrlWithAllowedHosts(url, new ArrayList<>(_allowedHosts))) {
                return;
            }
            askToLeave(ExternalJumpDialogFragment.Action.DOWNLOAD_FILE, uri,
                    new FileDownloadArgs(uri, userAgent, contentDisposition, mimeType, contentLength));
        }
    }

    /**
     * What the page's scripts may call as "Android".
     */
    private class PageInterface {
        @JavascriptInterface
        public void closeWindow() {
            if (_webView != null) {
                _webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread, because the fragment may leave between
                        // the script's call and this run.
                        if (isAdded()) {
                            _manager.onMyChartRequestsClose(MyChartWebViewFragment.this);
                        }
                    }
                });
            }
        }
    }
}
