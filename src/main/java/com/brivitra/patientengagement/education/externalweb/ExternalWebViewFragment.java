/*
 * Shows a web page inside the app and sends content it should not display to other apps or the
 * external browser. newInstance stores the start URL and allowed hosts in the arguments, and
 * onCreate reads them back. onCreateView wires the WebView to an ExternalWebViewClient with this
 * fragment as its callback, then either restores a saved WebView state or loads the URL. Page
 * start and finish callbacks keep the back and forward menu items in sync with WebView history.
 * Loading errors go to the Client set through setClient.
 */
package com.brivitra.patientengagement.education.externalweb;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.ExternalJumpDialogFragment;
import com.brivitra.patientengagement.core.mychartweb.FileDownloadArgs;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.education.R;

import java.util.ArrayList;
import java.util.List;

public class ExternalWebViewFragment extends Fragment implements ExternalJumpDialogFragment.Listener, ExternalWebViewClient.Client {
    /**
     * Receives loading errors from this fragment; it stays optional, since errors are dropped
     * while none is set.
     */
    public interface Client {
        void onError();
    }
    private static final String KEY_URL = "ExternalWebViewFragment.KEY_URL";
    private static final String KEY_ALLOWED_HOSTS = "ExternalWebViewFragment.KEY_ALLOWED_HOSTS";

    private WebView _webView;
    private MenuItem _backMenuItem;
    private MenuItem _forwardMenuItem;
    private Uri _url;
    private List<String> _allowedHosts;
    private Client _client;
    public ExternalWebViewFragment() {

    }

