/*
 * Shows the details of one medication passed in the launching intent. onCreateInitialize reads the
 * medication and the refill flags and fills in a default non-external organization.
 * setupBasicLayout then finds the views and calls showMed, which fills in the name, description,
 * prescription number, external-source label, refill area, pharmacy card, prescriber footer and
 * warning cards, in that order. The medication and flags are fields set once in onCreateInitialize
 * and read by every later step, so that method must run before setupBasicLayout. Tapping refill
 * opens the refill list for this medication, and the pharmacy rows start a call or directions.
 */
package epic.mychart.android.library.medications;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.general.AuditLogItem;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.AndroidApi;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.UiUtil;

import java.util.Date;

/**
 * A detail screen for showing a single medication.
 */
public class MedicationBodyActivity extends TitledMyChartActivity {

    /**
     * Shown together with _medicationReceivedFrom only when the medication's organization is
     * external; both are hidden otherwise.
     */
    private ImageView _externalDataIcon;

    /**
     * Read from the MEDICATION extra; once onCreateInitialize has run, its organization is never
     * null, so later code calls isExternal() on it without a check.
     */
    private Medication _medication = null;

    private View _pharmacyView = null;
    private LinearLayout _warningContainer = null;

    private TextView _refillTextView = null;
    /**
     * True only when the session allows refills and the MEDSREFILL feature is on. It is forced
     * back to false for external organizations when _h2gEnabled is set.
     */
    private boolean _allowRxRefill = false;
    private TextView _prescribedDateText = null;
    /**
     * Pixel size for the top drawables on the refill, call and directions labels.
     */
    private int _iconSize = 0;
    private TextView _medicationReceivedFrom;
    private ProviderImageView _providerImageView;

    /**
     * Intent extra key for the Parcelable Medication. The intent must carry extras with this key,
     * because onCreateInitialize uses both without null checks.
     */
    public final static String MEDICATION = "Medication";
    public final static String ORGANIZATION = "Organization";
    private boolean _isAdmittedForMedRefill = false;
    private boolean _h2gEnabled = false;

    /**
     * Key of the boolean extra marking the patient as admitted for refill purposes; a missing
     * extra reads as false.
     */
    public final static String IS_ADMITTED = ".medications.MedicationBodyActivity#isAdmittedForMedRefill";

    @Override
    public void onCreateInitialize(Bundle savedState) {
        super.onCreateInitialize(savedState);

        // Precondition: getExtras() must be non-null and hold a Medication, or the dereferences
        // below throw.
        _medication = getIntent().getExtras().getParcelable(MEDICATION);
        _allowRxRefill = Session.allowRxRefill() && Session.isFeatureEnabled("MEDSREFILL");
        _isAdmittedForMedRefill = getIntent().getExtras().getBoolean(IS_ADMITTED);
        _h2gEnabled = Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.H2G_ENABLED);

        // A default organization marked not external is filled in so that later calls such as
        // getOrganization().isExternal() in onCreateInitialize and setupRefillLayout never see
        // null.
        if (_medication.getOrganization() == null) {
            OrganizationInfo organizationInfo = new OrganizationInfo();
            organizationInfo.setIsExternal("false");
            _medication.setOrganization(organizationInfo);
        }

        // Medications from external organizations cannot be refilled from this screen when
        // _h2gEnabled is set; this also hides the refill button later.
        if (_h2gEnabled && _medication.getOrganization().isExternal()) {
            _allowRxRefill = false;
        }

