package epic.mychart.android.library.appointments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.AvsPdf;
import epic.mychart.android.library.appointments.Models.PastAppointment;
import epic.mychart.android.library.appointments.Models.Vitals;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.medications.Medication;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.AndroidApi;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.UnitUtil;

import java.util.List;

/**
 * A fragment displaying the notes of an After Visit Summary.
 */
public class AppointmentAvsNotesFragment extends MyChartFragment {
    /**
     * Key for the parcelable appointment in the arguments bundle; newInstance writes it and
     * onCreateView reads it back, so both must use this same constant.
     */
    private static final String EXTRAS_APPOINTMENT_KEY = "epic.mychart.android.library.appointments$appointment";
    // The appointment/encounter to display
    private PastAppointment _appointment;

    private ImageView _extDataIcon;
    private TextView _extDataOrg;
    private TextView _visitType;    // The title
    private TextView _date;         // Date
    private TextView _providerName; // Provider name
    private TextView _deptName;     // Department/location
    private LinearLayout _visitSummary;
    private ScrollView _root;

    /**
     * Callback the host activity must implement; onAttach refuses any context that does not.
     */
    public interface IOnAvsPdfClickedListener {
        /**
         * selectedPdf is the position in the appointment's getAvsPdfs() list, not a PDF
         * identifier.
         */
        void onPdfClicked(int selectedPdf);
    }
    private IOnAvsPdfClickedListener _listener;

