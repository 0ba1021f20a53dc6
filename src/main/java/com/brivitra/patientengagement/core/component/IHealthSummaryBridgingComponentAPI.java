package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * The host's outpatient health summary screens.
 */
public interface IHealthSummaryBridgingComponentAPI {

    Fragment getHealthIssuesFragment(Context context);
}
