package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * GetMixedItemFeedResponse is the deserialized response from the getmixeditemfeed
 * web service.
 */

public class GetMixedItemFeedResponse
{
    @SerializedName("Subjects")
    private List<Subject> _subjects;

    /**
     * Null when the response had no "Subjects" key. The stored list itself is returned, not a
     * copy.
     */
    public List<Subject> getSubjects()
    {
        return _subjects;
    }
}
