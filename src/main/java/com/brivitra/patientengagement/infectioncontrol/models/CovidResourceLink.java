package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

/**
 * Model used to represent a resource link
 */
public class CovidResourceLink {

    /**
     * Field names map the JSON keys "Name" and "URL" when Gson builds this model.
     */
    @SerializedName("Name")
    private String _name;

    @SerializedName("URL")
    private String _url;

    /**
     * Get name of resource link
     *
     * @return name
     */
    public String getName() {
        return _name;
    }

    /**
     * Get url for resource link
     *
     * @return url
     */
    public String getUrl() {
        return _url;
    }

    /**
     * Lets a link be built in code without going through JSON parsing.
     */
    public CovidResourceLink(String name, String url) {
        this._name = name;
        this._url = url;
    }
}
