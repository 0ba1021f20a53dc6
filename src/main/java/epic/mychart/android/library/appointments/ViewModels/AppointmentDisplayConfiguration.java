/*
 * Picks one of five layouts for an appointment's detail screen and, for each layout, supplies the
 * order of its sections and of its get-ready items. displayConfigurationForAppointment maps an
 * appointment to a constant by testing its kind in a fixed priority order. Callers then read the
 * two ordered lists from that constant. Each list method builds and returns a new ArrayList on
 * every call, so a caller may change what it gets without affecting other callers or later calls.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

import java.util.ArrayList;
import java.util.List;

/**
 * Enum that holds information that will be necessary to display an appropriate set of sections given
 * a list of upcoming appointments.  This has information about how normal appointment are displayed, and supports the initial ED and inpatient cases as well.
 */
public enum AppointmentDisplayConfiguration {
    REGULAR {
        // Double-brace initialisation: each call creates an anonymous ArrayList subclass and fills
        // it in its instance initialiser; a type's position in the list gives its order.
        public List<FutureDetailsSectionType> getOrderedFutureAppointmentDetailSections() {
            return new ArrayList<FutureDetailsSectionType>(){{
                add(FutureDetailsSectionType.CANCELLED_INDICATOR);
                add(FutureDetailsSectionType.HEADER);
                add(FutureDetailsSectionType.USER_INITIATED_ARRIVAL);
                add(FutureDetailsSectionType.VIDEO_VISIT);
                add(FutureDetailsSectionType.WAIT_LIST_OFFER);
                add(FutureDetailsSectionType.BARCODE);
                add(FutureDetailsSectionType.TIME_AND_WAIT_LIST);
                add(FutureDetailsSectionType.PROVIDER_DEPARTMENT);
                add(FutureDetailsSectionType.CASES);
                add(FutureDetailsSectionType.GET_READY);
            }};
        }

        // Regular and composite are the only layouts whose get-ready items include HELLO_PATIENT.
        public List<GetReadyItemType> getOrderedGetReadyItems() {
            return new ArrayList<GetReadyItemType>(){{
                add(GetReadyItemType.ECHECKIN);
                add(GetReadyItemType.CONFIRMATION);
                add(GetReadyItemType.COPAY);
                add(GetReadyItemType.QUESTIONNAIRES);
                add(GetReadyItemType.CUSTOM_FEATURES);
                add(GetReadyItemType.VISIT_GUIDE);
                add(GetReadyItemType.HELLO_PATIENT);
                add(GetReadyItemType.PATIENT_INSTRUCTIONS);
            }};
        }
    },
    INPATIENT {
        public List<FutureDetailsSectionType> getOrderedFutureAppointmentDetailSections() {
            return new ArrayList<FutureDetailsSectionType>(){{
                // The inpatient layout has no cancelled indicator, arrival, video visit, wait-list
                // offer or time section, and adds an INPATIENT section after the barcode.
                add(FutureDetailsSectionType.HEADER);
                add(FutureDetailsSectionType.BARCODE);
                add(FutureDetailsSectionType.INPATIENT);
                add(FutureDetailsSectionType.PROVIDER_DEPARTMENT);
                add(FutureDetailsSectionType.CASES);
                add(FutureDetailsSectionType.GET_READY);
            }};
        }

        public List<GetReadyItemType> getOrderedGetReadyItems() {
            return new ArrayList<GetReadyItemType>(){{
                add(GetReadyItemType.ECHECKIN);
                add(GetReadyItemType.CONFIRMATION);
                add(GetReadyItemType.COPAY);
                add(GetReadyItemType.QUESTIONNAIRES);
                add(GetReadyItemType.CUSTOM_FEATURES);
                add(GetReadyItemType.VISIT_GUIDE);
                add(GetReadyItemType.PATIENT_INSTRUCTIONS);
            }};
        }
    },
    COMPOSITE {
        public List<FutureDetailsSectionType> getOrderedFutureAppointmentDetailSections() {
            return new ArrayList<FutureDetailsSectionType>(){{
                add(FutureDetailsSectionType.CANCELLED_INDICATOR);
                add(FutureDetailsSectionType.HEADER);
                add(FutureDetailsSectionType.BARCODE);
                add(FutureDetailsSectionType.TIME_AND_WAIT_LIST);
                add(FutureDetailsSectionType.PROVIDER_DEPARTMENT);
                // Composite appointments list their component appointments where the other layouts
                // have cases, and their get-ready items end with composite instructions instead of
                // patient instructions.
                add(FutureDetailsSectionType.COMPONENT_APPOINTMENTS);
                add(FutureDetailsSectionType.GET_READY);
            }};
        }

        public List< GetReadyItemType> getOrderedGetReadyItems() {
            return new ArrayList<GetReadyItemType>(){{
                add(GetReadyItemType.ECHECKIN);
                add(GetReadyItemType.CONFIRMATION);
                add(GetReadyItemType.COPAY);
                add(GetReadyItemType.QUESTIONNAIRES);
                add(GetReadyItemType.CUSTOM_FEATURES);
                add(GetReadyItemType.VISIT_GUIDE);
                add(GetReadyItemType.HELLO_PATIENT);
                add(GetReadyItemType.COMPOSITE_INSTRUCTIONS);
            }};
        }
    },
    EMERGENCY {
        public List<FutureDetailsSectionType> getOrderedFutureAppointmentDetailSections() {
            return new ArrayList<FutureDetailsSectionType>(){{
                add(FutureDetailsSectionType.HEADER);
                add(FutureDetailsSectionType.TIME_AND_WAIT_LIST);
                add(FutureDetailsSectionType.PROVIDER_DEPARTMENT);
            }};
        }

        public List<GetReadyItemType> getOrderedGetReadyItems() {
            // Emergency visits have no get-ready items; the list is empty but never null, so
            // callers can iterate it directly.
            return new ArrayList<>();
        }
    },

