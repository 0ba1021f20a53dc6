/*
 * Holds one user's notification preferences, filled from JSON by Gson through the SerializedName
 * keys on its private fields. There are six kinds of notification: a daily digest plus general,
 * medication, questionnaire, flowsheet and education task reminders. Each kind carries three
 * flags: whether it is supported, whether it can be changed, and whether it is received. The
 * digest also carries a UTC time string. Only the receive flags and the digest time have setters,
 * so the supported and can-change flags come from deserialization or from the boolean constructor.
 */
package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

/**
 * A class defining notification setting for a user
 */

public class NotificationSetting {

    /**
     * Delegates with false, so every flag keeps its initializer of false and the digest time stays
     * an empty string. Gson uses this no-argument constructor, so keys missing from the JSON keep
     * these defaults.
     */
    public NotificationSetting() {
        this(false);
    }

    /**
     * With enableAll true, marks all six kinds as supported and changeable but leaves every
     * receive flag false and the digest time empty. For example, new NotificationSetting(true)
     * reports isDailyDigestSupported() as true and isReceiveDailyDigest() as false.
     */
    public NotificationSetting(boolean enableAll){
        if(!enableAll) { return; }

        // Field initializers run before this constructor body, so these assignments replace their
        // false values.
        _isDailyDigestSupported = true;
        _canChangeDailyDigest = true;

        _isGeneralTaskReminderSupported = true;
        _canChangeGeneralTaskReminder = true;

        _isMedicationTaskReminderSupported = true;
        _canChangeMedicationTaskReminder = true;

        _isQuestionnaireTaskReminderSupported = true;
        _canChangeQuestionnaireTaskReminder = true;

        _isFlowsheetTaskReminderSupported = true;
        _canChangeFlowsheetTaskReminder = true;

        _isEducationTaskReminderSupported = true;
        _canChangeEducationTaskReminder = true;
    }

    //region daily digest

    public boolean isDailyDigestSupported() {
        return _isDailyDigestSupported;
    }

    public boolean canChangeDailyDigest() {
        return _canChangeDailyDigest;
    }

    public boolean isReceiveDailyDigest() {
        return _receiveDailyDigest;
    }

    /**
     * Stores the value unconditionally; neither isDailyDigestSupported nor canChangeDailyDigest is
     * checked, so honouring those flags is left to callers.
     */
    public void setReceiveDailyDigest(boolean receiveDailyDigest) {
        _receiveDailyDigest = receiveDailyDigest;
    }

    /**
     * Returns the stored string as received or set, without parsing; it is empty until
     * deserialization or the setter supplies one.
     */
    public String getDailyDigestTimeUTC() {
        return _dailyDigestTimeUTC;
    }

    /**
     * Accepts any string, including an empty one; no time format is validated here.
     */
    public void setDailyDigestTimeUTC(String timeUTC) {
        _dailyDigestTimeUTC = timeUTC;
    }

    //endregion

    //region general task notifications

    public boolean isGeneralTaskReminderSupported() {
        return _isGeneralTaskReminderSupported;
    }

    public boolean canChangeGeneralTaskReminder() {
        return _canChangeGeneralTaskReminder;
    }

    public boolean isReceiveGeneralTaskReminders() {
        return _receiveGeneralTaskReminders;
    }

    /**
     * As with the digest, each reminder setter in the sections below stores its value without
     * consulting the matching supported or can-change flag.
     */
    public void setReceiveGeneralTaskReminders(boolean receiveGeneralTaskReminders) {
        _receiveGeneralTaskReminders = receiveGeneralTaskReminders;
    }

    //endregion

    //region medication task notifications

    public boolean isMedicationTaskReminderSupported() {
        return _isMedicationTaskReminderSupported;
    }

    public boolean canChangeMedicationTaskReminder() {
        return _canChangeMedicationTaskReminder;
    }

    public boolean isReceiveMedicationTaskReminders() {
        return _receiveMedicationTaskReminders;
    }

    public void setReceiveMedicationTaskReminders(boolean receiveMedicationTaskReminders) {
        _receiveMedicationTaskReminders = receiveMedicationTaskReminders;
    }

    //endregion

    //region questionnaire task notifications

    public boolean isQuestionnaireTaskReminderSupported() {
        return _isQuestionnaireTaskReminderSupported;
    }

    public boolean canChangeQuestionnaireTaskReminder() {
        return _canChangeQuestionnaireTaskReminder;
    }

