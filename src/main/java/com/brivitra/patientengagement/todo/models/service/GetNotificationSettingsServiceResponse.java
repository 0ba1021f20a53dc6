/*
 * Holds notification preferences as Gson reads them from the JSON keys below. getSetting picks its
 * source from the patient's feature availability: the nested Setting object when task-type
 * notifications are available, otherwise a setting rebuilt from the flat legacy fields.
 */
package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.models.NotificationSetting;
import com.brivitra.patientengagement.todo.utilities.ToDoUtil;
import com.google.gson.annotations.SerializedName;

/**
 * A class that represents the response to the get notification settings service request.
 */
public class GetNotificationSettingsServiceResponse {

    /**
     * Legacy single flag that getLegacySetting copies to all five task-type reminder flags, so
     * false turns off general, education, medication, questionnaire and flowsheet reminders alike.
     */
    @SerializedName("ReceiveTaskReminders")
    private boolean _receiveTaskReminders = false;

    @SerializedName("UseDailyDigest")
    private boolean _useDailyDigest = false;

    @SerializedName("DailyDigestTimeUTC")
    private String _dailyDigestTimeUTC = "";

    @SerializedName("Setting")
    private NotificationSetting _setting = new NotificationSetting();

    /**
     * @return The current {@link NotificationSetting}
     */
    public NotificationSetting getSetting(PatientContext patientContext) {
        if (!ToDoUtil.isTaskTypeNotificationsFeatureAvailable(patientContext)) {
            return getLegacySetting();
        }

        return _setting;
    }

    private NotificationSetting getLegacySetting() {
        // A new object is built on each legacy call, so edits to the returned setting are not kept
        // in this response.
        NotificationSetting setting = new NotificationSetting(true);
        setting.setReceiveDailyDigest(_useDailyDigest);
        setting.setDailyDigestTimeUTC(_dailyDigestTimeUTC);
        setting.setReceiveGeneralTaskReminders(_receiveTaskReminders);
        setting.setReceiveEducationTaskReminders(_receiveTaskReminders);
        setting.setReceiveMedicationTaskReminders(_receiveTaskReminders);
        setting.setReceiveQuestionnaireTaskReminders(_receiveTaskReminders);
        setting.setReceiveFlowsheetTaskReminders(_receiveTaskReminders);
        return setting;
    }
}
