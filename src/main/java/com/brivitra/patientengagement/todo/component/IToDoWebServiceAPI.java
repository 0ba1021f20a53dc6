package com.brivitra.patientengagement.todo.component;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.todo.models.NotificationSetting;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.brivitra.patientengagement.todo.models.TaskInstanceLogInfo;
import com.brivitra.patientengagement.todo.models.TaskInstanceSaveInfo;
import com.brivitra.patientengagement.todo.models.service.GetNotificationSettingsServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetPatientCreatedTasksServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetPersistentTasksServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetPersonalizedGroupsServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetProgressServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetTimeZoneListServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetToDoChangesServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetToDoServiceResponse;
import com.brivitra.patientengagement.todo.models.service.PutTaskInstancesServiceResponse;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;

import java.util.List;

public interface IToDoWebServiceAPI {
    IWebService<GetTimeZoneListServiceResponse> getTimeZoneList(PatientContext patientContext);

    IWebService<GetNotificationSettingsServiceResponse> getNotificationSettings(PatientContext patientContext);

    /**
     * The channel flags and time zone are separate arguments next to the NotificationSetting, so
     * one call carries all of them together.
     */
    IWebService<SingleWebServiceResponse> putNotificationSettings(PatientContext patientContext, boolean isEmail, boolean isText, String timeZoneId, NotificationSetting notificationSetting);

    IWebService<SingleWebServiceResponse> putPersonalizedTime(PatientContext patientContext, String personalizedTime, String timeZoneId);

    IWebService<SingleWebServiceResponse> putTimeZoneAlertSetting(PatientContext patientContext, boolean alert);

    IWebService<SingleWebServiceResponse> putNotificationTimeZoneSetting(PatientContext patientContext, String timeZoneId);

    IWebService<GetPersonalizedGroupsServiceResponse> getPersonalizedGroups(PatientContext patientContext);

    IWebService<GetProgressServiceResponse> getToDoProgress(PatientContext patientContext, int timeFrame, String date);

    IWebService<GetPersistentTasksServiceResponse> getPersistentTasks(PatientContext patientContext);

    /**
     * Takes a list so several task instances go in one request, and unlike the other writes its
     * reply has its own type, PutTaskInstancesServiceResponse.
     */
    IWebService<PutTaskInstancesServiceResponse> putTaskInstances(PatientContext patientContext, List<TaskInstanceSaveInfo> saveInfo);

    IWebService<GetToDoServiceResponse> getToDos(PatientContext patientContext, List<String> taskIds);

    IWebService<SingleWebServiceResponse> logTaskInstances(PatientContext patientContext, List<TaskInstanceLogInfo> logInfo);

    IWebService<SingleWebServiceResponse> putViewedToDoChange(PatientContext patientContext, String changeId, String changeDat, boolean viewed);

    IWebService<GetToDoChangesServiceResponse> getToDoChanges(PatientContext patientContext, int limit, int offset);

    IWebService<GetPatientCreatedTasksServiceResponse> getPatientCreatedTasks(PatientContext patientContext);

    /**
     * Submitting and discontinuing both take the whole PatientCreatedTask object rather than an
     * id.
     */
    IWebService<SingleWebServiceResponse> submitPatientCreatedTasks(PatientContext patientContext, PatientCreatedTask task);

    IWebService<SingleWebServiceResponse> discontinuePatientCreatedTasks(PatientContext patientContext, PatientCreatedTask task);

    IWebService<SingleWebServiceResponse> putTaskStatus(PatientContext patientContext, String taskId, String taskInstant, int statusCode, int statusReason);
}