    public boolean isReceiveQuestionnaireTaskReminders() {
        return _receiveQuestionnaireTaskReminders;
    }

    public void setReceiveQuestionnaireTaskReminders(boolean receiveQuestionnaireTaskReminders) {
        _receiveQuestionnaireTaskReminders = receiveQuestionnaireTaskReminders;
    }

    //endregion

    //region flowsheet task notifications

    public boolean isFlowsheetTaskReminderSupported() {
        return _isFlowsheetTaskReminderSupported;
    }

    public boolean canChangeFlowsheetTaskReminder() {
        return _canChangeFlowsheetTaskReminder;
    }

    public boolean isReceiveFlowsheetTaskReminders() {
        return _receiveFlowsheetTaskReminders;
    }

    public void setReceiveFlowsheetTaskReminders(boolean receiveFlowsheetTaskReminders) {
        _receiveFlowsheetTaskReminders = receiveFlowsheetTaskReminders;
    }

    //endregion

    //region education task notifications

    public boolean isEducationTaskReminderSupported() {
        return _isEducationTaskReminderSupported;
    }

    public boolean canChangeEducationTaskReminder() {
        return _canChangeEducationTaskReminder;
    }

    public boolean isReceiveEducationTaskReminders() {
        return _receiveEducationTaskReminders;
    }

    public void setReceiveEducationTaskReminders(boolean receiveEducationTaskReminders) {
        _receiveEducationTaskReminders = receiveEducationTaskReminders;
    }

    //endregion

    //region fields

    //region daily digest
    @SerializedName("IsDailyDigestSupported")
    private boolean _isDailyDigestSupported = false;

    /**
     * The SerializedName value, not the underscored Java name, is the JSON key, so renaming a
     * field is harmless but changing a key breaks deserialization.
     */
    @SerializedName("CanChangeDailyDigest")
    private boolean _canChangeDailyDigest = false;

    @SerializedName("ReceiveDailyDigest")
    private boolean _receiveDailyDigest = false;

    /**
     * The only non-boolean setting; it starts as an empty string rather than null under both
     * constructors.
     */
    @SerializedName("DailyDigestTimeUTC")
    private String _dailyDigestTimeUTC = "";
    //endregion

    //region general task reminders
    @SerializedName("IsGeneralTaskReminderSupported")
    private boolean _isGeneralTaskReminderSupported = false;

    @SerializedName("CanChangeGeneralTaskReminder")
    private boolean _canChangeGeneralTaskReminder = false;

    @SerializedName("ReceiveGeneralTaskReminders")
    private boolean _receiveGeneralTaskReminders = false;
    //endregion

    //region medication reminders
    @SerializedName("IsMedicationTaskReminderSupported")
    private boolean _isMedicationTaskReminderSupported = false;

    @SerializedName("CanChangeMedicationTaskReminder")
    private boolean _canChangeMedicationTaskReminder = false;

    @SerializedName("ReceiveMedicationTaskReminders")
    private boolean _receiveMedicationTaskReminders = false;
    //endregion

    //region questionnaire task reminders
    @SerializedName("IsQuestionnaireTaskReminderSupported")
    private boolean _isQuestionnaireTaskReminderSupported = false;

    @SerializedName("CanChangeQuestionnaireTaskReminder")
    private boolean _canChangeQuestionnaireTaskReminder = false;

    @SerializedName("ReceiveQuestionnaireTaskReminders")
    private boolean _receiveQuestionnaireTaskReminders = false;
    //endregion

    //region flowsheet task reminders
    @SerializedName("IsFlowsheetTaskReminderSupported")
    private boolean _isFlowsheetTaskReminderSupported = false;

    @SerializedName("CanChangeFlowsheetTaskReminder")
    private boolean _canChangeFlowsheetTaskReminder = false;

    @SerializedName("ReceiveFlowsheetTaskReminders")
    private boolean _receiveFlowsheetTaskReminders = false;
    //endregion

    //region education task reminders
    @SerializedName("IsEducationTaskReminderSupported")
    private boolean _isEducationTaskReminderSupported = false;

    @SerializedName("CanChangeEducationTaskReminder")
    private boolean _canChangeEducationTaskReminder = false;

    /**
     * Like every receive flag, it starts false under both constructors and changes only through
     * its setter or deserialization.
     */
    @SerializedName("ReceiveEducationTaskReminders")
    private boolean _receiveEducationTaskReminders = false;
    //endregion

    //endregion
}
