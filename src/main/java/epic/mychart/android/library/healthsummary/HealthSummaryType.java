/*
 * Enumerates the three health summary sections. Each constant supplies its own title string,
 * drawable icon, feature flag check, fragment and URL query value through the abstract methods at
 * the bottom. Callers can map a query value back to a constant with getFromQueryParameter, and can
 * get all constants in forward or mirrored order from getOrderedValues. The feature checks read
 * Session, so isEnabled reflects the session state at the moment it is called.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.Session;

public enum HealthSummaryType {
    Allergies {
        @Override
        String getText(Context context) {
            return context.getString(R.string.wp_healthsummary_allergiestitle);
        }

        @Override
        int getIcon() {
            return R.drawable.wp_allergies_icon;
        }

        // Enabled only while the session reports the ALLERGIES feature; the other constants follow
        // the same pattern with their own keys.
        @Override
        boolean isEnabled() {
            return Session.isFeatureEnabled("ALLERGIES");
        }

        // Each call returns a new fragment instance, not a shared one.
        @Override
        HealthSummaryFragment makeFragment() {
            return new AllergiesFragment();
        }

        @Override
        public String getURLQueryParameter() {
            return "allergies";
        }
    },
    Immunizations {
        @Override
        String getText(Context context) {
            return context.getString(R.string.wp_healthsummary_immunizationstitle);
        }

        @Override
        int getIcon() {
            return R.drawable.wp_immunizations_icon;
        }

        @Override
        boolean isEnabled() {
            return Session.isFeatureEnabled("IMMUNIZATIONS");
        }

        @Override
        HealthSummaryFragment makeFragment() {
            return new ImmunizationsFragment();
        }

        @Override
        public String getURLQueryParameter() {
            return "immunizations";
        }
    },
    HealthIssues {
        @Override
        String getText(Context context) {
            return context.getString(R.string.wp_healthsummary_healthissuestitle);
        }

        @Override
        int getIcon() {
            return R.drawable.wp_health_issues_icon;
        }

        @Override
        boolean isEnabled() {
            return Session.isFeatureEnabled("HEALTHISSUES");
        }

        @Override
        HealthSummaryFragment makeFragment() {
            return new HealthIssuesFragment();
        }

        @Override
        public String getURLQueryParameter() {
            return "healthissues";
        }
    };

    /**
     * values() returns a new array on each call, so the in-place swap below never changes the
     * enum's own order. Swapping index i with length - i - 1 over the first half reverses the
     * array. With three constants only i = 0 runs, giving HealthIssues, Immunizations, Allergies,
     * and the middle element stays where it is.
     */
    static public HealthSummaryType[] getOrderedValues(boolean shouldBeReverseOrder) {
        HealthSummaryType[] values = HealthSummaryType.values();

        if (shouldBeReverseOrder) {
            for (int i = 0; i < values.length / 2; i++) {
                // Store the value at the current index.
                HealthSummaryType copy = values[i];

                // Overwrite the value at i with the mirrored value.
                values[i] = values[values.length - i - 1];

                // Overwrite the mirrored value with the current value.
                values[values.length - i - 1] = copy;
            }
        }

        return values;
    }

    /**
     * Matching is exact and case-sensitive. An unknown value or a null argument returns null
     * instead of throwing, so callers must check the result.
     */
    static public HealthSummaryType getFromQueryParameter(String qp) {
        if (Allergies.getURLQueryParameter().equals(qp)) {
            return Allergies;
        } else if (Immunizations.getURLQueryParameter().equals(qp)) {
            return Immunizations;
        } else if (HealthIssues.getURLQueryParameter().equals(qp)) {
            return HealthIssues;
        }

        return null;
    }

    abstract String getText(Context context);

    abstract int getIcon();

    abstract boolean isEnabled();

    abstract HealthSummaryFragment makeFragment();

    public abstract String getURLQueryParameter();
}
