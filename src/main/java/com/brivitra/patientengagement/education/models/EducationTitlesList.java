/*
 * Wraps the list of education titles that Gson reads from ChildEducationElements, and looks up one
 * title by its id.
 */
package com.brivitra.patientengagement.education.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * EducationTitlesList
 *
 * An object that represents a list of "titles" (chapters) only, with no content.
 */

public class EducationTitlesList {
    @SerializedName("ChildEducationElements")
    private List<EducationTitle> _titles;

    public List<EducationTitle> getTitles() {
        return _titles;
    }

    /**
     * Returns the first title whose id matches, ignoring case, or null when there is no list or no
     * match; titleId must be non-null.
     */
    public EducationTitle getTitleByID(String titleId)
    {
        if (_titles != null)
        {
            for (EducationTitle title : this.getTitles())
            {
                if (titleId.equalsIgnoreCase(title.getElementId()))
                {
                    return title;
                }
            }
        }

        return null;
    }
}
