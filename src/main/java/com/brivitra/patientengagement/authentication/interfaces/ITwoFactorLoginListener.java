package com.brivitra.patientengagement.authentication.interfaces;

/**
 * Receives the outcome of the two-factor workflow, whether it was completed or cancelled.
 */
public interface ITwoFactorLoginListener {
    /**
     * Notify the implementing component when the two-factor workflow is completed.
     * @param wasCompleted True when the two-factor workflow is completed, false when cancelled.
     */
    void onTwoFactorWorkflowFinished(boolean wasCompleted);
}