    /**
     * The appointment travels in the arguments bundle rather than a field, so it is read back from
     * the arguments each time the view is created.
     */
    public static AppointmentAvsNotesFragment newInstance(final Appointment appointment) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRAS_APPOINTMENT_KEY, appointment);

        AppointmentAvsNotesFragment fragment = new AppointmentAvsNotesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.wp_apt_avs_notes_fragment, container, false);
        _root = (ScrollView) content.findViewById(R.id.wp_PastAppointment_Parent);
        _visitType = (TextView) content.findViewById(R.id.wp_PastAppointment_VisitType);
        _date = (TextView) content.findViewById(R.id.wp_PastAppointment_Date);
        _providerName = (TextView) content.findViewById(R.id.wp_PastAppointment_ProviderName);
        _deptName = (TextView) content.findViewById(R.id.wp_PastAppointment_DepartmentName);
        _visitSummary = (LinearLayout) content.findViewById(R.id.wp_PastAppointment_VisitSummary);
        _extDataIcon = (ImageView) content.findViewById(R.id.wp_PastAppointment_ExtIcon);
        _extDataOrg = (TextView) content.findViewById(R.id.wp_PastAppointment_ExtOrg);
        //Grab extras bundle
        Bundle extras = getArguments();

        //Grab the appointment we're passing in
        if (extras != null && extras.containsKey(EXTRAS_APPOINTMENT_KEY)) {
            // If the key is absent, _appointment stays null and loadDataFromEncounter hides the
            // whole scroll view.
            _appointment = extras.getParcelable(EXTRAS_APPOINTMENT_KEY);
        }

        //Theme
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // Without an organization theme the layout's own background colors are kept.
        if (theme != null) {
            content.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            // The color is set on both the inflated root and the scroll view, so neither shows a
            // different background behind the content.
            _root.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        return content;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        // Runs after onCreateView has bound every view field; the loaders below write into those
        // fields.
        loadDataFromEncounter();
    }

    /**
     * Determines whether the data being displayed is implemented
     *
     * @param appointment The appointment the data is coming from
     * @return True if the data is implemented, false otherwise
     */
    private boolean isDisplayImplemented(PastAppointment appointment) {
        // Any visit with at least one PDF can be shown. Without PDFs, only visits that are not ED
        // visits, surgeries or past admissions are shown; the rest get the "see website" notice.
        return (appointment.getAvsPdfs() != null && appointment.getAvsPdfs().size() > 0) ||
                (!appointment.isEdVisit() && !appointment.isSurgery() && !appointment.isPastAdmission());
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Failing fast here means _listener is set for the whole time the fragment is attached.
        if (context instanceof IOnAvsPdfClickedListener) {
            _listener = (IOnAvsPdfClickedListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement " + IOnAvsPdfClickedListener.class.getName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the activity after detach; PDF clicks rely
        // on it only while attached.
        _listener = null;
    }

    /**
     * Method for loading header and data for showing an After Visit Summary.
     */
    private void loadDataFromEncounter() {
        // Null when the fragment is not attached; in that case nothing is filled in and the root
        // is hidden.
        Context appContext = getContext();

        if (_appointment != null && appContext != null) {
            _root.setVisibility(View.VISIBLE);

            // Title text
            String titleText = "";
            // Admissions take their title from a separate admission title source instead of the
            // visit type name.
            if (_appointment.isPastAdmission()) {
                titleText = _appointment.getVisitTitleInfoForAdmissions().getString(appContext);
            } else {
                titleText = _appointment.getVisitTypeNameStringInfo().getString(appContext);
            }
            GenericUtil.showIfPresent(_visitType, titleText);

            // Provider name
            Provider primaryProvider = _appointment.getPrimaryProvider();
            String providerText = "";
            if (primaryProvider != null) {
                providerText = primaryProvider.getName();
            }
            GenericUtil.showIfPresent(_providerName, providerText);

            // Department
            String departmentText = "";
            // Admissions show the location name. Other visits show the primary provider's
            // department, or an empty string when there is no primary provider.
            if (_appointment.isPastAdmission()) {
                departmentText = _appointment.getLocationName();
            } else if (primaryProvider != null) {
                departmentText = primaryProvider.getDepartmentName();
            }
            GenericUtil.showIfPresent(_deptName, departmentText);

            // Date
            String originalDateTimeText = "";
            if (_appointment.isPastAdmission()) {
                // Admission section
                if (_appointment.getAdmissionDate() != null) {
                    String formattedAdmissionDate = DateUtil.dateToString(appContext, _appointment.getAdmissionDate(), DateUtil.DateFormatType.LONG);
                    originalDateTimeText = originalDateTimeText + appContext.getString(R.string.wp_appointment_admission_date_string, formattedAdmissionDate);
                }

                // Discharge section
                if (_appointment.getDischargeDate() != null) {
                    // The newline is added only when an admission line came first. With both dates
                    // the text is two lines, admission then discharge; with only a discharge date
                    // there is no leading newline.
                    if (!StringUtils.isNullOrWhiteSpace(originalDateTimeText)) {
                        originalDateTimeText += "\n";
                    }

                    String formattedDischargeDate = DateUtil.dateToString(appContext, _appointment.getDischargeDate(), DateUtil.DateFormatType.LONG);
                    originalDateTimeText = originalDateTimeText + appContext.getString(R.string.wp_appointment_discharged_date_string, formattedDischargeDate);
                }
            } else {
                // Show only the date when the appointment has no time, otherwise the date and time
                originalDateTimeText = DateUtil.dateToString(appContext, _appointment.getDate(),
                                _appointment.isTimeNull() ? DateUtil.DateFormatType.LONG : DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME);
            }
            GenericUtil.showIfPresent(_date, originalDateTimeText);
            //Check if this is an external appointment
            if (Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.H2G_ENABLED) && _appointment.getOrganizationInfo().isExternal()) {
                //If this is an external date display the External Data text
                List<OrganizationInfo> externalOrganizations = _appointment.getOrgInfoList();
                // When the list is null, the icon and organization views keep whatever visibility
                // the layout gives them.
                if (externalOrganizations != null) {
                    _extDataIcon.setVisibility(View.VISIBLE);
                    _extDataOrg.setVisibility(View.VISIBLE);

                    StringBuilder builder = new StringBuilder();
                    // Names are joined one per line with no trailing newline; for three
                    // organizations the text holds exactly two newlines.
                    for (int i = 0; i < externalOrganizations.size(); i++) {
                        builder.append(externalOrganizations.get(i).getOrganizationName());
                        if (i != externalOrganizations.size() - 1) {
                            builder.append("\n");
                        }
                    }
                    _extDataOrg.setText(builder.toString());

                    // The logo comes from the appointment's own organization info, not from the
                    // joined list above.
                    CommunityUtil.displayOrganizationLogo(getContext(), _appointment.getOrganizationInfo(), _extDataIcon);
                }
            } else {
                _extDataIcon.setVisibility(View.GONE);
                _extDataOrg.setVisibility(View.GONE);
            }

            IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
            // Only the title and provider name take the header color; date and department keep
            // their layout colors.
            if (theme != null) {
                _visitType.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
                _providerName.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            }

            // Check if the data that needs to be loaded is implemented
            if (!isDisplayImplemented(_appointment)) {
                // The not-supported check runs first. Because any visit with PDFs passes it, the
                // PDF branch below wins over the notes branch whenever PDFs exist.
                displayNonSupportSection(_visitSummary);
            }
            // If implemented, check which view to load based on the visit type
            else if (_appointment.getAvsPdfs() != null && _appointment.getAvsPdfs().size() > 0) {
                showPdfList();
            } else {
                showOtherNotes();
            }
        } else {
            _root.setVisibility(View.GONE);
        }
    }

    /**
     * Method called whenever the visit type is PDF.  If the visit is of PDF type, this
     * displays a list of PDFs and handles click events to launch a PDF viewer.
     */
    private void showPdfList() {
        // Generate view for appointments
        Activity activity = getActivity();
        // Rows need the activity's inflater; with no activity nothing is added.
        if (activity == null) {
            return;
        }

        // One drawable instance is colored once and shared by every PDF row.
        Drawable listItemImageDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.wp_icon_statements);
        UiUtil.colorifyDrawable(getContext(), listItemImageDrawable);

        LayoutInflater inflater = activity.getLayoutInflater();

        List<AvsPdf> pdfs = _appointment.getAvsPdfs();
        for (int i = 0; i < pdfs.size(); i++) {
            final AvsPdf pdf = pdfs.get(i);
            // A per-iteration copy of i is captured so each row reports its own position to the
            // listener.
            final int index = i;
            displaySection(inflater, _visitSummary, null, pdf.toString(), listItemImageDrawable, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only valid while attached; _listener is null after onDetach.
                    _listener.onPdfClicked(index);
                }
            });
        }
    }

    /**
     * Main method in displaying content within the After Visit Summary.  This methods handles displaying and organizing
     * all information and notes in the order that the server specifies.
     */
    private void showOtherNotes() {
        // Get the layout inflater
        Activity activity = getActivity();
        // Without an activity there is no inflater, so no sections are added.
        if (activity == null) {
            return;
        }

        LayoutInflater inflater = activity.getLayoutInflater();

        // Display content based off the reported order.
        for (PastAppointment.SectionType section : _appointment.getAvsOrder()) {
            // Sections appear in the order getAvsOrder() returns; a section type listed twice is
            // rendered twice. Types not handled below are skipped.
            switch (section) {
                case Vitals:
                    displayVitals(inflater, _visitSummary);
                    break;
                case ReasonForVisit:
                    // The count selects the singular or plural header form through the plurals
                    // resource.
                    int count = _appointment.getReasonsForVisit().size();

                    String reasons = getResources().getQuantityString(R.plurals.wp_pastappointment_reasons, count);
                    displaySection(inflater, _visitSummary, reasons, _appointment.getReasonsForVisit());
                    break;

                case Diagnosis:
                    count = _appointment.getDiagnoses().size();

                    String diagnoses = getResources().getQuantityString(R.plurals.wp_pastappointment_diagnosis, count);
                    displaySection(inflater, _visitSummary, diagnoses, _appointment.getDiagnoses());
                    break;

                case PatientInstructions:
                    String patientInstructions = getString(R.string.wp_pastappointment_patientinstructions);
                    displaySection(inflater, _visitSummary, patientInstructions, _appointment.getPatientInstruction());
                    break;

                case FollowUp:
                    String followUpInstructions = getString(R.string.wp_pastappointment_followupinstructions);
                    displaySection(inflater, _visitSummary, followUpInstructions, _appointment.getFollowUpInstructions());
                    break;

                case Medications:
                    // The plural header is built even when the medications section is later
                    // suppressed by the feature check in displayMedications.
                    count = _appointment.getMedications().size();

                    String medications = getResources().getQuantityString(R.plurals.wp_pastappointment_medications, count);
                    displayMedications(inflater, _visitSummary, medications, _appointment.getMedications());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Called to create a section that uses a string list, and show a banner on the top
     *
     * @param inflater Layout Inflater used to create section
     * @param container ViewGroup used
     * @param sName Section name
     * @param sList List of strings to display
     */
    private void displaySection(LayoutInflater inflater, ViewGroup container, String sName, List<?> sList) {
        // Set header of section
        LinearLayout section = sectionSetup(inflater, container, sName, null);

        // Set each string (if the amount of elements in data is 0, it will say none as the data)
        int count = sList.size();
        // An empty list still produces one row, which setSectionString turns into the "no data"
        // text.
        if ( count > 0 ) {
            for (int i = 0; i < count; i++) {
                // A separator goes before every item except the first, so n items get n - 1
                // separators.
                if (i != 0) {
                    section.addView(inflater.inflate(R.layout.wp_thin_separator, container, false));
                }

                String curString = sList.get(i).toString();
                // Blank items add no text row, but the separator for their position has already
                // been added.
                if (!StringUtils.isNullOrWhiteSpace(curString)) {
                    setSectionString(inflater, section, curString);
                }
            }
        } else {
            setSectionString(inflater, section, "");
        }
    }

    /**
     * Called when everything after this is currently not supported.  Notes
     * user that content has to be viewed on web.
     *
     * @param container ViewGroup to use
     */
    private void displayNonSupportSection(ViewGroup container) {
        // Inflater
        Activity activity = getActivity();
        // Nothing is added when the fragment has no activity.
        if (activity == null) {
            return;
        }

        LayoutInflater inflater = activity.getLayoutInflater();

        // Create text view and set as content
        TextView mobileSupportStatement = (TextView) inflater.inflate(R.layout.wp_apt_past_detail_item, container, false);
        mobileSupportStatement.setText(R.string.wp_pastappointment_seewebsite);

        container.addView(mobileSupportStatement);
    }

    /**
     * Used to display a sub-section that contains text
     *
     * @param inflater Layout Inflater used
     * @param container View Group Container
     * @param sName Section Name
     * @param sContentString Content String
     */
    private void displaySection(LayoutInflater inflater, ViewGroup container, String sName, String sContentString) {
        // Passes no icon and no click listener, so the row shows only the header and the text.
        displaySection(inflater, container, sName, sContentString, null, null);
    }

    /**
     * Used to display a sub-section where the section is clickable
     *
     * @param inflater Layout Inflater used
     * @param container View Group Container
     * @param sName Section Name
     * @param sContentString Content String
     * @param listItemImageDrawable The last ImageView for each row
     * @param onClickListener Listener used for onClick listener
     */
    private void displaySection(LayoutInflater inflater, ViewGroup container, String sName, String sContentString,
                                Drawable listItemImageDrawable, View.OnClickListener onClickListener) {

        // Create section and set clickable listener
        LinearLayout section = sectionSetup(inflater, container, sName, listItemImageDrawable);
        // Every row built here goes through this call, including rows with a null listener.
        section.setOnClickListener(onClickListener);

        // Add string and finish
        setSectionString(inflater, section, sContentString);
    }

    /**
     * Used to set the content string of a section.
     *
     * @param inflater Layout Inflater that will be used
     * @param section Layout parent
     * @param sContentString Content String
     */
    private void setSectionString(LayoutInflater inflater, LinearLayout section, String sContentString) {
        // Set string and finish
        TextView content = (TextView) inflater.inflate(R.layout.wp_apt_past_detail_item, section, false);
        // Only a zero-length string counts as empty; a whitespace-only string is shown as is.
        if (sContentString.length() > 0) {
            content.setText(sContentString);
        } else {
            // The "no data" text uses the vital label color so it reads differently from real
            // content.
            content.setText(R.string.wp_pastappointment_nodata);
            content.setTextColor(AndroidApi.getColor(getResources(), R.color.wp_PastAppointments_VitalLabelsTextColor));
        }
        section.addView(content);
    }

    /**
     * Constructs a section view under the container.
     * @param inflater The layout inflater to inflate the content.
     * @param container ViewGroup that layout will be inserted to.
     * @param headerText Header text of the section, or null to hide the header.
     * @param listItemImageDrawable The last ImageView for each row
     * @return The container for the section's items.
     **/
    private LinearLayout sectionSetup(LayoutInflater inflater, ViewGroup container, String headerText, Drawable listItemImageDrawable) {
        // Inflated without attaching so the header and icon can be set first; the section is added
        // to the container only after that.
        View section = inflater.inflate(R.layout.wp_apt_past_appointment_section, container, false);

        // Header setup
        TextView header = (TextView) section.findViewById(R.id.PastAppointment_SectionHeader);
        // A null header hides the header view entirely; the list overload passes null for PDF
        // rows, which carry their text in the row itself.
        if (headerText != null) {
            header.setText(headerText);
        } else {
            header.setVisibility(View.GONE);
        }

        //List image (Right most)
        ImageView listItemImage = (ImageView) section.findViewById(R.id.wp_item_image);
        // With no drawable the image view is removed from the layout rather than left blank.
        if(listItemImageDrawable != null) {
            listItemImage.setImageDrawable(listItemImageDrawable);
        } else {
            listItemImage.setVisibility(View.GONE);
        }
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            header.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }

        container.addView(section);

        // Returns the inner item container, not the section root; items must go there to sit under
        // the header.
        return (LinearLayout) section.findViewById(R.id.wp_appointment_detail_item_container);
    }

    /**
     * Helper method for handling the view for vitals in the After Visit Summary
     *
     * @param inflater The layout inflater to inflate the content.
     * @param container ViewGroup that layout will be inserted to.
     */
    private void displayVitals(LayoutInflater inflater, ViewGroup container) {
        // getVitals() is dereferenced right away, so this section needs a non-null Vitals object.
        final Vitals vitals = _appointment.getVitals();

        // Setup vitals view
        View vitalsView = inflater.inflate(R.layout.wp_apt_pastappointment_vitals, container);
        TextView header = (TextView) vitalsView.findViewById(R.id.wp_appointment_past_vitals_header); // header text
        // The header's plural form follows the number of vitals recorded.
        header.setText(getResources().getQuantityString(R.plurals.wp_pastappointment_vitals, vitals.numOfVitals()));

        // The below section relates to which to display, vitals info or no info if its absent from the list.
        TextView noData = (TextView) vitalsView.findViewById(R.id.PastAppointment_VitalsNoData);    // No data text
        View vitalData = vitalsView.findViewById(R.id.PastAppointment_Vitals);                      // Vitals data
        TextView bpText = (TextView) vitalsView.findViewById(R.id.PastAppointment_BPText);          // Blood pressure
        TextView pulseText = (TextView) vitalsView.findViewById(R.id.PastAppointment_PulseText);    // Pulse
        TextView tempText = (TextView) vitalsView.findViewById(R.id.PastAppointment_TempText);      // Temperature
        TextView respText = (TextView) vitalsView.findViewById(R.id.PastAppointment_RespirationText);   // Respiration
        TextView heightText = (TextView) vitalsView.findViewById(R.id.PastAppointment_HeightText);  // Height
        TextView weightText = (TextView) vitalsView.findViewById(R.id.PastAppointment_WeightText);  // Weight

        // Either the table or the "no data" text is shown, never both.
        if (vitals.hasData()) { // If vitals has data
            noData.setVisibility(View.GONE);
            vitalData.setVisibility(View.VISIBLE);

            // Set text
            bpText.setText(getVitalReading(vitals.getBloodPressure()));
            pulseText.setText(getVitalReading(vitals.getPulse()));
            // The temperature is converted from Fahrenheit to the local unit before the blank
            // check in getVitalReading.
            tempText.setText(getVitalReading(UnitUtil.fahrenheitToLocalizedTemp(vitals.getTemperature())));
            respText.setText(getVitalReading(vitals.getRespiration()));
            heightText.setText(getVitalReading(vitals.getHeight()));
            weightText.setText(getVitalReading(vitals.getWeight()));
        } else {    // Does not have data, hide table and instead a text that says no data
            vitalData.setVisibility(View.GONE);
            // The "no data" view keeps its layout visibility; only its color changes here.
            noData.setTextColor(AndroidApi.getColor(getResources(), R.color.wp_PastAppointments_VitalLabelsTextColor));
        }
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            // Theming applies whether or not there is data, including to the hidden table.
            vitalData.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            header.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }

    /**
     * Used to get the content of a specific vital item.
     *
     * @param origVital Vitals to get
     * @return Vitals, unless it is not present, then the no-reading text
     */
    private String getVitalReading(String origVital) {
        // Return the no-reading text if no reading is present
        return StringUtils.isNullOrWhiteSpace(origVital) ? getContext().getString(R.string.wp_pastappointment_vital_noreading) : origVital;
    }

    /**
     * Helper method for displaying the medications section in After Visit Summary
     *
     * @param inflater The layout inflater to inflate the content.
     * @param container ViewGroup that layout will be inserted to.
     * @param medHeader String reference to the appropriate string for the header.
     * @param medications Full list of medications.
     */
    private void displayMedications(LayoutInflater inflater, ViewGroup container, String medHeader, List<Medication> medications)
    {
        // When the medications review feature is off for the current patient, no medications
        // section is added at all, not even a header.
        if(!Session.isFeatureEnabled("MEDSREVIEW", Session.getPatientIndex()))
        {
            return;
        }

        // Set up container
        if (!medListHasDuplicates(medications)) {
            displaySection(inflater, container, medHeader, medications);
        } else {
            View section = inflater.inflate(R.layout.wp_apt_past_medications, container, false);

            // Header setup
            TextView header = (TextView) section.findViewById(R.id.PastAppointment_MedicationsHeader);
            header.setText(medHeader);
            // The section is added before its rows are filled; the rows are added to
            // sectionContainer inside it.
            container.addView(section);

            // Label informing the user that some medications might be duplicated
            TextView warningLabel = (TextView) section.findViewById(R.id.wp_pastappointment_warningsholder);
            warningLabel.setText(R.string.wp_pastappointment_duplicatemedswarning);

            // Gather all medications container
            LinearLayout sectionContainer = (LinearLayout) section.findViewById(R.id.wp_appointment_meds_item_container);

            // Set each string
            int count = medications.size();
            for (int i = 0; i < count; i++) {
                if (i != 0) {
                    // The separator is inflated against container but added to sectionContainer;
                    // it is not attached, so only its layout params come from container.
                    sectionContainer.addView(inflater.inflate(R.layout.wp_thin_separator, container, false));
                }

                // Get the medication
                Medication curMedication = medications.get(i);
                String curString = curMedication.toString();

                // Figure out way to display the medication based on whether it is a possible duplicate.
                if (curMedication.isPossibleDuplicate() && curString.length() > 0) {
                    View warning = inflater.inflate(R.layout.wp_apt_past_detail_item_warning, sectionContainer, false);
                    TextView warningText = (TextView) warning.findViewById(R.id.wp_PastAppointment_Section_Item_Warning_Text);
                    warningText.setText(curString);
                    sectionContainer.addView(warning);
                } else {
                    setSectionString(inflater, sectionContainer, curString);
                }
            }

            // Set theme color
            IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
            if (theme != null) {
                header.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            }
        }
    }

    /**
     * Helper method to determine whether it is necessary to add warnings if there is a possibility of duplicate meds.
     *
     * @param medications The full list of medications prescribed
     * @return True if there a medication is possible duplicate, false otherwise.
     */
    private boolean medListHasDuplicates(List<Medication> medications) {
        // Stops at the first flagged medication; an empty list returns false and uses the plain
        // layout.
        for (Medication medication : medications) {
            if (medication.isPossibleDuplicate()) {
                return true;
            }
        }
        return false;
    }
}
