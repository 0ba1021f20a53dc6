package epic.mychart.android.library.healthsummary;

/**
 * Represents an ImmunizationList item. This is a generic class to hold Immunizations and Screenings that appear in the
 * Immunizations fragment.
 */
public abstract class ImmunizationListElement {
}
