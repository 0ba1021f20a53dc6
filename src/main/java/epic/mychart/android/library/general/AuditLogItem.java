/*
 * Holds one immutable audit entry: the account, the creation time, a log type, an action and a
 * comment tagged with the device. writeLog turns it into a WPLog element, either as a string for
 * AuditLog's hand-built document or through a CustomXmlSerializer in the service namespace. Both
 * forms write the same five child tags in the same order, with the enums written as their numeric
 * codes.
 */
package epic.mychart.android.library.general;

import android.os.Build;

import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.CustomXmlSerializer;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Date;

public class AuditLogItem {

	//region Member variables
	private final String _accountId;
	private final String _timeStamp;
	private final CommandActionType _action;
	private final LogType _logType;
	private final String _comment;
	//endregion

    //region Constructors
    public AuditLogItem(LogType type, CommandActionType action, String comment)
	{
		// Entries default to the non-proxy account.
		this(type,action,comment,false);
	}

    public AuditLogItem(LogType type, CommandActionType action, String comment, boolean isProxy)
	{

		// A proxy entry records Session.getUserWprId, any other entry Session.getWprId.
		if (isProxy)
			_accountId = Session.getUserWprId();
		else
			_accountId = Session.getWprId();
		// The time is captured when the entry is made, not when it is submitted.
		_timeStamp = DateUtil.dateToString(null, new Date(), DateUtil.DateFormatType.SERVER);
		_action = action;
		_logType = type;
		// Prefixes the OS release and device model. For example, release 14, model M1 and comment
		// "opened" give "Android 14 M1 opened"; a null comment becomes the text "null".
		_comment = String.format("Android %s %s %s", Build.VERSION.RELEASE, Build.MODEL, comment);
	}
    //endregion

    public String writeLog()
	{
		// The tags carry no namespace here, unlike the serializer form below.
		String xml = XmlUtil.writeParent("WPLog")
				+ XmlUtil.writeTag("AccountID", _accountId)
				+ XmlUtil.writeTag("TimeStamp", _timeStamp)
				+ XmlUtil.writeTag("Type", String.valueOf(_logType.getValue()))
				+ XmlUtil.writeTag("Action", String.valueOf(_action.getValue()))
				+ XmlUtil.writeTag("Comment", _comment)
				+ XmlUtil.closeParent("WPLog");

		return xml;
	}

	/**
	 * Every element is written in the service namespace, and the tags match the string form one
	 * for one.
	 */
	public void writeLog(CustomXmlSerializer serializer) throws IOException {
		serializer.startTag("WPLog", CustomAsyncTask.Namespace.MyChart_2010_Service);
		serializer.writeTag("AccountID", _accountId, CustomAsyncTask.Namespace.MyChart_2010_Service);
		serializer.writeTag("TimeStamp", _timeStamp, CustomAsyncTask.Namespace.MyChart_2010_Service);
		serializer.writeTag("Type", String.valueOf(_logType.getValue()), CustomAsyncTask.Namespace.MyChart_2010_Service);
		serializer.writeTag("Action", String.valueOf(_action.getValue()), CustomAsyncTask.Namespace.MyChart_2010_Service);
		serializer.writeTag("Comment", _comment, CustomAsyncTask.Namespace.MyChart_2010_Service);
		serializer.endTag("WPLog", CustomAsyncTask.Namespace.MyChart_2010_Service);

	}

	//region Getters/Setters

	public String getAccountId() {
		return _accountId;
	}

	public String getTimeStamp() {
		return _timeStamp;
	}

	public LogType getLogType() {
		return _logType;
	}

	public CommandActionType getAction() {
		return _action;
	}

	public String getComment() {
		return _comment;
	}

	//endregion

