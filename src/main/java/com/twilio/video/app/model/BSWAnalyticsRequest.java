/*
 * Holds one analytics activity record as plain mutable fields, each with a getter and setter, for
 * Gson to turn into or read from JSON. Each field's @SerializedName fixes its JSON key to the
 * field's own spelling, so renaming a Java field does not change the wire format. @Expose on every
 * field matters only when Gson is built with excludeFieldsWithoutExposeAnnotation. With that
 * setting, a new field lacking @Expose is silently left out.
 */
package com.twilio.video.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BSWAnalyticsRequest {
    @SerializedName("activityCode")
    @Expose
    private String activityCode;

    /**
     * Extra detail is held as JSON already encoded into a string, so Gson writes it as an escaped
     * string value, not as a nested object.
     */
    @SerializedName("activityDetailsJson")
    @Expose
    private String activityDetailsJson;

    /**
     * Start and end times are plain strings with no format enforced here, so whatever text the
     * caller sets is sent as is.
     */
    @SerializedName("activityEnd")
    @Expose
    private String activityEnd;

    @SerializedName("activityParam1")
    @Expose
    private String activityParam1;

    @SerializedName("activityParam2")
    @Expose
    private String activityParam2;

    @SerializedName("activityStart")
    @Expose
    private String activityStart;

    @SerializedName("activityType")
    @Expose
    private String activityType;

    @SerializedName("applicationName")
    @Expose
    private String applicationName;

    @SerializedName("applicationVersion")
    @Expose
    private String applicationVersion;

    @SerializedName("clientId")
    @Expose
    private String clientId;

    /**
     * correlationID and sessionID keep the capital ID in both the field and the JSON key, and
     * their accessors follow that spelling, for example getCorrelationID.
     */
    @SerializedName("correlationID")
    @Expose
    private String correlationID;

    @SerializedName("installationIdentifier")
    @Expose
    private String installationIdentifier;

    /**
     * This is the only primitive field, so it defaults to false and is never null. Unlike the
     * strings, Gson always writes it, even when it was never set.
     */
    @SerializedName("loggingEnabled")
    @Expose
    private boolean loggingEnabled;

    @SerializedName("platform")
    @Expose
    private String platform;

    @SerializedName("platformVersion")
    @Expose
    private String platformVersion;

    @SerializedName("sessionID")
    @Expose
    private String sessionID;

    @SerializedName("userName")
    @Expose
    private String userName;

    public String getActivityCode() {
        return activityCode;
    }

    public String getActivityDetailsJson() {
        return activityDetailsJson;
    }

    public String getActivityEnd() {
        return activityEnd;
    }

    public String getActivityParam1() {
        return activityParam1;
    }

    public String getActivityParam2() {
        return activityParam2;
    }

    public String getActivityStart() {
        return activityStart;
    }

    public String getActivityType() {
        return activityType;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public String getClientId() {
        return clientId;
    }

    public String getCorrelationID() {
        return correlationID;
    }

    public String getInstallationIdentifier() {
        return installationIdentifier;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPlatformVersion() {
        return platformVersion;
    }

    public String getSessionID() {
        return sessionID;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * The boolean getter uses the is prefix. Gson reads fields directly, so accessor names play no
     * part in the JSON.
     */
    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public void setActivityCode(String activityCode) {
        this.activityCode = activityCode;
    }

    public void setActivityDetailsJson(String activityDetailsJson) {
        this.activityDetailsJson = activityDetailsJson;
    }

    public void setActivityEnd(String activityEnd) {
        this.activityEnd = activityEnd;
    }

    public void setActivityParam1(String activityParam1) {
        this.activityParam1 = activityParam1;
    }

    public void setActivityParam2(String activityParam2) {
        this.activityParam2 = activityParam2;
    }

    public void setActivityStart(String activityStart) {
        this.activityStart = activityStart;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setCorrelationID(String correlationID) {
        this.correlationID = correlationID;
    }

    public void setInstallationIdentifier(String installationIdentifier) {
        this.installationIdentifier = installationIdentifier;
    }

    /**
     * Setters do no validation, so null or empty strings are stored, and with Gson's default
     * settings null ones are left out of the output.
     */
    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPlatformVersion(String platformVersion) {
        this.platformVersion = platformVersion;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
