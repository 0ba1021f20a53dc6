package com.brivitra.patientengagement.happeningsoon.inpatient.interfaces;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientMedAdminEventDetails;

/**
 * Defines the different methods involved in setting up elements of a single medication administration view holder.
 */
public interface IEventDetailsMedAdminViewHolder {

    /**
     * Binds a medication instance to the UI currently loaded in the view holder in a theme appropriate way.
     * @param medAdminInstance The medication and its details to be displayed.
     * @param encounterContext The encounter context to load up on either session or app setup task launch.
     * @param isLast Whether or not the instance is last in its medication admin group
     */
    void bindToMed(InpatientMedAdminEventDetails.MedicationInstance medAdminInstance, EncounterContext encounterContext, Boolean isLast, IPETheme loadedTheme,
                   IProviderViewDelegate provider, Boolean showBorders);
}
