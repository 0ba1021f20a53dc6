/*
 * Marks an EncounterContext as a bedside one without adding state, so its parceling, equality and
 * encounter lookup all come from EncounterContext.
 */
package com.brivitra.patientengagement.core.session;

import android.os.Parcel;

import java.util.List;

/**
 * The context of an inpatient at the bedside: the encounter of the patient's current hospital stay.
 */
public class BedsideContext extends EncounterContext {

    /**
     * Package-private, so new instances come from code in this package such as ContextProvider.
     */
    BedsideContext(IPEOrganization organization, List<IPEUser> users, IPEUser user, List<IPEPatient> patients, IPEPatient patient, IPEEncounter encounter) {
        super(organization, users, user, patients, patient, encounter);
    }

    protected BedsideContext(Parcel in) {
        super(in);
    }

    /**
     * Reading back through this CREATOR keeps the BedsideContext type, which matters because
     * equality also compares classes.
     */
    public static final Creator<BedsideContext> CREATOR = new Creator<BedsideContext>() {
        @Override
        public BedsideContext createFromParcel(Parcel in) {
            return new BedsideContext(in);
        }

        @Override
        public BedsideContext[] newArray(int size) {
            return new BedsideContext[size];
        }
    };
}
