package com.brivitra.patientengagement.core.mychartweb;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;

/**
 * Hooks through which a feature changes what its {@link MyChartWebViewFragment} does. The manager
 * travels with the fragment as its class and {@link #getArgs()}, so a subclass needs a public
 * no-argument constructor and keeps its state in the args.
 */
public class MyChartWebViewFragmentManager {

    private static final String MO_WORKFLOW_KEY = "moworkflow";

    private Bundle _args;

    public MyChartWebViewFragmentManager() {
    }

    /**
     * @return the manager's arguments, kept with the fragment.
     */
    public Bundle getArgs() {
        if (_args == null) {
            _args = new Bundle();
        }
        return _args;
    }

    void setArgs(Bundle args) {
        _args = args;
    }

    public void onCreateView(MyChartWebViewFragment fragment) {
    }

    public void onResume(MyChartWebViewFragment fragment) {
    }

    public void onPause(MyChartWebViewFragment fragment) {
    }

    public void onDetach(MyChartWebViewFragment fragment) {
    }

    public void onPageFinished(MyChartWebViewFragment fragment) {
    }

    /**
     * Called before the web view goes to a page.
     *
     * @param isAllowedHost whether the page is on one of the hosts the web view may show
     * @return true if the manager has handled the page, so the web view does not load it. The base
     * handles the end of a web workflow ("moworkflow=complete" or "completeandclose").
     */
    public boolean shouldOverrideAllowedPageLoad(MyChartWebViewFragment fragment, Uri uri, boolean isAllowedHost) {
        String workflow = uri.getQueryParameter(MO_WORKFLOW_KEY);
        if ("complete".equalsIgnoreCase(workflow) || "completeandclose".equalsIgnoreCase(workflow)) {
            onWorkflowCompleteAndClose(fragment);
            return true;
        }
        return false;
    }

    /**
     * The web page finished its workflow; the base closes the web view.
     */
    public void onWorkflowCompleteAndClose(MyChartWebViewFragment fragment) {
        onMyChartRequestsClose(fragment);
    }

    /**
     * The page (or the close button) asked to close: the fragment is closed in its component host,
     * or its activity is finished.
     */
    public void onMyChartRequestsClose(MyChartWebViewFragment fragment) {
        Fragment parent = fragment.getParentFragment();
        Activity activity = fragment.getActivity();
        if (parent instanceof IComponentHost) {
            ((IComponentHost) parent).closeComponentFragment(fragment.getId());
        } else if (activity instanceof IComponentHost) {
            ((IComponentHost) activity).closeComponentFragment(fragment.getId());
        } else if (activity != null) {
            activity.finish();
        }
    }

    /**
     * The page address could not be had within the web session, so a jump token is used instead.
     */
    public void onFallbackToJumpToken(MyChartWebViewFragment fragment) {
    }

    /**
     * @return whether pages on other hosts may open in other apps (after the user agrees).
     */
    public boolean allowLaunchOutsideApp() {
        return true;
    }
}
