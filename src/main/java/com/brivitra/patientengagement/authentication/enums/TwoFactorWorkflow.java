package com.brivitra.patientengagement.authentication.enums;

/**
 * The workflow a two factor screen runs in. Passed between the fragments as a Serializable argument.
 */
public enum TwoFactorWorkflow {
    Unknown,
    Login,
    LoginWithoutDeliverySelection,
    Enrollment,
    OptIn,
    OptOut;

    /**
     * @return true for the workflows started from the account settings after login (opt in and opt out).
     */
    public boolean isPostLoginWorkflow() {
        return this == OptIn || this == OptOut;
    }
}