        GenericUtil.audit(new AuditLogItem(AuditLogItem.LogType.Medication, AuditLogItem.CommandActionType.Get, "medication details"));
        // getDimension returns a float in pixels, and the cast truncates it, for example 23.6
        // becomes 23.
        _iconSize = (int) getResources().getDimension(R.dimen.wp_textview_icon_size);
    }

    @Override
    protected int layoutID() {
        return R.layout.wp_med_medication_body;
    }

    @Override
    protected void packInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected void unpackInstanceState(Bundle loadedInstanceState) {

    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object loadedState) {
        return false;
    }

    @Override
    protected void setupBasicLayout() {
        setTitle(BaseFeatureType.MEDICATIONS_LIST.getName(this));

        _warningContainer = (LinearLayout)findViewById(R.id.wp_medicationbody_warningsholder);
        _prescribedDateText = (TextView)findViewById(R.id.wp_medicationbody_prescribeddate);
        _providerImageView = (ProviderImageView)findViewById(R.id.wp_medicationbody_prescriberimage);
        _refillTextView = (TextView) findViewById(R.id.wp_medicationbody_refills);
        _pharmacyView = findViewById(R.id.wp_medicationbody_pharmacylayout);
        _medicationReceivedFrom = (TextView) findViewById(R.id.wp_medication_received_from);
        _externalDataIcon = (ImageView) findViewById(R.id.wp_external_data_icon);

        // With no theme for the current organization, the layout's own background colour is kept.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            View rootView = findViewById(R.id.wp_medicationbody_container);
            rootView.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // Must run after the findViewById calls above, because showMed and its helpers write into
        // those fields.
        showMed(_medication);
    }

    @Override
    public void doLoad() {

    }

    @Override
    protected void displayData() {

    }

    @Override
    protected boolean isDataReady() {
        return false;

    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    private void showMed(Medication med) {
        TextView nameText = (TextView)findViewById(R.id.wp_medicationbody_productname);
        nameText.setText(MedicationDisplayManager.getDisplayName(med, this));

        String commName = MedicationDisplayManager.getMedicationDescription(med, this);
        TextView commNameText = (TextView)findViewById(R.id.wp_medicationbody_commonname);
        // A null or blank description removes the row with GONE rather than leaving an empty gap.
        if (!StringUtils.isNullOrWhiteSpace(commName)) {
            commNameText.setText(commName);
        } else {
            commNameText.setVisibility(View.GONE);
        }

        // The raw prescription number is passed to showIfPresent alongside the label built from
        // the string resource with that number filled in.
        GenericUtil.showIfPresent((TextView)findViewById(R.id.wp_medicationbody_prescriptionnumber),
                med.getPrescriptionNumber(), getString(R.string.wp_medicationbody_rxlabel, med.getPrescriptionNumber()));

        // _medication and med are the same object here, since showMed is only called with
        // _medication.
        setupExternalDataIcon(_medication.getOrganization());
        setupRefillLayout(med);
        handlePharmacyInfo(med);

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            nameText.setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }

        // Runs last because it can hide the pharmacy card that handlePharmacyInfo just filled, and
        // it sets the prescriber footer and the warning cards.
        handleRemainingLayouts(med);
    }

    private void setupExternalDataIcon(OrganizationInfo organizationInfo) {
        // Guard only; in this class the organization is always filled in by onCreateInitialize.
        if (organizationInfo == null) {
            return;
        }

        if (organizationInfo.isExternal()) {
            _medicationReceivedFrom.setText(organizationInfo.getOrganizationName());
            _medicationReceivedFrom.setVisibility(View.VISIBLE);
            _externalDataIcon.setVisibility(View.VISIBLE);
        } else {
            _medicationReceivedFrom.setVisibility(View.GONE);
            _externalDataIcon.setVisibility(View.GONE);
        }
    }

    /**
     * With an ordering date the footer reads as approved on that long-format date by the provider;
     * without one it names only the provider. The provider image is then shown or hidden.
     */
    private void setupApprovedByFooter(Date orderingDate) {
        if (orderingDate != null) {
            _prescribedDateText.setText(getString(R.string.wp_medicationbody_approved_on_date,
                    DateUtil.dateToString(this,
                            orderingDate, DateUtil.DateFormatType.LONG),
                    _medication.getProvider()));
        }else {
            _prescribedDateText.setText(getString(R.string.wp_medicationbody_approved_by, _medication.getProvider()));
        }
        handleProviderInfo(_providerImageView);
    }

    /**
     * Pops the tapped view for feedback, then opens the refill list for this medication.
     */
    public void onRefillButtonClick(View v) {
        UiUtil.viewPop(v);
        handleRefill();
    }

    /**
     * Fills the refill area. isRefillable is true only when refills are allowed and there is no
     * refill text. The status call reports whether it wrote a status into _refillTextView. With
     * both status and refill text, the text goes into the subtext line. With only refill text, it
     * replaces the main text. With neither, the whole container is hidden. Example: refills
     * allowed, blank refill text and a status written gives isRefillable true, the container
     * shown, and an enabled button if the medication can refill and nobody is admitted.
     */
    private void setupRefillLayout(Medication med) {
        View refillTextContainer = findViewById(R.id.wp_medicationbody_refilltextcontainer);
        TextView refillTextViewSubtext = (TextView)findViewById(R.id.wp_medicationbody_refills_subtext);

        boolean wasDisplayed = false;

        String refillString = MedicationDisplayManager.getMedicationRefillText(med, this);
        boolean hasRefillText = !StringUtils.isNullOrWhiteSpace(refillString);
        boolean isRefillable = (_allowRxRefill && !hasRefillText);

        boolean hasStatus = MedicationDisplayManager.setMedicationRefillStatusText(_refillTextView, med, isRefillable, this, _isAdmittedForMedRefill);

        if (hasStatus) {
            wasDisplayed = true;
        }

        if (hasRefillText) {
            if (hasStatus) {
                refillTextViewSubtext.setVisibility(View.VISIBLE);
                refillTextViewSubtext.setText(refillString);
            } else {
                _refillTextView.setText(refillString);
                // Refill text turns the notification colour when no refills remain, or when the
                // medication is expired and has an expiration date. Otherwise it uses the normal
                // refill colour.
                if (MedicationDisplayManager.hasNoRefillRemaining(med) ||
                                (med.isExpired() && med.getExpirationDate() != null)) {
                    _refillTextView.setTextColor(AndroidApi.getColor(this, R.color.wp_notification));
                } else {
                    _refillTextView.setTextColor(AndroidApi.getColor(this, R.color.wp_refilltextcolor));
                }
            }

            wasDisplayed = true;
        }

        if (wasDisplayed) {
            View buttonFrame = findViewById(R.id.wp_medicationbody_refillsframe);
            TextView refillButtonText = (TextView)findViewById(R.id.wp_medicationbody_refillbutton_text);
            IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
            if (theme != null) {
                refillButtonText.setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
            }

            // The button frame is hidden entirely when refills are off or the organization is
            // external, even though the refill text stays visible.
            if ((!_allowRxRefill) || _medication.getOrganization().isExternal()) {
                buttonFrame.setVisibility(View.GONE);
            } else {
                PatientAccess currentPatient = Session.getCurrentPatient();
                // The button stays visible but is disabled when the current patient is admitted,
                // the admitted extra was set, or the medication reports it cannot refill.
                if ((currentPatient != null &&
                        currentPatient.isAdmitted()) || _isAdmittedForMedRefill || (!med.canRefill())) {
                    refillButtonText.setText(CustomStrings.get(this, CustomStrings.StringType.RxRefillButtonTextDisabled));
                    UiUtil.setTextDrawableTop(this, refillButtonText, R.drawable.wp_icon_refresh_alt, _iconSize, AndroidApi.getColor(this, R.color.wp_DisabledButtonColor));
                    buttonFrame.setEnabled(false);
                    refillButtonText.setEnabled(false);
                } else {
                    refillButtonText.setText(CustomStrings.get(this, CustomStrings.StringType.RxRefillButtonTextEnabled));
                    // Without a theme, the enabled state sets no top drawable here, so any
                    // drawable set earlier or in the layout stays.
                    if (theme != null) {
                        int drawableColor = theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR);
                        UiUtil.setTextDrawableTop(this, refillButtonText, R.drawable.wp_icon_refresh_alt, _iconSize, drawableColor);
                    }
                    buttonFrame.setEnabled(true);
                    refillButtonText.setEnabled(true);
                }
            }
        } else {
            refillTextContainer.setVisibility(View.GONE);
        }
    }

    private void handleRefill() {
        Intent intent = new Intent(this, MedRefillListActivity.class);
        // The refill list receives this medication under the "SelectMedication" extra key.
        intent.putExtra("SelectMedication", _medication);
        startActivity(intent);
    }

    private void handleProviderInfo(ProviderImageView providerImageView) {
        // The image view is shown only when canLoadProviderImage allows it for this medication,
        // and it is hidden otherwise.
        if (ProviderImageView.canLoadProviderImage(_medication)) {
            providerImageView.setVisibility(View.VISIBLE);
            providerImageView.setProviderImage(_medication, _medication.getProvider());
        } else {
            providerImageView.setVisibility(View.GONE);
        }
    }

    private void handlePharmacyInfo(Medication med) {
        final Pharmacy pharm = med.getPharmacy();

        if (pharm != null) {
            GenericUtil.showIfPresent((TextView)findViewById(R.id.wp_medicationbody_pharmacyname), pharm.getName());

            TextView phoneText = (TextView)findViewById(R.id.wp_medicationbody_pharmacyphone);
            View callButton = findViewById(R.id.wp_medicationbody_pharmacycallbutton);
            TextView callTextView = (TextView)callButton.findViewById(R.id.wp_medicationbody_pharmacycalltext);
            // Held in a final local so the click listeners below can use it.
            final String pharmacyPhoneNumber = pharm.getPhone();
            if (!StringUtils.isNullOrWhiteSpace(pharmacyPhoneNumber)) {
                IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
                if (theme != null) {
                    int drawableColor = theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR);
                    UiUtil.setTextDrawableTop(this, callTextView, R.drawable.wp_icon_call, _iconSize, drawableColor);
                }

                phoneText.setText(pharmacyPhoneNumber);
                phoneText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UiUtil.viewPop(v);
                        GenericUtil.makeCall(MedicationBodyActivity.this, pharmacyPhoneNumber);
                    }
                });
                callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UiUtil.viewPop(v);
                        GenericUtil.makeCall(MedicationBodyActivity.this, pharmacyPhoneNumber);
                    }
                });
            } else {
                phoneText.setVisibility(View.GONE);
                callButton.setVisibility(View.GONE);
            }

            TextView directionText = (TextView)findViewById(R.id.wp_medicationBody_pharmacydirection);
            View directionButton = findViewById(R.id.wp_medicationbody_pharmacydirectionbutton);
            TextView directionTextView = (TextView)directionButton.findViewById(R.id.wp_medicationbody_pharmacydirectiontext);
            final String pharmacyAddress = pharm.getAddress();
            if (!StringUtils.isNullOrWhiteSpace(pharmacyAddress)) {
                IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
                if (theme != null) {
                    int drawableColor = theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR);
                    UiUtil.setTextDrawableTop(this, directionTextView, R.drawable.wp_icon_directions, _iconSize, drawableColor);
                }

                directionText.setText(StringUtil.fixNewLines(pharmacyAddress));
                directionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UiUtil.viewPop(v);
                        // The listener reads pharm.getAddress() again at click time instead of
                        // using the captured pharmacyAddress string.
                        GenericUtil.getDirectionsToAddress(MedicationBodyActivity.this, pharm.getAddress(), "for pharmacy", v);
                    }
                });
                directionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UiUtil.viewPop(v);
                        GenericUtil.getDirectionsToAddress(MedicationBodyActivity.this, pharm.getAddress(), "for pharmacy", v);
                    }
                });
            } else {
                directionText.setVisibility(View.GONE);
                directionButton.setVisibility(View.GONE);
            }

            // Hides the whole pharmacy card when the name is blank and both the phone and address
            // rows were hidden above. It relies on those visibilities having been set first.
            boolean noPharmInfo = StringUtils.isNullOrWhiteSpace(pharm.getName()) && directionText.getVisibility() == View.GONE && phoneText.getVisibility() == View.GONE;
            if (noPharmInfo) {
                _pharmacyView.setVisibility(View.GONE);
            }
        } else {
            // No pharmacy object means no pharmacy card at all.
            _pharmacyView.setVisibility(View.GONE);
        }
    }

    private void handleRemainingLayouts(Medication med) {
        LayoutInflater i = getLayoutInflater();

        View int_instructionsCard = findViewById(R.id.wp_medicationbody_instructionscard);
        View helpView = findViewById(R.id.wp_medicationbody_priorauthhelp);

        // A pending update hides the pharmacy, instructions and prescriber cards and shows a
        // warning whose help text opens a dialog. The prescriber footer is not filled in this
        // branch.
        if (med.hasPendingUpdate()) {
            _pharmacyView.setVisibility(View.GONE);
            int_instructionsCard.setVisibility(View.GONE);
            View prescriberCardView = findViewById(R.id.wp_medicationbody_prescribercard);
            prescriberCardView.setVisibility(View.GONE);
            View warningCard = getWarningCard(i, getString(R.string.wp_medicationbody_pendUpdateWarning), getString(R.string.wp_medicationbody_pendUpdateHelp));
            _warningContainer.addView(warningCard);
        } else {
            boolean ignoreFutureStartDate = med.ignoreFutureStartDate();
            // A start date later than the current time warns about the future start and hides the
            // pharmacy card, unless the medication says to ignore it. This warning has no help
            // text, so its card is not tappable.
            if (!ignoreFutureStartDate && med.getStartDate() != null && med.getStartDate().after(new Date())) {
                _pharmacyView.setVisibility(View.GONE);
                View warningCard = getWarningCard(i, getString(R.string.wp_medicationbody_futureStartDateWarning,
                        DateUtil.dateToString(this, med.getStartDate(),
                                DateUtil.DateFormatType.LONG)),
                        null);
                _warningContainer.addView(warningCard);
            }
            TextView instructions = (TextView)findViewById(R.id.wp_medicationbody_instructions);
            GenericUtil.showIfPresent(int_instructionsCard, instructions, MedicationDisplayManager.getMedInstructions(med, this));

            // The prior-authorization help view is only ever made visible here, never hidden, so
            // its layout default applies otherwise.
            if (med.isWaitingForInsuranceAuthorization()) {
                helpView.setVisibility(View.VISIBLE);
            }

            // dateToUse is simply the ordering date, null when there is none, which selects the
            // footer wording without a date.
            Date dateToUse = med.getOrderingDate() != null ? med.getOrderingDate() : null;

            // A patient-reported value of kWPMedReportedPatient gets the documented-by footer. Any
            // other value, or null, gets the approved footer.
            if (med.getPatientReported() != null) {
                switch(med.getPatientReported()) {
                    case kWPMedReportedPatient:
                        _prescribedDateText.setText(getString(R.string.wp_medicationbody_documented_by, med.getProvider()));
                        handleProviderInfo(_providerImageView);
                        break;
                    default:
                        setupApprovedByFooter(dateToUse);
                        break;
                }
            }else {
                setupApprovedByFooter(dateToUse);
            }
        }

        // Checked after both branches, so a possible-duplicate warning is added after any
        // pending-update or future-start warning. _h2gEnabled picks the community wording.
        if (med.isPossibleDuplicate()) {
            View warningCard = getWarningCard(i, _h2gEnabled ? getString(R.string.wp_medicationbody_community_possibleduplicate_warning) : getString(R.string.wp_medicationbody_possibleduplicate_warning), getString(R.string.wp_medicationbody_possibleduplicate_explanation));
            _warningContainer.addView(warningCard);
        }
    }

    /**
     * Inflates one warning card with _warningContainer as the parent for layout params but
     * attachToRoot false, so the caller must add it. With non-blank help text, two spaces are
     * appended and the last one is replaced by a help icon span, and tapping the card shows the
     * help text in an OK dialog. Example: warning "Abc" becomes "Abc  " of length 5, and the span
     * covers index 4 to 5.
     */
    private View getWarningCard(LayoutInflater i, String warningString, final String helpAlertText) {
        CardView view = (CardView)i.inflate(R.layout.wp_med_body_warnings, _warningContainer, false);
        TextView textView = (TextView)view.findViewById(R.id.wp_medicationbody_warningtext);
        if (!StringUtils.isNullOrWhiteSpace(helpAlertText)) {
            SpannableStringBuilder sb = new SpannableStringBuilder();
            Drawable helpIcon =AndroidApi.getDrawable(this, R.drawable.wp_icon_help);
            int iconSize = getResources().getDimensionPixelSize(R.dimen.wp_general_row_icon_small_size);
            // An ImageSpan draws using the drawable's bounds, so the bounds are set to the small
            // row icon size; without them the icon would have no size.
            helpIcon.setBounds(0, 0, iconSize, iconSize);
            com.brivitra.patientengagement.core.utilities.UiUtil.colorifyDrawable(helpIcon, AndroidApi.getColor(this, R.color.wp_text_tertiary));
            ImageSpan h = new ImageSpan(helpIcon, ImageSpan.ALIGN_BASELINE);
            sb.append(warningString);
            sb.append("  ");
            // Flags of 0 are passed to setSpan, and the span covers only the final space so the
            // warning text itself stays plain.
            sb.setSpan(h, sb.length()-1, sb.length(), 0);
            textView.setText(sb);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   DialogUtil.showOkDialog(MedicationBodyActivity.this, helpAlertText);
                }
            });

        } else {
            textView.setText(warningString);
        }
        return view;
    }

    @SuppressWarnings("unused")
    private static final String ARG_MEDICATION_ID = ".medications.MedicationBodyActivity#medicationId";

    /**
     * Always returns null.
     */
    @SuppressWarnings("unused")
    public static Intent makeIntent(Context context, String medicationId, int knownIndex) {
        return null;
    }
}
