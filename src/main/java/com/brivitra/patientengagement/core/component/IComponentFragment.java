package com.brivitra.patientengagement.core.component;

/**
 * A component fragment that its host tells about back presses and configuration changes.
 */
public interface IComponentFragment {

    /**
     * @return true when the fragment handled the back press itself.
     */
    boolean handleBackNavigation();

    void onRetainedConfigurationChange();
}
