/*
 * Shows a dialog whose only content is a web view loading the address given to getInstance. The
 * address travels in the fragment arguments, so it survives recreation. The web view follows the
 * fragment's pause and resume and is destroyed with the view.
 */
package com.brivitra.patientengagement.core.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Plays a video from its web address in a web view, shown as a dialog; a tap outside closes it.
 */
public class EmbeddedVideoFragment extends DialogFragment {

    /**
     * The key under which getInstance stores the address in the arguments.
     */
    private static final String KEY_VIDEO_URL = "EmbeddedVideoFragment.KEY_VIDEO_URL";

    private WebView _webView;

    public static EmbeddedVideoFragment getInstance(String videoUrl) {
        EmbeddedVideoFragment fragment = new EmbeddedVideoFragment();
        Bundle args = new Bundle();
        args.putString(KEY_VIDEO_URL, videoUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _webView = new WebView(inflater.getContext());
        _webView.setBackgroundColor(Color.BLACK);
        // JavaScript and playback without a user gesture let embedded players run and start on
        // their own.
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // With a WebViewClient set, followed links load inside this web view.
        _webView.setWebViewClient(new WebViewClient());
        _webView.setWebChromeClient(new WebChromeClient());
        _webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // If the arguments or the address are missing, the dialog shows an empty black view.
        String url = getArguments() != null ? getArguments().getString(KEY_VIDEO_URL) : null;
        if (url != null) {
            _webView.loadUrl(url);
        }
        return _webView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment is not shown as a dialog, so the window
        // settings are skipped then.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().setCanceledOnTouchOutside(true);
            // The window is made full width, with its height following the content.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (_webView != null) {
            // Pausing the web view with the fragment keeps it from running while the fragment is
            // not in front.
            _webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (_webView != null) {
            _webView.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        if (_webView != null) {
            // Destroyed before the superclass tears down the view. The field is set to null so
            // later onPause or onResume calls skip it.
            _webView.destroy();
            _webView = null;
        }
        super.onDestroyView();
    }
}
