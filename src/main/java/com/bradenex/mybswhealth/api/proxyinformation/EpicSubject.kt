package com.bradenex.mybswhealth.api.proxyinformation

import com.bradenex.mybswhealth.api.evisit.EVisitInfo
import com.bradenex.mybswhealth.api.evisit.IdAndIdType
import com.bradenex.mybswhealth.api.evisit.SameDayVideoInfo
import com.google.gson.annotations.SerializedName

/**
 * <h2>What is it?</h2>
 *
 * This is the <b>Subject</b> model that is used with the <b>MyBSWHealth</b> API.
 * This contains information about a given subject for this being access list item.
 *
 * <h2>What is included?</h2>
 *
 * - **comments** Comments associated with this subject
 *
 *      - **Values**: **String?**
 *
 * - **deploymentDescriptor** The deployment descriptor
 *
 *      - **Values**: **String?**
 *
 * - **disabledReason** The reason of why this subject is disabled
 *
 *      - **Values**: **String?**
 *
 * - **myChartStatus** The status of the MyChart account
 *
 *      - **Values**: **String?**
 *
 * - **patientName** The name of the patient
 *
 *      - **Values**: **String?**
 *
 * - **relation** The relationship of this subject
 *
 *      - **Values**: **String?**
 *
 * - **relationshipID** The ID of the relationship
 *
 *      - **Values**: **String?**
 *
 * - **toDate** The expiration date of this subject
 *
 *      - **Values**: **String?**
 *
 * - **patientIds** The patient IDs that are associated with this subject
 *
 *      - **Values**: **List<IdAndIdType>?**
 *
 * - **evisitInfo** The eVisit information
 *
 *      - **Values**: **EVisitInfo?**
 *
 * - **sameDayVideoInfo** The Same Day Video Care information
 *
 *      - **Values**: **SameDayVideoInfo?**
 *
 * - **isSameDayCareEligible** Is this subject eligible for Same Day Video Care?
 *
 *      - **Values**: **Boolean**
 *
 * - **zipGroup** Information about the zip code group
 *
 *      - **Values**: **String?**
 *
 * - **ageYears** The age of this subject in years
 *
 *      - **Values**: **Int**
 *
 * - **isMinor** Is this subject a minor?
 *
 *      - **Values**: **Boolean**
 *
 * - **wprId** Get the value of the WPR ID, look for the idType of 'WPRINTERNAL'
 *
 *      - **Values**: **String?**
 *
 * - **externalId** Get the value of the external ID, look for the idType of 'EXTERNAL'
 *
 *      - **Values**: **String?**
 */
public class EpicSubject {
    /**
     * Gson fills these private fields by reflection, using the JSON key in each annotation. A key
     * absent from the response leaves the initializer value shown here.
     */
    @SerializedName("Comments")
    private var comments: String? = null

    @SerializedName("DeploymentDescriptor")
    private var deploymentDescriptor: String? = null

    @SerializedName("DisabledReason")
    private var disabledReason: String? = null

    @SerializedName("MyChartStatus")
    private var myChartStatus: String? = null

    @SerializedName("PatientName")
    private var patientName: String? = null

    @SerializedName("Relation")
    private var relation: String? = null

    @SerializedName("RelationshipID")
    private var relationshipID: String? = null

    @SerializedName("ToDate")
    private var toDate: String? = null

    @SerializedName("PatientIds")
    private var patientIds: List<IdAndIdType>? = null

    @SerializedName("EvisitInfo")
    private var evisitInfo: EVisitInfo? = null

    @SerializedName("SameDayVideoInfo")
    private var sameDayVideoInfo: SameDayVideoInfo? = null

    /**
     * Primitive fields default to false or 0, so a missing key cannot be told apart from an
     * explicit false or 0 in the response.
     */
    @SerializedName("IsSameDayCareEligible")
    private var isSameDayCareEligible: Boolean = false

