/*
 * Shows the result of a completed payment, using only what the starting intent carries.
 * onCreateInitialize reads the payment response, the card and a PaymentContext ordinal from the
 * extras, plus context-specific data: a bill, an appointment, or refill data with the session's
 * medication list. setupBasicLayout fills the views shared by every context, such as the message,
 * amount, authorization code, date and card. It then branches on the context to show bill, copay
 * or medication rows, and applies the organization theme where one exists. doLoad and displayData
 * only set flags that the base class reads back through isDataReady and isDataDisplayed. In the
 * refill context, closing the screen also opens the medications screen.
 */
package epic.mychart.android.library.billing;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.medications.Medication;
import epic.mychart.android.library.medications.MedicationDisplayManager;
import epic.mychart.android.library.medications.MedicationRefillResponse;
import epic.mychart.android.library.medications.MedicationUtil;
import epic.mychart.android.library.medications.MedicationsActivity;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.utilities.AndroidApi;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.Session;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * MyChartActivity after successful payment
 *
 */
public class PaymentConfirmationActivity extends TitledMyChartActivity {
    /**
     * Set by doLoad and returned by isDataReady; nothing is fetched, so the data is ready as soon
     * as doLoad runs.
     */
    private boolean _isDataLoaded;
    private boolean _isDataDisplayed;
    /**
     * Set only in the RX_REFILL context, and shown as the paid amount in place of the response's
     * amount.
     */
    private BigDecimal _refillAuthAmount;
    /**
     * Each of the next fields is filled only for its own payment context, so the other context
     * fields stay null.
     */
    private BillSummary _currentBillSummary;
    private Appointment _currentAppointment;
    private PaymentResponse _paymentResponse;
    private CreditCard _paymentCard;
    private BillingUtils.PaymentContext _paymentContext;
    /**
     * The session's medication list, used to look up full details for each medication ID in the
     * refill response.
     */
    private ArrayList<Medication> _medicationList;
    private MedicationRefillResponse _refillPaymentResponse;

    private TextView _successMessage;

    /**
     * Keys for the intent extras read in onCreateInitialize; PAYMENT_CONTEXT holds the ordinal of
     * a PaymentContext constant, not a name.
     */
    public static final String CONFIRMATION_DETAILS = "ConfirmationDetails";
    public static final String PAYMENT_CONTEXT = "PaymentContext";
    public static final String SELECT_BILL = "SelectBill";
    public static final String SELECTED_APPOINTMENT = "SelectedAppt";
    public static final String CREDIT_CARD = "CreditCard";
    public static final String REFILL_PAYMENT_RESPONSE = "RefillPaymentResponse";
    public static final String REFILL_AUTH_AMOUNT = "RefillAuthAmount";
    public static final String SELECTED_MEDS = "SelectedMeds";

    @Override
    protected int layoutID() {
        return R.layout.wp_bil_payment_confirmation;
    }

    @Override
    public void onCreateInitialize(Bundle savedInstanceState) {
        // Calls the base class first, then reads the extras that setupBasicLayout later relies on,
        // so the starting intent must supply them.
        super.onCreateInitialize(savedInstanceState);

        Intent startIntent = getIntent();
        Bundle extras = startIntent.getExtras();

        if (extras != null) {
            _paymentResponse = extras.getParcelable(CONFIRMATION_DETAILS);
            _paymentCard = extras.getParcelable(CREDIT_CARD);

            // Bundle.getInt returns 0 for a missing key, so an absent context value maps to the
            // first PaymentContext constant.
            int paymentContextValue = extras.getInt(PAYMENT_CONTEXT);

            // An ordinal outside the range of values() throws ArrayIndexOutOfBoundsException, so
            // sender and receiver must share the same enum order.
            _paymentContext = BillingUtils.PaymentContext.values()[paymentContextValue];

            switch (_paymentContext) {
                case BILL_PAYMENT:
                    _currentBillSummary = extras.getParcelable(SELECT_BILL);
                    break;
                case VISIT_PAYMENT:
                    _currentAppointment = extras.getParcelable(SELECTED_APPOINTMENT);
                    break;
                case RX_REFILL:
                    // Taken from the session rather than the extras; it is only used to find
                    // details by ID when the refill rows are built.
                    _medicationList = Session.getMedicationList();
                    _refillPaymentResponse = extras.getParcelable(REFILL_PAYMENT_RESPONSE);
                    // The amount travels as a string to keep its exact decimal value; a null or
                    // non-numeric string throws here.
                    _refillAuthAmount = new BigDecimal(extras.getString(REFILL_AUTH_AMOUNT));
                default:
                    break;
            }
        }
    }

