package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a procedure during a future inpatient stay.
 */
public class InpatientEventDetailsProcedure implements IInlineEducationSource {
    @SerializedName("Name")
    private String _name;

    @SerializedName("ProcedureID")
    private String _procedureID;

    @SerializedName("HasEducationSource")
    private boolean _hasEducationSource;

    /**
     * Gets the name of the procedure
     * @return A string representation of the procedure's name
     */
    public String getName() {
        return _name;
    }

    /**
     * Checks whether there is an education source attached to the procedure.
     * @return true if there is an education source for the procedure.
     */
    @Override
    public boolean hasEducationSource() {
        // True when the shared education provider can serve the procedures context, or when the
        // server flagged a source, whichever holds.
        return (InlineEducationContextProvider.getInlineEducationContextProviderInstance().isContextAvailable(getInlineEducationContext()) ||
                _hasEducationSource);
    }

    @Override
    public InlineEducationContextProvider.InlineEducationType getInlineEducationContext() {
        return InlineEducationContextProvider.InlineEducationType.PROCEDURES;
    }

    @Override
    public String getInlineEducationContextID() {
        // The procedure ID is the key the education lookup uses for this procedure.
        return _procedureID;
    }

    @Override
    public String getInlineEducationSearchTerm() {
        // No search term is used for procedures.
        return "";
    }
}