    @SerializedName("ZipGroup")
    private var zipGroup: String? = null

    @SerializedName("AgeYears")
    private var ageYears: Int = 0

    @SerializedName("IsMinor")
    private var isMinor: Boolean = false

    /**
     * Outside the class, only these three fields and the two ID lookups below can be read. The
     * rest are used only by equals, hashCode and toString.
     */
    fun getPatientName() = patientName

    fun getRelationshipID() = relationshipID

    fun getSameDayVideoInfo() = sameDayVideoInfo
    /**
     * Takes the first entry whose idType is exactly "WPRINTERNAL", case-sensitive. Returns null
     * when patientIds is null, empty or has no such entry.
     */
    public val wprId: String?
        get() = patientIds?.firstOrNull { it.idType == "WPRINTERNAL" }?.id

    /**
     * Same lookup for "EXTERNAL". Any later entries with that idType are ignored.
     */
    public val externalId: String?
        get() = patientIds?.firstOrNull { it.idType == "EXTERNAL" }?.id

    /**
     * Compares all fifteen fields. A field added to the class must also be added here, in hashCode
     * and in toString, or equal objects could hash differently.
     */
    public override fun equals(other: Any?): Boolean = when (other) {
        is EpicSubject ->
            if (this === other) {
                true
            } else {
                comments == other.comments &&
                        deploymentDescriptor == other.deploymentDescriptor &&
                        disabledReason == other.disabledReason &&
                        myChartStatus == other.myChartStatus &&
                        patientName == other.patientName &&
                        relation == other.relation &&
                        relationshipID == other.relationshipID &&
                        toDate == other.toDate &&
                        patientIds == other.patientIds &&
                        evisitInfo == other.evisitInfo &&
                        sameDayVideoInfo == other.sameDayVideoInfo &&
                        isSameDayCareEligible == other.isSameDayCareEligible &&
                        zipGroup == other.zipGroup &&
                        ageYears == other.ageYears &&
                        isMinor == other.isMinor
            }
        else -> false
    }

    /**
     * Folds the same fields as equals, in declaration order, with a multiplier of 31. Null counts
     * as 0, booleans as 1 or 0, and Int overflow simply wraps.
     */
    public override fun hashCode(): Int {
        var result = comments?.hashCode() ?: 0
        result = 31 * result + (deploymentDescriptor?.hashCode() ?: 0)
        result = 31 * result + (disabledReason?.hashCode() ?: 0)
        result = 31 * result + (myChartStatus?.hashCode() ?: 0)
        result = 31 * result + (patientName?.hashCode() ?: 0)
        result = 31 * result + (relation?.hashCode() ?: 0)
        result = 31 * result + (relationshipID?.hashCode() ?: 0)
        result = 31 * result + (toDate?.hashCode() ?: 0)
        result = 31 * result + (patientIds?.hashCode() ?: 0)
        result = 31 * result + (evisitInfo?.hashCode() ?: 0)
        result = 31 * result + (sameDayVideoInfo?.hashCode() ?: 0)
        result = 31 * result + (if (isSameDayCareEligible) 1 else 0)
        result = 31 * result + (zipGroup?.hashCode() ?: 0)
        result = 31 * result + ageYears.hashCode()
        result = 31 * result + (if (isMinor) 1 else 0)
        return result
    }

    /**
     * Lists every field in the same order as equals and hashCode.
     */
    override fun toString(): String {
        return "EpicSubject(comments=$comments, deploymentDescriptor=$deploymentDescriptor, disabledReason=$disabledReason, myChartStatus=$myChartStatus, patientName=$patientName, relation=$relation, relationshipID=$relationshipID, toDate=$toDate, patientIds=$patientIds, evisitInfo=$evisitInfo, sameDayVideoInfo=$sameDayVideoInfo, isSameDayCareEligible=$isSameDayCareEligible, zipGroup=$zipGroup, ageYears=$ageYears, isMinor=$isMinor)"
    }
}
