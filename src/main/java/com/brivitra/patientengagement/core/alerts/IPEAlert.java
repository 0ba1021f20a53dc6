package com.brivitra.patientengagement.core.alerts;

import java.util.List;

/**
 * An alert the server holds for a patient, such as new tasks or new results.
 */
public interface IPEAlert {

    /**
     * @return how many items the alert stands for.
     */
    int getCount();

    PEAlertType getType();

    enum PEAlertType {
        ALERT_TYPE_UNKNOWN,
        ALERT_TYPE_TASK,
        ALERT_TYPE_TASK_CHANGES,
        ALERT_TYPE_HEALTH_REMINDER,
        ALERT_TYPE_NEW_OUTPATIENT_LAB,
        ALERT_TYPE_NEW_INPATIENT_LAB;

        /**
         * @return the summed counts of the alerts whose type is one of the given types; 0 when
         * either list is missing.
         */
        public static int getBadgeCountForAlertTypes(List<? extends IPEAlert> alerts, List<PEAlertType> alertTypes) {
            if (alerts == null || alertTypes == null) {
                return 0;
            }
            int count = 0;
            for (IPEAlert alert : alerts) {
                if (alert != null && alertTypes.contains(alert.getType())) {
                    count += alert.getCount();
                }
            }
            return count;
        }

        /**
         * Like {@link #getBadgeCountForAlertTypes}, for the alerts of one encounter.
         */
        public static int getEncounterBadgeCountForAlertTypes(List<? extends IPEEncounterAlert> alerts, List<PEAlertType> alertTypes) {
            return getBadgeCountForAlertTypes(alerts, alertTypes);
        }
    }
}
