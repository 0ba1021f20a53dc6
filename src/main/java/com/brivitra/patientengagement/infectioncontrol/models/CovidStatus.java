/*
 * Holds a patient's Covid testing, screening and vaccine summary, filled by Gson from the web
 * service response using the @SerializedName keys. Getters return raw fields, convert server date
 * strings to Date on each call, or substitute defaults when a nested object is missing.
 * getWebService builds the request for a given PatientContext, and CovidStatusViewModel runs it.
 * Parcelable support carries only the supporting test results, the more-results flag and the
 * previous screenings, so every other field is null, zero or false after a Parcel round trip.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.infectioncontrol.webservice.GeneratedInfectionControlWebServiceAPI;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CovidStatus implements Parcelable {

    /**
     * Gson fills this from the nested "OrganizationInfo" object. Because the class has an implicit
     * no-argument constructor, the field initializers give empty strings, false and 0 for any key
     * the response leaves out.
     */
    private static class OrganizationInfo implements IOrganizationInfo {
        @SerializedName("OrganizationID")
        private String _organizationID = "";
        @SerializedName("IsExternal")
        private boolean _isExternal = false;
        @SerializedName("OrganizationName")
        private String _organizationName = "";
        @SerializedName("LogoUrl")
        private String _logoUrl = "";
        @SerializedName("LinkStatus")
        private int _linkStatus = 0;

        @Override
        public String getOrganizationID() {
            return _organizationID;
        }

        @Override
        public boolean isExternal() {
            return _isExternal;
        }

        @Override
        public String getOrganizationName() {
            return _organizationName;
        }

        @Override
        public int getLinkStatus() {
            return _linkStatus;
        }

        @Override
        public String getLogoUrl() {
            return _logoUrl;
        }

        @Override
        public Date getLastRefreshDate() {
            return null; // Don't use for Covid
        }

        @Override
        public int getOrganizationLinkType() {
            return 0; // Don't use for Covid
        }
    }

    @SerializedName("PatientDisplayName")
    private String _patientDisplayName;

    public String getPatientDisplayName() {
        return _patientDisplayName;
    }

    @SerializedName("PatientDOB")
    private String _patientDOBServer;

    /**
     * Parses the stored server string on every call rather than caching a Date, so the result
     * depends entirely on DateUtil's handling of that string.
     */
    public Date getPatientDOB() {
        return DateUtil.getDateFromServerDateFormat(_patientDOBServer);
    }

    @SerializedName("TestingStatus")
    private CovidTestingStatus _testingStatus;

    public CovidTestingStatus getTestingStatus() {
        return _testingStatus;
    }

    @SerializedName("SupportingTestResults")
    private List<CovidTestResult> _supportingTestResults;

    public List<CovidTestResult> getSupportingTestResults() {
        return _supportingTestResults;
    }

    @SerializedName("HasMoreResults")
    private boolean _hasMoreResults;

    public boolean hasMoreResults() {
        return _hasMoreResults;
    }

    @SerializedName("ScreeningStatus")
    private CovidQuestionnaireScreenStatus _screeningStatus;

    public CovidQuestionnaireScreenStatus getScreeningStatus() {
        return _screeningStatus;
    }

    @SerializedName("NonScoredScreeningStatus")
    private CovidQuestionnaireScreenStatusNoScore _nonScoredScreeningStatus;

    /**
     * Falls back to ScreenedError when the response omits this object. It also does so after
     * unparceling, because this field is not written to the Parcel.
     */
    public CovidQuestionnaireScreenStatusNoScore getNonScoredScreeningStatus() {
        if (_nonScoredScreeningStatus == null) {
            return CovidQuestionnaireScreenStatusNoScore.ScreenedError;
        }
        return _nonScoredScreeningStatus;
    }

    @SerializedName("ScreeningStatusDescription")
    private String _screeningStatusDescription;

    public String getScreeningStatusDescription() {
        return _screeningStatusDescription;
    }

    @SerializedName("ScreeningAnswerHoursAgo")
    private int _screeningAnswerHoursAgo;

    public int getScreeningAnswerHoursAgo() {
        return _screeningAnswerHoursAgo;
    }

    @SerializedName("ScreeningAnswerDateISO")
    private String _screeningAnswerDateISO;

    @SerializedName("ScreeningEpicHttp")
    private String _screeningEpichttp;

    public String getScreeningEpichttp() {
        return _screeningEpichttp;
    }

    @SerializedName("PreviousScreeningSubmissions")
    private List<CovidPreviousScreening> _previousScreeningSubmissions;

    public List<CovidPreviousScreening> getPreviousScreenings() {
        return _previousScreeningSubmissions;
    }

    @SerializedName("VaccineStatus")
    private CovidVaccineStatus _vaccineStatus;

    public CovidVaccineStatus getVaccineStatus() {
        return _vaccineStatus;
    }

    @SerializedName("VaccineDosesAdministered")
    private int _vaccineDosesAdministered;

    public int getVaccineDosesAdministered() {
        return _vaccineDosesAdministered;
    }

    @SerializedName("VaccineDosesRequired")
    private int _vaccineDosesRequired;

    public int getVaccineDosesRequired() {
        return _vaccineDosesRequired;
    }

    @SerializedName("AdministeredVaccines")
    private List<CovidAdministeredVaccine> _administeredVaccines;

    public List<CovidAdministeredVaccine> getAdministeredVaccines() {
        return _administeredVaccines;
    }

    @SerializedName("ShowVaccineGreenLight")
    private boolean _showVaccineGreenLight;

    public boolean showVaccineGreenLight() {
        return _showVaccineGreenLight;
    }

    @SerializedName("NextVaccineDueDate")
    private String _nextVaccineDueDateServer;

    public Date getNextVaccineDueDate() {
        return DateUtil.getDateFromServerDateFormat(_nextVaccineDueDateServer);
    }

    @SerializedName("ResourceLinks")
    private List<CovidResourceLink> _resourceLinks;

    public List<CovidResourceLink> getResourceLinks() {
        return _resourceLinks;
    }

    @SerializedName("EmergencyPhoneNumber")
    private String _emergencyPhoneNumber;

    public String getEmergencyPhoneNumber() {
        return _emergencyPhoneNumber;
    }

    @SerializedName("OrganizationInfo")
    private OrganizationInfo _organizationInfo;

    /**
     * Returns an empty string rather than null when the response had no OrganizationInfo, and
     * always after unparceling.
     */
    public String getOrganizationName() {
        if (_organizationInfo == null) {
            return "";
        }
        return _organizationInfo.getOrganizationName();
    }

    /**
     * Decided only by the screening link string, not by _screeningStatus or the non-scored status.
     */
    public boolean hasScreening() {
        return !StringUtils.isNullOrWhiteSpace(getScreeningEpichttp());
    }

    /**
     * Checks only that the enum was present, so a status of Hidden or Unknown still yields true.
     */
    public boolean hasVaccineStatus() {
        return (_vaccineStatus != null);
    }

    /**
     * Only Detected or NotDetected results count as history. For example, a list holding one
     * Pending and one Unknown result returns false, and so does a null or empty list.
     */
    public boolean hasHistoricalTestResult() {
        if (_supportingTestResults == null || _supportingTestResults.isEmpty()) {
            return false;
        }

        for (CovidTestResult testResult : _supportingTestResults) {
            if (testResult.getStatus() == CovidTestingStatus.Detected || testResult.getStatus() == CovidTestingStatus.NotDetected) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates a WebService with CovidStatus as its return type.
     * @param context The PatientContext for the patient that will be associated with the CovidStatus.
     * @return The WebService<CovidStatus> to fetch CovidStatus
     */
    public static WebService<CovidStatus> getWebService(PatientContext context) {
        // The raw cast adapts the WebService returned by the generated API to
        // WebService<CovidStatus>. The caller must set listeners and call run(), as
        // CovidStatusViewModel does.
        return (WebService) GeneratedInfectionControlWebServiceAPI.getApi().getCovidStatus(context, "Android");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes a typed list, then an int flag, then a second typed list. The Parcel constructor
        // reads them back in exactly this order, so reordering either side would misalign every
        // value.
        dest.writeTypedList(_supportingTestResults);
        dest.writeInt((_hasMoreResults ? 1 : 0));
        dest.writeTypedList(_previousScreeningSubmissions);
    }

    /**
     * Android requires this static CREATOR to rebuild instances; it delegates to the
     * package-private Parcel constructor.
     */
    public final static Parcelable.Creator<CovidStatus> CREATOR = new Parcelable.Creator<CovidStatus>() {
        @Override
        public CovidStatus createFromParcel(Parcel source) {
            return new CovidStatus(source);
        }

        @Override
        public CovidStatus[] newArray(int size) {
            return new CovidStatus[size];
        }
    };

    /**
     * Each list is read into a fresh ArrayList, so both lists are non-null after reading even
     * though all unparceled fields are left at their defaults.
     */
    CovidStatus(Parcel in) {
        List<CovidTestResult> supportingTestResults = new ArrayList<CovidTestResult>();
        in.readTypedList(supportingTestResults, CovidTestResult.CREATOR);
        _supportingTestResults = supportingTestResults;

        // Only the value 1 maps back to true, matching the 1/0 encoding in writeToParcel.
        _hasMoreResults = (in.readInt() == 1);

        List<CovidPreviousScreening> previousScreeningSubmissions = new ArrayList<CovidPreviousScreening>();
        in.readTypedList(previousScreeningSubmissions, CovidPreviousScreening.CREATOR);
        _previousScreeningSubmissions = previousScreeningSubmissions;
    }
}
