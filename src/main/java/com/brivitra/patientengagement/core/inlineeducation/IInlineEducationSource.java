package com.brivitra.patientengagement.core.inlineeducation;

/**
 * An item (a medication, a result, a problem...) that can link to education about it.
 */
public interface IInlineEducationSource {

    boolean hasEducationSource();

    InlineEducationContextProvider.InlineEducationType getInlineEducationContext();

    String getInlineEducationContextID();

    String getInlineEducationSearchTerm();
}
