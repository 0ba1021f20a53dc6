package com.brivitra.patientengagement.core.component;

/**
 * How a component host shows a fragment it is asked to launch.
 */
public enum NavigationType {
    /** Pushed on top of the current fragment, with a way back. */
    DRILLDOWN,
    /** Starts a new flow of its own. */
    NEW_WORKFLOW,
    /** Shown as an alert dialog. */
    ALERT,
    /** Shown as a popover with extra information. */
    INFORMATION_POPOVER,
    /** Takes the place of the current fragment. */
    REPLACEMENT
}
