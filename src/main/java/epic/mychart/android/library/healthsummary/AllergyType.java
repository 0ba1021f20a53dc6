/*
 * Pairs each allergy type with a numeric code and a drawable for its list icon, and every constant
 * overrides iconResource. getType turns a parsed or parceled code back into a constant, falling
 * back to UNKNOWN.
 */
package epic.mychart.android.library.healthsummary;

import epic.mychart.android.library.R;

/**
 * The kind of an allergy, with the icon shown for it.
 *
 */
public enum AllergyType {
    /**
     * Codes 0 through 9 are the values carried in the XML type tag and in parcels. DRUG_CLASS,
     * DRUG_INGREDIENT and DRUG share the drug icon.
     */
    UNKNOWN(0) {
        @Override
        public int iconResource() { return R.drawable.wp_allergy_default; }
    },
    SYSTEMIC(1) {
        @Override
        public int iconResource() { return R.drawable.wp_allergy_systemic; }
    },
    DRUG_CLASS(2) {
        @Override
        public int iconResource() { return R.drawable.wp_allergy_drug; }
    },
    FOOD(3) {
        @Override
        public int iconResource() { return R.drawable.wp_allergy_food; }
    },
    ENVIRONMENTAL(4) {
        @Override
        public int iconResource() { return R.drawable.wp_allergy_environment; }
    },
    ANIMAL(5) {
        @Override
        public int iconResource() { return R.drawable.wp_allergy_animal; }
    },
    PLANT(6) {
        @Override
        public int iconResource() { return R.drawable.wp_allergy_plant; }
    },
    CHEMICAL(7) {
        @Override
        public int iconResource() { return R.drawable.wp_allergy_chemical; }
    },
    DRUG_INGREDIENT(8) {
        @Override
        public int iconResource() { return R.drawable.wp_allergy_drug; }
    },
    DRUG(9) {
        @Override
        public int iconResource() { return R.drawable.wp_allergy_drug; }
    };

    private int mValue;

    AllergyType(int value) {
        mValue = value;
    }

    public abstract int iconResource();

    public int getValue() { return mValue; }

    /**
     * Searches values() in order. For example, 4 gives ENVIRONMENTAL, while 12 or -1 gives
     * UNKNOWN.
     */
    public static AllergyType getType(int val) {
        for (AllergyType t : AllergyType.values()) {
            if (t.getValue() == val) {
                return t;
            }
        }
        return UNKNOWN;
    }
}