	public enum LogType
	{
		/**
		 * The codes are not contiguous: 73 and 100 are skipped, and the last three jump to 145,
		 * 184 and 246. Use getValue, never ordinal(), to get the wire number.
		 */
		DoNotLog(-1),
		Other(0),
		Login(1),
		Medication(2),
		Allergies(3),
		LabResults(4),
		Immunizations(5),
		HealthMaintenance(6),
		HealthSnapshot(7),
		Histories(8),
		EncounterReview(9),
		Demographics(10),
		ProblemList(11),
		AppointmentReview(12),
		AccountInquiry(13),
		Messaging(14),
		ReferralReview(15),
		WalletCard(16),
		Insurance(17),
		AuditTrail(18),
		ChangePassword(19),
		Logout(20),
		PatientNotes(21),
		TermsandConditions(22),
		AccountPayment(23),
		AppointmentSchedule(24),
		AppointmentAutoschedule(25),
		AppointmentCancel(26),
		AppointmentConfirm(27),
		ClassesReview(28),
		ClassesSchedule(29),
		ReferralRequest(30),
		CustomerServiceRequest(31),
		MedicalAdviceRequest(32),
		MedicationRenewalRequest(33),
		HealthMaintenanceSchedule(34),
		AddressChangeRequest(35),
		ContextRelavancy(36),
		ProviderSearch(37),
		ProviderDetails(38),
		DrivingDirections(39),
		RecentPayments(40),
		LabTests(41),
		AccountDetails(42),
		BenefitDetails(43),
		AppointmentDetails(44),
		EncounterDetails(45),
		PHRAllergies(46),
		PHRHealthissues(47),
		PHRImmunizations(48),
		PHRInsurance(49),
		PHRMeds(50),
		PHRProviders(51),
		Claims(52),
		Eligibility(53),
		CCLIST(54),
		CCCSummary(55),
		CRMSummary(56),
		PatPrefs(57),
		ProfileReview(58),
		ProfileChange(59),
		GlucoList(60),
		GlucoMeter(61),
		PatientReport(62),
		Letters(63),
		PrefsUpdate(64),
		PasswordHint(65),
		IPAdmissions(66),
		ProxyAccess(67),
		SwitchContext(68),
		RevokeProxyAccess(69),
		ProxySignup(70),
		AccountSignup(71),
		AccountSignupForProxyUse(72),
        HBAccountDetails(74),
        HospitalAccountDetails(75),
        HospitalStatementDetails(76),
		ResultComponentGraphing(77),
		FlowsheetReportsList(78),
		FlowsheetReportDetail(79),
		CoverageView(80),
		PasswordResetQuesAns(81),
		HistoryQuestionnaire(82),
		PatientEnteredFlowsheet(83),
        PBStatementDetails(84),
        HealthPlanAccessControl(85),
        HealthPlanAddDep(86),
        HealthPlanTermDep(87),
        HealthPlanTermCvg(88),
        HealthPlanOpenEnrollApplication(89),
        HealthPlanRequest(90),
        HealthPlandetail(91),
        HealthPlanSelectPeriod(92),
        HealthPlanSelectApplication(93),
        HealthPlanChgAddr(94),
        HealthPlanChgPCP(95),
        HealthPlanMemDemog(96),
        ViewTicketList(97),
		AppointmentDirCancel(98),
		Questionnaire(99),
		ViewScan(101),
		ProxyEnter(102),
		ProxyExit(103),
		GetPCP(104),
		EVisitPayment(105),
		GrowthChart(106),
		CopayPayment(107),
		PatInitQuestionnaire(108),
		EVisit(109),
        CreditCardManagement(110),
        AlertsRetrievedByRemoteSystem(111),
        LoginFromRemoteSystem(112),
        RemoteCharts(113),
        SwitchToRemoteSite(114),
        DownloadCCD(115),
        CreateExternalLink(116),
        RemoveExternalLink(117),
        SendDocumentToRemoteSystem(118),
        UpdateInsurance(119),
        UpdateAllergies(120),
        UpdateMedications(121),
        UpdateProblems(122),
		StreamingStatusUpdate(145),
		ViewDocument(184),
		DeclineTermsAndConditions(246);

		/**
		 * Only getValue reads this value, to write the Type tag.
		 */
		private int value;

		LogType(int v)
		{
			this.value = v;
		}

		public int getValue()
		{
			return this.value;
		}
	}

	public enum CommandActionType
	{
		/**
		 * Written as the numeric Action tag through getValue.
		 */
		Get(1),
		Put(2);

		private int value;

		CommandActionType(int v)
		{
			this.value = v;
		}

		public int getValue()
		{
			return this.value;
		}
	}
}
