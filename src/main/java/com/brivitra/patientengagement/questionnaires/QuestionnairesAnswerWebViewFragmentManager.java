/*
 * Extends the questionnaire web view manager so that, when the hosted fragment detaches, an
 * in-process local broadcast with a refresh action goes out before the parent's detach handling
 * runs.
 */
package com.brivitra.patientengagement.questionnaires;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;

public class QuestionnairesAnswerWebViewFragmentManager extends QuestionnairesWebViewFragmentManager {
    @Override
    public boolean allowLaunchOutsideApp() {
        return false;
    }

    @Override
    public void onDetach(MyChartWebViewFragment fragment) {
        // The broadcast is sent first, so it happens before the parent's detach logic runs.
        sendRefreshBroadcast(fragment);
        super.onDetach(fragment);
    }

    private void sendRefreshBroadcast(MyChartWebViewFragment fragment) {
        // With no context, LocalBroadcastManager cannot be obtained, so the broadcast is skipped.
        if (fragment.getContext() != null) {
            Intent intent = new Intent("MyChartWebViewFragmentManager.ACTION_REFRESH");
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(fragment.getContext());
            localBroadcastManager.sendBroadcast(intent);
        }
    }
}
