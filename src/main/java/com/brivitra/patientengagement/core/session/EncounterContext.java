/*
 * Adds an encounter to a PatientContext. When parceled it writes only the encounter identifier
 * after the parent's fields; when read back it looks that identifier up with
 * ContextProvider.findEncounter among the encounters reported for the restored patient, so the
 * encounter is null if it was never reported or the patient could not be restored. Equality and
 * hashing extend the parent's with the encounter identifier.
 */
package com.brivitra.patientengagement.core.session;

import android.os.Parcel;

import java.util.List;
import java.util.Objects;

/**
 * A patient's encounter (a hospital stay) that a signed-in user is looking at.
 */
public class EncounterContext extends PatientContext {

    private final IPEEncounter _encounter;

    EncounterContext(IPEOrganization organization, List<IPEUser> users, IPEUser user, List<IPEPatient> patients, IPEPatient patient, IPEEncounter encounter) {
        super(organization, users, user, patients, patient);
        _encounter = encounter;
    }

    protected EncounterContext(Parcel in) {
        super(in);
        // super(in) must read the earlier identifiers first and restore the patient, because this
        // lookup depends on getPatient() and on reading strings in the order writeToParcel wrote
        // them.
        _encounter = ContextProvider.get().findEncounter(getPatient(), in.readString());
    }

    public IPEEncounter getEncounter() {
        return _encounter;
    }

    /**
     * @return true when the other context is for the same encounter of the same patient.
     */
    public boolean isSameEncounter(EncounterContext other) {
        // Only patient and encounter identifiers are compared, unlike equals, which also needs the
        // same class, organization and user; a BedsideContext and an EncounterContext for the same
        // encounter match here but are not equal.
        return other != null
                && Objects.equals(idOf(getPatient()), idOf(other.getPatient()))
                && Objects.equals(encounterId(), other.encounterId());
    }

    private String encounterId() {
        return _encounter != null ? _encounter.getIdentifier() : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(encounterId());
    }

    @Override
    public boolean equals(Object o) {
        // The cast is sound because super.equals has already required both objects to be of the
        // same class.
        return super.equals(o) && Objects.equals(encounterId(), ((EncounterContext) o).encounterId());
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(encounterId());
    }

    public static final Creator<EncounterContext> CREATOR = new Creator<EncounterContext>() {
        @Override
        public EncounterContext createFromParcel(Parcel in) {
            return new EncounterContext(in);
        }

        @Override
        public EncounterContext[] newArray(int size) {
            return new EncounterContext[size];
        }
    };
}