    @Override
    protected void doLoad() {
        // All data came from the extras, so loading only marks the data as ready.
        _isDataLoaded = true;
    }

    @Override
    protected void setupBasicLayout() {
        setTitle(getString(R.string.wp_billing_paymentconfirmationtitle));
        int confirmationMessageId = R.string.wp_billing_paymentconfirmationmessage;

        // The context picks which section of the layout is filled and the default message; the
        // result code below can still replace the message.
        switch(_paymentContext) {
            case BILL_PAYMENT:
                setupBasicLayoutBillPay();
                break;

            case VISIT_PAYMENT:
                setupBasicLayoutCopay();
                confirmationMessageId = R.string.wp_billing_paymentconfirmationcopayauthmessage;
                break;

            case RX_REFILL:
                setupBasicLayoutMedRefill();
                confirmationMessageId = R.string.wp_billing_paymentconfirmationrefillauthmessage;
                break;

            default:
                break;
        }

        // Initialize info bar
        _successMessage = (TextView)findViewById(R.id.PaymentConfirmation_SuccessMessage);

        // A payment that succeeded but could not be posted replaces every context message with the
        // posting-failed text in the error color.
        if(_paymentResponse.getResultCode() == PaymentResponse.ResultStatus.SuccessButFailedToPostToCache)
        {
            confirmationMessageId = R.string.wp_billing_paymentpostingfailed;
            _successMessage.setTextColor(AndroidApi.getColor(getResources(), R.color.wp_ErrorTextColor));
        }
        else if (_paymentResponse.getResultCode() == PaymentResponse.ResultStatus.SuccessButFailedToSaveCreditCard) {
            // A failure to save the card keeps the normal message and only reveals a separate
            // notice.
            findViewById(R.id.PaymentConfirmation_SaveCardFailed).setVisibility(View.VISIBLE);
        }

        _successMessage.setText(getString(confirmationMessageId));
        _successMessage.setVisibility(View.VISIBLE);

        // Initialize the amount paid
        TextView payAmountTextView = (TextView)findViewById(R.id.PaymentConfirmation_Amount);
        // For a refill the amount comes from the authorized amount in the extras, formatted from a
        // BigDecimal; other contexts format the string amount in the response.
        if (_paymentContext == BillingUtils.PaymentContext.RX_REFILL) {
            payAmountTextView.setText(GenericUtil.getFormattedCurrency(_refillAuthAmount));
        } else {
            payAmountTextView.setText(GenericUtil.getFormattedCurrencyFromString(_paymentResponse.getPaymentAmount()));
        }

        // Initialize payment code
        ((TextView)findViewById(R.id.PaymentConfirmation_Code)).setText(_paymentResponse.getAuthorizationCode());

        // Initialize payment data/time
        Date currenTime = new Date();
        ((TextView)findViewById(R.id.PaymentConfirmation_Date)).setText(DateUtil.dateToString(getBaseContext(), currenTime, DateUtil.DateFormatType.DATE));

        Button doneButton = (Button)findViewById(R.id.PaymentConfirmation_doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the refill context, Done opens the medications screen; otherwise the screen
                // just closes.
                if (_paymentContext == BillingUtils.PaymentContext.RX_REFILL) {
                    startMedicationsActivity();
                } else {
                    finish();
                }
            }
        });

        // Initialize the card info.
        ImageView cardBrand = (ImageView)findViewById(R.id.PaymentConfirmation_CardBrand);
        TextView title = (TextView)findViewById(R.id.PaymentConfirmation_CardTitle);
        TextView last4Digits = (TextView)findViewById(R.id.PaymentConfirmation_CardLast4Digits);
        TextView expDate = (TextView)findViewById(R.id.PaymentConfirmation_CardExpirationDate);
        ImageView checkmark = (ImageView)findViewById(R.id.PaymentConfirmation_CardCheckmark);

        // Setup basic info.
        title.setText(_paymentCard.getCardHolderName());

        NumberFormat numberFormat = LocaleUtil.getNumberFormat();
        // Pads the month to two digits, so a stored month of "3" shows as "03".
        numberFormat.setMinimumIntegerDigits(2);
        // The month string is parsed as an int before formatting, so a non-numeric month throws
        // NumberFormatException here; the year is passed through as it is.
        expDate.setText(getString(R.string.wp_billing_creditcardexpirationdate, numberFormat.format(Integer.parseInt(_paymentCard.getExpirationMonth())),  _paymentCard.getExpirationYear()));
        expDate.setVisibility(View.VISIBLE);
        last4Digits.setVisibility(View.VISIBLE);
        checkmark.setVisibility(View.VISIBLE);

        // Setup card data that may not be available.
        if (StringUtils.isNullOrWhiteSpace(_paymentCard.getLastFourDigits())) {
            // The last-four line was made visible above and is hidden again when there are no
            // digits to show.
            last4Digits.setVisibility(View.GONE);
        } else {
            last4Digits.setText(getString(R.string.wp_billing_creditcardlastfour, _paymentCard.getLastFourDigits()));
        }

        // The brand ID string is parsed as an int and mapped to a drawable; a result of 0 means no
        // image, and the brand view keeps its layout visibility.
        int brandImageResource = BillingUtils.getImageResource(Integer.parseInt(_paymentCard.getBrand().getID()));
        if(brandImageResource != 0) {
            cardBrand.setVisibility(View.VISIBLE);
            cardBrand.setImageResource(brandImageResource);
        }

        // With no organization theme, the layout's default background and text colors stay in
        // place.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();

        if (theme != null) {
            // Set background color and tint color.
            findViewById(R.id.PaymentConfirmation_Root).setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));

            int tintColor = theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR);
            ((TextView)findViewById(R.id.PaymentConfirmation_TableTitle)).setTextColor(tintColor);
            ((TextView)findViewById(R.id.PaymentConfirmation_CardDetailsTitle)).setTextColor(tintColor);
            checkmark.setColorFilter(tintColor);
        }
    }

    private void startMedicationsActivity() {
        // Opened both from Done and from finish in the refill context.
        Intent intent = new Intent(this, MedicationsActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MedicationsActivity in the task to the front
        // and removes the activities above it, including this one, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Shows the bill's patient name, service area, account number and, when known, the account
     * type.
     */
    private void setupBasicLayoutBillPay() {
        // Initialize bill info
        Account account = _currentBillSummary.getAccount();
        ((TextView)findViewById(R.id.PaymentConfirmation_Title)).setText(account.getPatientName());
        findViewById(R.id.PaymentConfirmation_Title).setVisibility(View.VISIBLE);

        TextView serviceAreaLabel = (TextView)findViewById(R.id.PaymentConfirmation_ServiceArea);
        serviceAreaLabel.setText(account.getServiceAreaName());
        serviceAreaLabel.setVisibility(View.VISIBLE);

        TextView accountNumber = ((TextView) findViewById(R.id.PaymentConfirmation_AccountNumber));
        accountNumber.setText(getString(R.string.wp_billing_accountnumber, account.getId()));
        accountNumber.setVisibility(View.VISIBLE);

        TextView billActionTitle = (TextView)findViewById(R.id.PaymentConfirmation_AccountType);
        // A resource ID of 0 means the account type has no display name, and the title then stays
        // at its layout visibility.
        int titleResourceId = BillingUtils.getAccountTypeName(_currentBillSummary.getBillingAccountType());
        if (titleResourceId != 0) {
            billActionTitle.setText(titleResourceId);
            billActionTitle.setVisibility(View.VISIBLE);
        }

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();

        if (theme != null) {
            int tintColor = theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR);
            serviceAreaLabel.setTextColor(tintColor);
            billActionTitle.setTextColor(tintColor);
        }
    }

    /**
     * Shows the visit type with the appointment date and time, plus the provider and department.
     */
    private void setupBasicLayoutCopay()
    {
        // Initialize bill info
        TextView serviceAreaLabel = (TextView)findViewById(R.id.PaymentConfirmation_ServiceArea);
        serviceAreaLabel.setText(
                getString(R.string.wp_billing_copaytitle,
                _currentAppointment.getVisitTypeNameStringInfo().getString(this),
                DateUtil.dateToString(this, _currentAppointment.getDate(), DateUtil.DateFormatType.DATETIME)));
        serviceAreaLabel.setVisibility(View.VISIBLE);

        TextView copayProvider = (TextView)findViewById(R.id.PaymentConfirmation_CopayProvider);
        // The provider and department views are made visible even when the appointment lacks them;
        // they then keep their layout text.
        if (_currentAppointment.getPrimaryProvider() != null)
        {
            copayProvider.setText(_currentAppointment.getPrimaryProvider().getName());
        }
        copayProvider.setVisibility(View.VISIBLE);

        TextView copayDepartment = (TextView)findViewById(R.id.PaymentConfirmation_CopayDepartment);
        Department location = _currentAppointment.getPrimaryDepartment();

        if (location != null)
        {
            copayDepartment.setText(location.getName());
        }
        copayDepartment.setVisibility(View.VISIBLE);

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();

        if (theme != null) {
            int tintColor = theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR);
            serviceAreaLabel.setTextColor(tintColor);
            copayProvider.setTextColor(tintColor);
        }
    }

    /**
     * Fills the medications table with a labelled section for refilled medications and then one
     * for renewal requests. Each section has a header row followed by one row per medication.
     */
    private void setupBasicLayoutMedRefill() {
        // Made visible even when both sections turn out to be empty.
        TableLayout medicationslist = (TableLayout) findViewById(R.id.PaymentConfirmation_MedicationsTable);
        medicationslist.setVisibility(View.VISIBLE);

        LayoutInflater inflater = getLayoutInflater();
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();

        // Do not show anything if there were no medications refilled.
        ArrayList<Medication> refilledMeds = _refillPaymentResponse.getRefilledMedications();
        // An empty list adds neither the header nor any rows.
        if (refilledMeds.size() > 0) {
            // Inflating with the parent but attachToRoot false gives the row the table's layout
            // parameters without adding it; it is added explicitly once it is filled.
            TableRow refillMedsRow = (TableRow) inflater.inflate(R.layout.wp_med_refill_meds_row, medicationslist,false);
            View rowLabel = inflater.inflate(R.layout.wp_med_refill_meds_label, refillMedsRow, false);
            TextView refillMedsLabel = (TextView) rowLabel.findViewById(R.id.PaymentConfirmation_RefillMedsLabel);

            // Set tint color.
            if (theme != null) {
                int tintColor = theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR);
                refillMedsLabel.setTextColor(tintColor);
            }

            refillMedsLabel.setText(CustomStrings.get(this, CustomStrings.StringType.RxRefillBillingMedicationLabel));
            refillMedsRow.addView(rowLabel);
            // The header goes in before the loop so it appears above its medication rows.
            medicationslist.addView(refillMedsRow);

            for (Medication med : refilledMeds) {
                // Get medication info from the stored medication list.
                Medication selected = MedicationUtil.getMedicationWithID(med.getId(), _medicationList);

                TableRow medRow = (TableRow) inflater.inflate(R.layout.wp_med_name_row, medicationslist,false);
                TextView name = (TextView) medRow.findViewById(R.id.confirmation_medname);
                TextView commonname = (TextView) medRow.findViewById(R.id.confirmation_medcommonname);
                // Display details come from the session copy found by ID, not from the medication
                // object in the response.
                name.setText(MedicationDisplayManager.getDisplayName(selected, this));

                // Refilled rows show the description from MedicationDisplayManager; renewal rows
                // below show the common brand name instead.
                String desc = MedicationDisplayManager.getMedicationDescription(selected, this);
                // A blank description hides the second line, so the row shows only the name.
                if (!StringUtils.isNullOrWhiteSpace(desc)) {
                    commonname.setVisibility(View.VISIBLE);
                    commonname.setText(desc);
                } else {
                    commonname.setVisibility(View.GONE);
                }

                medicationslist.addView(medRow);
            }
        }

        // Process renew meds.
        ArrayList<Medication> renewMeds = _refillPaymentResponse.getRARMedications();
        // Built the same way as the refill section, with its own header layout and label string.
        if (renewMeds.size() > 0) {
            TableRow renewMedsRow = (TableRow) inflater.inflate(R.layout.wp_med_renew_meds_row, medicationslist,false);
            View rowLabel = inflater.inflate(R.layout.wp_med_renew_meds_label, renewMedsRow, false);
            TextView renewMedsLabel = (TextView) rowLabel.findViewById(R.id.PaymentConfirmation_RenewMedsLabel);

            // Set tint color.
            if (theme != null) {
                int tintColor = theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR);
                renewMedsLabel.setTextColor(tintColor);
            }

            renewMedsLabel.setText(CustomStrings.get(this, CustomStrings.StringType.RxRefillBillingRenewLabel));
            renewMedsRow.addView(rowLabel);

            medicationslist.addView(renewMedsRow);

            for (Medication med : renewMeds) {
                // Get medication info from the stored medication list
                Medication selected = MedicationUtil.getMedicationWithID(med.getId(), _medicationList);

                TableRow medRow = (TableRow) inflater.inflate(R.layout.wp_med_name_row, medicationslist,false);
                TextView name = (TextView) medRow.findViewById(R.id.confirmation_medname);
                TextView commonname = (TextView) medRow.findViewById(R.id.confirmation_medcommonname);
                name.setText(MedicationDisplayManager.getDisplayName(selected, this));

                // Only a non-blank common brand name is shown, wrapped in the common-name format
                // string; otherwise the line is hidden.
                if (!StringUtils.isNullOrWhiteSpace(selected.getCommonBrandName())) {
                    commonname.setVisibility(View.VISIBLE);
                    commonname.setText(getString(R.string.wp_medicationrefill_medcommonname,selected.getCommonBrandName()));
                } else {
                    commonname.setVisibility(View.GONE);
                }

                medicationslist.addView(medRow);
            }
        }
    }

    @Override
    public void finish() {
        // Opens the medications screen on any path that closes this screen in the refill context,
        // including back navigation, before finishing normally.
        if (_paymentContext == BillingUtils.PaymentContext.RX_REFILL) {
            startMedicationsActivity();
        }

        super.finish();
    }

    @Override
    protected void displayData() {
        // Marks the data as shown so that isDataDisplayed reports true; the views were already
        // filled in setupBasicLayout.
        _isDataDisplayed = true;
    }

    @Override
    protected boolean isDataDisplayed() {
        return _isDataDisplayed;
    }

    @Override
    protected boolean isDataReady() {
        return _isDataLoaded;
    }

    /**
     * Nothing is saved, because recreation rebuilds everything from the same intent extras.
     */
    @Override
    protected void packInstanceState(Bundle outState) {
        // Ignore
    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {
        // Ignore
    }

    @Override
    protected Object packNonConfigurationInstance() {
        // No object is carried across configuration changes; data comes from the intent again.
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object nonConfigurationInstance) {
        // Returns false because no object is ever passed in to restore.
        return false;
    }
}