    EVISIT {
        public List<FutureDetailsSectionType> getOrderedFutureAppointmentDetailSections() {
            return new ArrayList<FutureDetailsSectionType>(){{
                // Unlike the other layouts that have it, an e-visit puts the get-ready section
                // second, ahead of the cancelled indicator, rather than last.
                add(FutureDetailsSectionType.HEADER);
                add(FutureDetailsSectionType.GET_READY);
                add(FutureDetailsSectionType.CANCELLED_INDICATOR);
                add(FutureDetailsSectionType.TIME_AND_WAIT_LIST);
                add(FutureDetailsSectionType.PROVIDER_DEPARTMENT);
            }};
        }

        public List<GetReadyItemType> getOrderedGetReadyItems() {
            // E-visits use four get-ready items, with no confirmation, questionnaires, visit guide
            // or arrival item.
            return new ArrayList<GetReadyItemType>(){{
                add(GetReadyItemType.ECHECKIN);
                add(GetReadyItemType.COPAY);
                add(GetReadyItemType.CUSTOM_FEATURES);
                add(GetReadyItemType.PATIENT_INSTRUCTIONS);
            }};
        }
    };

    /**
     * Every constant must override both methods because they are abstract.
     */
    public abstract List<FutureDetailsSectionType> getOrderedFutureAppointmentDetailSections();
    public abstract List<GetReadyItemType> getOrderedGetReadyItems();

    /**
     * Returns the appropriate configuration for an appointment.
     * @return an enum representing the configuration that best fits the provided appointment.
     */
    public static AppointmentDisplayConfiguration displayConfigurationForAppointment(Appointment appointment) {
        // The first test that matches wins. An appointment that is both composite and inpatient
        // gets COMPOSITE, and an upcoming ED appointment in an inpatient context gets EMERGENCY.
        // REGULAR covers an appointment that matches no test, and a null appointment throws
        // NullPointerException.
        if(appointment.isCompositeAppointment()) {
            return COMPOSITE;
        } else if (appointment.isUpcomingED()) {
            return EMERGENCY;
        } else if(appointment.isInpatientContext()) {
            return INPATIENT;
        } else if(appointment.isEVisit()) {
            return EVISIT;
        } else {
            return REGULAR;
        }
    }
}
