package epic.mychart.android.library.general;

/**
 * The login reply's ShowTermsConditions value: which terms, if any, the user must accept.
 */
public enum TermsConditionsEnum {
    NONE,
    NEWTERMS,
    UPDATEDTERMS,
    PROXYDISCLAIMERONLY
}
