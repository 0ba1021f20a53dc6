package com.brivitra.patientengagement.core.session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Holds the organization, users, patients and encounters the host library reports after login, and
 * builds the contexts that components work in.
 */
public class ContextProvider {

    private static final ContextProvider sInstance = new ContextProvider();

    private IPEOrganization _organization;
    private final List<IPEUser> _users = new ArrayList<>();
    /** Patients by user identifier. */
    private final Map<String, List<IPEPatient>> _patients = new HashMap<>();
    /** Encounters by patient identifier. */
    private final Map<String, List<IPEEncounter>> _encounters = new HashMap<>();

    private ContextProvider() {
    }

    public static ContextProvider get() {
        return sInstance;
    }

    /**
     * @return the theme of the organization signed in to, or null when there is none.
     */
    public static IPETheme getThemeForCurrentOrganization() {
        IPEOrganization organization = get().getOrganization();
        return organization != null ? organization.getTheme() : null;
    }

    /**
     * Sets the organization. Switching to another organization forgets the users, patients and
     * encounters of the previous one.
     */
    public synchronized void updateOrganization(IPEOrganization organization) {
        if (_organization == null || organization == null
                || !Objects.equals(_organization.getIdentifier(), organization.getIdentifier())) {
            _users.clear();
            _patients.clear();
            _encounters.clear();
        }
        _organization = organization;
    }

    /**
     * Sets the signed-in users of the organization.
     */
    public synchronized void updateUser(IPEOrganization organization, List<IPEUser> users) {
        if (organization != null) {
            updateOrganization(organization);
        }
        _users.clear();
        if (users != null) {
            for (IPEUser user : users) {
                if (user != null) {
                    _users.add(user);
                }
            }
        }
    }

    /**
     * Sets the patients a user can see.
     */
    public synchronized void updatePatients(IPEOrganization organization, IPEUser user, List<IPEPatient> patients) {
        if (user == null) {
            return;
        }
        List<IPEPatient> list = new ArrayList<>();
        if (patients != null) {
            for (IPEPatient patient : patients) {
                if (patient != null) {
                    list.add(patient);
                }
            }
        }
        _patients.put(user.getIdentifier(), list);
    }

    /**
     * Sets the known encounters of a patient.
     */
    public synchronized void updateEncounters(IPEOrganization organization, IPEUser user, IPEPatient patient, List<? extends IPEEncounter> encounters) {
        if (patient == null) {
            return;
        }
        List<IPEEncounter> list = new ArrayList<>();
        if (encounters != null) {
            for (IPEEncounter encounter : encounters) {
                if (encounter != null) {
                    list.add(encounter);
                }
            }
        }
        _encounters.put(patient.getIdentifier(), list);
    }

    /**
     * @return the context of the organization signed in to, or null when there is none.
     */
    public synchronized OrganizationContext getContext() {
        if (_organization == null) {
            return null;
        }
        return new OrganizationContext(_organization, _users);
    }

    /**
     * @return the context of the user, or null when the organization or user is missing.
     */
    public synchronized UserContext getContext(IPEOrganization organization, IPEUser user) {
        if (organization == null || user == null) {
            return null;
        }
        return new UserContext(organization, _users, user, getPatients(user));
    }

    /**
     * @return the context of the patient, or null when the organization, user or patient is missing.
     */
    public synchronized PatientContext getContext(IPEOrganization organization, IPEUser user, IPEPatient patient) {
        if (organization == null || user == null || patient == null) {
            return null;
        }
        return new PatientContext(organization, _users, user, getPatients(user), patient);
    }

    /**
     * @return the context of the patient's encounter, or null when any part is missing.
     */
    public synchronized BedsideContext getContext(IPEOrganization organization, IPEUser user, IPEPatient patient, IPEEncounter encounter) {
        if (organization == null || user == null || patient == null || encounter == null) {
            return null;
        }
        return new BedsideContext(organization, _users, user, getPatients(user), patient, encounter);
    }

    /**
     * @param encounterIdentifier the identifier (CSN) of one of the patient's reported encounters.
     * @return the context of that encounter, or null when it was not reported or a part is missing.
     */
    public synchronized BedsideContext getContext(IPEOrganization organization, IPEUser user, IPEPatient patient, String encounterIdentifier) {
        return getContext(organization, user, patient, findEncounter(patient, encounterIdentifier));
    }

    synchronized IPEOrganization getOrganization() {
        return _organization;
    }

    synchronized List<IPEUser> getUsers() {
        return new ArrayList<>(_users);
    }

    synchronized List<IPEPatient> getPatients(IPEUser user) {
        List<IPEPatient> patients = user != null ? _patients.get(user.getIdentifier()) : null;
        return patients != null ? new ArrayList<>(patients) : new ArrayList<IPEPatient>();
    }

    synchronized IPEUser findUser(String identifier) {
        for (IPEUser user : _users) {
            if (Objects.equals(user.getIdentifier(), identifier)) {
                return user;
            }
        }
        return null;
    }

    synchronized IPEPatient findPatient(IPEUser user, String identifier) {
        if (identifier == null) {
            return null;
        }
        for (IPEPatient patient : getPatients(user)) {
            if (identifier.equals(patient.getIdentifier())) {
                return patient;
            }
        }
        IPEPatient ownPatient = user != null ? user.getPatient() : null;
        return ownPatient != null && identifier.equals(ownPatient.getIdentifier()) ? ownPatient : null;
    }

    synchronized IPEEncounter findEncounter(IPEPatient patient, String identifier) {
        if (patient == null || identifier == null) {
            return null;
        }
        List<IPEEncounter> encounters = _encounters.get(patient.getIdentifier());
        if (encounters != null) {
            for (IPEEncounter encounter : encounters) {
                if (identifier.equals(encounter.getIdentifier())) {
                    return encounter;
                }
            }
        }
        return null;
    }
}
