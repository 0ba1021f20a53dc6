/*
 * Builds a dialog fragment for the organizations whose data failed to load, tagged with the
 * feature's componentTypeKey.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;

import java.util.List;

/**
 * Shows which other organizations' data could not be loaded.
 */
public interface IH2GOrgPopupComponentAPI {

    DialogFragment getH2gErrorPopup(List<PEOrganizationInfo> errorOrgs, String componentTypeKey);

    /**
     * cancelableIfNoOrgs sets whether the dialog may be dismissed when errorOrgs is empty.
     */
    DialogFragment getH2gErrorPopup(List<PEOrganizationInfo> errorOrgs, String componentTypeKey, boolean cancelableIfNoOrgs);
}