    /**
     * The allowed hosts travel in the argument bundle, so they survive the fragment being
     * recreated.
     */
    public static ExternalWebViewFragment newInstance(Uri url, ArrayList<String> allowedHosts){
        ExternalWebViewFragment fragment = new ExternalWebViewFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_URL, url);
        args.putStringArrayList(KEY_ALLOWED_HOSTS, allowedHosts);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both keys are optional; when a key is missing its field stays null, and onCreateView
        // then reports an error.
        if (getArguments() != null) {
            if(getArguments().containsKey(KEY_URL))
                _url = getArguments().getParcelable(KEY_URL);
            if(getArguments().containsKey(KEY_ALLOWED_HOSTS))
                _allowedHosts = getArguments().getStringArrayList(KEY_ALLOWED_HOSTS);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_education_external_webview, container, false);
        _webView = (WebView) view.findViewById(R.id.wp_education_external_webview_webview);
        // A null return leaves the fragment with no view; onActivityCreated checks getView for
        // this case.
        if(_webView==null){
            return null;
        }
        if(_allowedHosts!=null){
            // Passing this fragment as the client makes routing decisions call back into
            // launchAllowedPdf, launchInExternalApp and launchInExternalBrowser.
            _webView.setWebViewClient(new ExternalWebViewClient(this, _allowedHosts));
            _webView.setWebChromeClient(new ExternalWebChromeClient());
            WebSettings webSettings = _webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            // A saved state means back and forward history are restored instead of reloading the
            // start URL.
            if (savedInstanceState != null)
                _webView.restoreState(savedInstanceState);
            else {
                if (_url != null)
                    _webView.loadUrl(_url.toString());
                else {
                    // A missing URL or a missing host list both report an error and return a null
                    // view. When setClient has not been called yet, the error is dropped.
                    onLoadingError();
                    return null;
                }
            }
        }else{
            onLoadingError();
            return null;
        }
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            // The back key is handled on the fragment's root view, which takes focus here so its
            // key listener receives the presses.
            getView().setOnKeyListener( new View.OnKeyListener()
            {
                @Override
                public boolean onKey( View v, int keyCode, KeyEvent event )
                {
                    // The back key is consumed only while the WebView has history; otherwise it
                    // returns false so the activity handles back normally.
                    if( keyCode == KeyEvent.KEYCODE_BACK && _webView != null && _webView.canGoBack() ) {
                        // consume both key events of a back press but navigate only once
                        if( event.getAction() == KeyEvent.ACTION_UP ) {
                            _webView.goBack();
                        }
                        return true;
                    }
                    return false;
                }
            } );
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if( _webView != null ) {
            // Writes WebView history into the same bundle that onCreateView later passes to
            // restoreState.
            _webView.saveState(outState);
        }

    }


    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // The menu is inflated only when it does not already hold the back item, so rebuilding the
        // menu does not add duplicate items.
        _backMenuItem = menu.findItem(R.id.wp_education_web_menu_back);
        if(_backMenuItem==null) {
            inflater.inflate(R.menu.wp_education_web_menu, menu);
            _backMenuItem = menu.findItem(R.id.wp_education_web_menu_back);
        }
        _forwardMenuItem = menu.findItem(R.id.wp_education_web_menu_forward);
        if (_backMenuItem != null)
            _backMenuItem.setEnabled(_webView != null && _webView.canGoBack());
        if (_forwardMenuItem != null)
            _forwardMenuItem.setEnabled(_webView != null && _webView.canGoForward());
        // Theme is applied on every menu rebuild because the items are recreated each time.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        UiUtil.applyThemeToMenuItems(getContext(), menu, theme);
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.wp_education_web_menu_back) {
            if (_webView != null && _webView.canGoBack())
                _webView.goBack();
            return true;
        }else if (item.getItemId() == R.id.wp_education_web_menu_forward) {
            if (_webView != null && _webView.canGoForward())
                _webView.goForward();
            return true;
        }else if(item.getItemId() == R.id.wp_education_web_menu_launch_external) {
            if(_webView!=null) {
                // The current page URL is opened directly, without the confirmation dialog used
                // for disallowed sites.
                Uri uri = Uri.parse(_webView.getUrl());
                launchUriInExternalApp(uri);
            }
        }
        return false;
    }

    @Override
    public void onPageStarted(String url) {
        updateNavigationIcons();
    }
    @Override
    public void onPageFinished(String url) {
        updateNavigationIcons();
    }
    /**
     * Sets item state right away, then invalidates the menu so onCreateOptionsMenu rebuilds it
     * from the current WebView history.
     */
    private void updateNavigationIcons() {
        if (_backMenuItem != null) {
            boolean canGoBack = _webView!=null && _webView.canGoBack();
            _backMenuItem.setEnabled(canGoBack);
        }
        if (_forwardMenuItem != null) {
            boolean canGoForward = _webView!=null && _webView.canGoForward();
            _forwardMenuItem.setEnabled(canGoForward);
        }
        if(getActivity()!=null){
            getActivity().invalidateOptionsMenu();
        }
    }
    @Override
    public void onLoadingError() {
        // Called from the WebView client, including from its timeout timer thread.
        if(_client!=null){
            _client.onError();
        }
    }
    @Override
    public void launchAllowedPdf(Uri uri) {
        // PDFs from allowed hosts are not shown in the WebView; they are handed to whatever app
        // can view them.
        launchInExternalApp(uri);
    }
    @Override
    public void launchInExternalBrowser(Uri uri) {
        // Unlike external apps, the browser launch first asks for confirmation through a dialog.
        tryLaunchExternalBrowser(uri);
    }
    @Override
    public void launchInExternalApp(Uri uri) {
        launchUriInExternalApp(uri);
    }
    @Override
    public void onYesClicked(ExternalJumpDialogFragment.Action action, Uri urlToLaunch, FileDownloadArgs fileDownloadArgs) {
        // Only a LAUNCH_APP confirmation leads to a launch; other actions and the file download
        // arguments are ignored.
        if(action== ExternalJumpDialogFragment.Action.LAUNCH_APP) {
            launchUriInExternalApp(urlToLaunch);
        }
    }
    @Override
    public void onNoClicked(Uri urlToLaunch) {
        // No action
    }

    public void setClient(Client client) {
        _client= client;
    }
    /**
     * Lets web content, such as video, go fullscreen by adding its custom view on top of the
     * activity window.
     */
    private class ExternalWebChromeClient extends WebChromeClient {
        private View _fullscreenView;
        private WebChromeClient.CustomViewCallback _callback;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A fullscreen view still attached from an earlier call is removed first, so two never
            // stack.
            if( _fullscreenView != null ) {
                ((ViewGroup)_fullscreenView.getParent()).removeView(_fullscreenView);
            }
            if(getActivity()==null)
                return;
            _callback = callback;
            _fullscreenView = view;
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().addContentView(_fullscreenView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER));
        }

        @Override
        public void onHideCustomView() {
            // Order matters: the window leaves fullscreen and the view is detached before the
            // WebView is told through the callback that the custom view is gone.
            if( _fullscreenView != null && getActivity()!=null ) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                ((ViewGroup)_fullscreenView.getParent()).removeView(_fullscreenView);
                _fullscreenView = null;
                if(_callback != null) {
                    _callback.onCustomViewHidden();
                    _callback = null;
                }
            }
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return null;
        }
    }
    private void tryLaunchExternalBrowser(Uri uri) {
        // Without a fragment manager the dialog cannot be shown, so the launch is skipped.
        if (getFragmentManager() == null)
            return;
        ExternalJumpDialogFragment dialog =
                ExternalJumpDialogFragment.newInstance(ExternalJumpDialogFragment.Action.LAUNCH_APP, uri, null);

        // This fragment is set as the dialog's target and implements its Listener, whose
        // onYesClicked launches the URI for a LAUNCH_APP action.
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), null);
    }
    private void launchUriInExternalApp(Uri uri) {
        if (uri != null && getActivity() != null) {
            Intent launchIntent = new Intent(Intent.ACTION_VIEW, uri);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Checking for a matching activity first avoids starting an intent no app can handle;
            // when none matches, a toast is shown instead.
            List<ResolveInfo> openableActivities =
                    getActivity().getPackageManager().queryIntentActivities(launchIntent, 0);
            if (openableActivities != null && openableActivities.size() > 0) {
                getActivity().startActivity(launchIntent);
            } else {
                Toast.makeText(
                        getActivity(), R.string.wp_generic_missingapplicationbrowser, Toast.LENGTH_LONG)
                        .show();
            }
        }
    }
}
