package epic.mychart.android.library.healthsummary;

/**
 * Represents an ImmunizationList item. This is a class to denote there is no information about immunizations
 * while there is screening information.
 */
public class NoImmunizationsNotice extends ImmunizationListElement {
}
