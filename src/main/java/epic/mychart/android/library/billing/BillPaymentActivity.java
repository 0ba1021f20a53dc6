/*
 * Takes a card payment for one of three contexts picked by an intent extra: a billing account, a
 * visit copay, or a medication refill. onCreateInitialize reads the extras for that context, and
 * doLoad either fetches stored cards and settings from the billing/storedcards service or reuses
 * ones already present. It then builds the context's card layout, and displayData binds the card
 * spinner and security-code field. Listeners on the amount spinner, other-amount field, card
 * spinner and security code call canSubmit to refresh the submit button. On submit, a refill hands
 * the chosen card and code back to its caller, while bill and copay payments confirm in a dialog,
 * post the payment, open the confirmation screen and finish with a result.
 */
package epic.mychart.android.library.billing;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertsManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customviews.CustomButton;
import epic.mychart.android.library.customviews.CustomSpinner;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.medications.Medication;
import epic.mychart.android.library.medications.MedicationDisplayManager;
import epic.mychart.android.library.medications.MedicationUtil;
import epic.mychart.android.library.medications.Pharmacy;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.IAsyncListener;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.XmlUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity for bill payment
 */
public class BillPaymentActivity extends TitledMyChartActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Maps the numeric brand codes 1 to 5 to the image views that show each accepted brand when
     * the user has no cards yet; getValue exposes the code.
     */
    public enum AllowedCardBrand {
        VISA(1),
        MASTERCARD(2),
        AMERICAN_EXPRESS(3),
        DISCOVER(4),
        DINNER_CLUB(5);

        /**
         * The numeric brand code given to the constructor, matching the cases in getView.
         */
        private int value;

        AllowedCardBrand(final int newValue) {
            value = newValue;
        }

        public int getValue() {
            return value;
        }

        /**
         * Switches on the raw code rather than on the enum, so any integer can be passed; codes
         * outside 1 to 5 return 0, and setupAllowedCardBrands then shows a view only if
         * findViewById finds one.
         */
        public static int getView(final int brandId) {
            switch (brandId) {
                case 1:
                    return R.id.wp_allowedcardbrand_visa;

                case 2:
                    return R.id.wp_allowedcardbrand_mastercard;

                case 3:
                    return R.id.wp_allowedcardbrand_americanexpress;

                case 4:
                    return R.id.wp_allowedcardbrand_discover;

                case 5:
                    return R.id.wp_allowedcardbrand_dinersclub;
            }

            return 0;
        }
    }

    /////// Private Static Constants ///////
    private static final String PARCEL_CARDSANDSETTINGS = ".billing.BillPaymentActivity#_cardsAndSettings";
    /**
     * Together with the key above, these bundle keys carry the loaded cards, the other-amount
     * mode, the selected card and the saved-card count through packInstanceState and
     * unpackInstanceState.
     */
    private static final String PARCEL_ISOTHERAMOUNT = ".billing.BillPaymentActivity#_isOtherAmount";
    private static final String PARCEL_SELECTED_CARD_INDEX = ".billing.BillPaymentActivity#_selectedCardIndex";
    private static final String PARCEL_SAVED_CARD_COUNT = ".billing.BillPaymentActivity#_savedCardCount";
    /////// Public Static Constants ///////
    public static final String CREDITCARDSANDSETTINGS = "CreditCardsAndSettings";
    /**
     * Extras keys shared with callers; the refill path reads CREDITCARDSANDSETTINGS,
     * SELECTED_CARDINDEX, SAVED_CARD_COUNT and SECURITY_CODE in onCreateInitialize and writes the
     * same keys back on submit.
     */
    public static final String SELECTED_CARDINDEX = "SelectedCardIndex";
    public static final String SAVED_CARD_COUNT = "SavedCardCount";
    public static final String SELECTED_BILL = "SelectBill";
    public static final String SELECTED_APPOINTMENT = "SelectedAppt";
    public static final String MEDICATIONS = "RefillMedicationInformation";
    public static final String REFILL_PAYMENT_INFORMATION = "RefillPaymentInformation";
    public static final String SELECTED_PHARMACY = "SelectedPharmacy";
    public static final String SECURITY_CODE = "SecurityCode";
    /**
     * Carries the ordinal of BillingUtils.PaymentContext, which onCreateInitialize turns back into
     * the enum with values()[index].
     */
    public static final String PAYMENT_CONTEXT = "PaymentContext";
    /**
     * Result codes set by handlePaymentSuccess for copay and bill payments; a refill success uses
     * RESULT_OK instead.
     */
    public static final int RESULT_CODE_COPAY_AUTHORIZED = 100;
    public static final int RESULT_CODE_ACCOUNT_PAYMENT = 101;
    ///// Private Static Member Variables //////

    private static final BigDecimal PAYMENTUPPERBOUND = new BigDecimal(1000000000);

    ///// Member Variables //////
    private boolean _isOtherAmount = false;
    /**
     * True once the user confirms the overpayment alert; while false, an amount above the
     * reference in isOverPaying blocks submit, and displayOtherAmountEditText or the deny button
     * resets it.
     */
    private boolean _acknowledgeAmount;
    /**
     * Position of the chosen card in the card list, or -1 for none, which validateCard rejects.
     * Positions below _savedCardCount are cards returned by the service; later positions are cards
     * added on this screen.
     */
    private int _selectedCardIndex = -1;
    /**
     * Number of cards the service returned; it splits the list into saved cards, which need the
     * typed security code, and newly added cards, which carry their own.
     */
    private int _savedCardCount;
    /**
     * Last formatted text written into the other-amount field, so the TextWatcher can tell its own
     * rewrite from a user edit.
     */
    private String _current = "";
    /**
     * Written as a side effect of isOverPaying and shown by showOverpayAlert, so isOverPaying must
     * run before the alert is built.
     */
    private String _overPaymentErrorText;

    /**
     * Supplies the card spinner; onItemSelected treats the position equal to the card count as the
     * add-card entry, and validateCard needs a count above one.
     */
    private CreditCardSpinnerAdapter _creditCardspinnerAdapter;
    private PaymentAmountSpinnerAdapter _paymentAmountAdapter;
    /**
     * Card captured when the confirmation dialog is built, later passed to the confirmation
     * screen.
     */
    private CreditCard _selectedCard;
    private List<String> _medicationIDs;
    private BillingUtils.PaymentContext _paymentContext;


    /**
     * Amount chosen in buildAlerts; getPaymentRequestXmlBody reads it for bill payments, so
     * buildAlerts must run before the request body is built.
     */
    private BigDecimal _paymentAmount;
    /**
     * Refill only: amount shown as due on the refill card, not sent by this screen.
     */
    private BigDecimal _estimatedPaymentAmount;
    private Pharmacy _selectedPharmacy;

    private InputMethodManager _imm;
    /**
     * Null until passed in, restored or fetched; doLoad uses null to decide whether to call the
     * service.
     */
    private CreditCardsAndSettings _cardsAndSettings;
    /**
     * Last security code read by validateSecurityCode (empty string when the field is empty), or
     * the code passed in by a refill caller; the refill submit returns it.
     */
    private String _securityCode;
    private Appointment _currentAppointment;
    private BillSummary _currentBillSummary;
    private ArrayList<Category> _allowedCardBrands;


    /**
     * Label above the amount spinner on the bill layout; hidden while the spinner dropdown is
     * open.
     */
    private View _billAmountLabel;
    private LinearLayout _container;
    private View _loader;
    private View _ccCard;
    private View _txtCvvCard;
    private CustomSpinner _cardsSpinner;
    /**
     * The amount spinner and other-amount field exist only in the bill layout; other contexts
     * leave them null.
     */
    private CustomSpinner _paymentAmountSpinner;
    private TextView _title;
    private EditText _otherAmountEditText;
    private EditText _txtCvv;
    private CustomButton _submitPayment;
    /**
     * Amount choices for the spinner; the last entry is always the other-amount item, and
     * listeners detect it by position size minus one.
     */
    private List<PaymentAmountListItem> _paymentAmountList;
    /**
     * Reported through isDataReady and isDataDisplayed.
     */
    private boolean _isDataLoaded;
    private boolean _isDataDisplayed;

    /**
     * Confirmation dialog built by buildAlerts for bill and copay payments.
     */
    private AlertDialog _confirmAlert;


    /**
     * The layout of the payment screen
     */
    @Override
    protected int layoutID() {
        return R.layout.wp_bil_credit_card_payment;
    }


    /**
     * Initialize any other objects that need to be set up before processing
     *
     * @param savedInstanceState The saved instance state
     */
    @Override
    public void onCreateInitialize(Bundle savedInstanceState) {
        // The payment context extra must be present and in range: Bundle.getInt returns 0 when the
        // key is missing, and an index past the enum's end throws here.
        super.onCreateInitialize(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            int paymentContextIndex = extras.getInt(PAYMENT_CONTEXT);
            _paymentContext = BillingUtils.PaymentContext.values()[paymentContextIndex];
            switch (_paymentContext) {
                case BILL_PAYMENT:
                    _currentBillSummary = extras.getParcelable(SELECTED_BILL);
                    break;
                case VISIT_PAYMENT:
                    _currentAppointment = extras.getParcelable(SELECTED_APPOINTMENT);
                    break;
                // A refill caller can hand back the cards, selection and code this screen returned
                // earlier; a non-null cards bundle makes doLoad skip the service call.
                case RX_REFILL:
                    _medicationIDs = extras.getStringArrayList(MEDICATIONS);
                    _estimatedPaymentAmount = (BigDecimal) extras.getSerializable(REFILL_PAYMENT_INFORMATION);
                    _selectedPharmacy = extras.getParcelable(SELECTED_PHARMACY);
                    _cardsAndSettings = extras.getParcelable(CREDITCARDSANDSETTINGS);
                    _selectedCardIndex = extras.getInt(SELECTED_CARDINDEX);
                    _savedCardCount = extras.getInt(SAVED_CARD_COUNT);
                    _securityCode = extras.getString(SECURITY_CODE);
                    break;
            }
        }
        // Used throughout to show and hide the soft keyboard for the amount and security-code
        // fields.
        _imm = (InputMethodManager) getBaseContext().getSystemService(INPUT_METHOD_SERVICE);
    }

    /**
     * Load the bill account's credit cards
     */
    @Override
    public void doLoad() {
        // Cards may already be set by onCreateInitialize for a refill or by unpackInstanceState;
        // only when they are missing does the fetch run, and both paths end in
        // setUpCreditCardsAndLayouts followed by displayData.
        if (_cardsAndSettings == null) {
            loadCreditCardsAndSettings();
        } else {
            setUpCreditCardsAndLayouts();
            _isDataLoaded = true;
            displayData();
        }
    }

    /**
     * Fetches stored cards and payment settings, then builds the layouts and shows the data; a
     * failure goes to handleFailedTask instead.
     */
    private void loadCreditCardsAndSettings() {
        CustomAsyncTask task = new CustomAsyncTask<>(this, new IAsyncListener<String>() {

            @Override
            public void onTaskCompleted(String result) {
                _cardsAndSettings = XmlUtil.parseObject(result, "StoredCardsAndSettingsResponse", CreditCardsAndSettings.class);
                ArrayList<CreditCard> storedCards = _cardsAndSettings.getCards();

                // The service's card count becomes the saved-card boundary, and the first card is
                // preselected when there is any; for example, three stored cards give
                // _savedCardCount 3 and _selectedCardIndex 0.
                _savedCardCount = storedCards.size();
                if (storedCards.size() > 0) {
                    _selectedCardIndex = 0;
                    if (_cardsAndSettings.isDrawSecurityCode()) {
                        _txtCvvCard.setVisibility(View.VISIBLE);
                    }
                }

                setUpCreditCardsAndLayouts();
                _isDataLoaded = true;
                displayData();
            }

            @Override
            public void onTaskFailed(CallInformation callInformation) {
                handleFailedTask(callInformation, true);
            }
        });
        // No progress dialog here, because the inline loader view stays visible until displayData
        // hides it.
        task.setShowDialog(false);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);
        String url = "billing/storedcards";
        // In a proxy context the request is tied to the current patient index, except for a bill
        // payment when Session.isNPP() holds, which, like the non-proxy case, posts with
        // NO_PATIENT_INDEX.
        if (Session.inProxyContext() && !(Session.isNPP() && _paymentContext == BillingUtils.PaymentContext.BILL_PAYMENT)) {
            task.post(url, buildXMLBody(), Session.getPatientIndex());
        } else {
            task.post(url, buildXMLBody(), CustomAsyncTask.NO_PATIENT_INDEX);
        }
    }

    /**
     * Builds the card adapter before the layouts because displayData attaches it to the spinner;
     * both load paths call this before displayData.
     */
    private void setUpCreditCardsAndLayouts() {
        _creditCardspinnerAdapter = new CreditCardSpinnerAdapter(_cardsAndSettings.getCards(), this);
        _allowedCardBrands = _cardsAndSettings.getAllowedCardBrands();
        setUpLayouts();
    }

    /**
     * Build the request body for the stored cards service
     *
     * @return the raw xml string
     */
    private String buildXMLBody() {
        // Writes the opened root, one identifying tag for the context and the workflow number; for
        // example, a bill on an HB account sends BillingAccountID plus the HospitalBill ordinal.
        // The literal end tag appended below closes the root.
        StringBuilder builder = new StringBuilder();
        builder.append(XmlUtil.writeRoot("StoredCardsAndSettingsRequest", CustomAsyncTask.Namespace.MyChart_2012_Service));
        switch (_paymentContext) {
            case BILL_PAYMENT:
                builder.append(XmlUtil.writeTag("BillingAccountID", _currentBillSummary.getAccount().getId()));
                break;
            case VISIT_PAYMENT:
                builder.append(XmlUtil.writeTag("AppointmentDAT", _currentAppointment.getDat()));
                break;
            case RX_REFILL:
                builder.append(XmlUtil.writeTag("PharmacyID", _selectedPharmacy.getID()));
                break;
            default:
                break;
        }
        builder.append(XmlUtil.writeTag("Workflow", Integer.toString(getWorkflow())));
        builder.append("</StoredCardsAndSettingsRequest>");
        return builder.toString();
    }

    /**
     * Get the workflow associated with the current account from the enumeration, from the current context.
     *
     * @return The integer value of the current workflow
     */
    private int getWorkflow() {
        // Returns the ordinal of a PaymentWorkflow constant; an account type other than PB, HB or
        // SBO, or an unmatched context, yields 0, which is also the ordinal of whichever workflow
        // constant is declared first.
        switch (_paymentContext) {
            case BILL_PAYMENT:
                switch (_currentBillSummary.getBillingAccountType()) {
                    case PB:
                        return BillPaymentRequest.PaymentWorkflow.ProfessionalBill.ordinal();
                    case HB:
                        return BillPaymentRequest.PaymentWorkflow.HospitalBill.ordinal();
                    case SBO:
                        return BillPaymentRequest.PaymentWorkflow.SBO.ordinal();
                    default:
                        return 0;
                }
            case VISIT_PAYMENT:
                return (BillPaymentRequest.PaymentWorkflow.Copay).ordinal();
            case RX_REFILL:
                return (BillPaymentRequest.PaymentWorkflow.MedRefill).ordinal();
        }
        return 0;
    }

    /**
     * Set up the Portions of Layout specific to context of the activity
     */
    @SuppressWarnings("VariableArgumentMethod")
    private void setUpLayouts() {
        // Relies on setupBasicLayout having set _submitPayment and _txtCvv, because both are used
        // below.
        _container = (LinearLayout) findViewById(R.id.wp_billpayment_sectioncontainer);
        switch (_paymentContext) {
            case BILL_PAYMENT:
                setUpBillpayLayout();
                break;
            case VISIT_PAYMENT:
                setUpCopayLayout();
                break;
            case RX_REFILL:
                setUpRefillLayout();
                break;
        }
        _submitPayment.setVisibility(View.VISIBLE);

        // The watcher is attached only when the settings draw a security code, so each edit of
        // that field re-runs canSubmit.
        if (_cardsAndSettings.isDrawSecurityCode()) {
            _txtCvv.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                }

                @Override
                public void afterTextChanged(final Editable s) {
                    enableSendButton(canSubmit());
                }
            });
        }
    }

    /**
     * Fills the bill card with patient, service area, account number and type, sets up the amount
     * spinner or the typed-amount field, and attaches it to the container.
     */
    private void setUpBillpayLayout() {

        Account thisAccount = _currentBillSummary.getAccount();

        LinearLayout billpayCard = (LinearLayout) getLayoutInflater().inflate(R.layout.wp_bil_pay_layout, _container, false);
        setTitle(getString(R.string.wp_billing_billpaymenttitle));
        _otherAmountEditText = (EditText) billpayCard.findViewById(R.id.wp_billpayment_txtpaymentamount);
        _title = (TextView) billpayCard.findViewById(R.id.wp_billpayment_title);
        _title.setText(thisAccount.getPatientName());
        TextView serviceAreaName = (TextView) billpayCard.findViewById(R.id.wp_billpayment_servicearea);
        serviceAreaName.setText(thisAccount.getServiceAreaName());
        TextView accountNumber = (TextView) billpayCard.findViewById(R.id.wp_billpayment_accountnumber);
        accountNumber.setText(getString(R.string.wp_billing_accountnumber, thisAccount.getId()));
        // A resource id of 0 means the account type has no display name, so its view is hidden.
        int accountTypeRestId = BillingUtils.getAccountTypeName(_currentBillSummary.getBillingAccountType());
        TextView accountType = (TextView) billpayCard.findViewById(R.id.wp_billpayment_accounttype);
        if (accountTypeRestId != 0) {
            accountType.setText(accountTypeRestId);
        } else {
            accountType.setVisibility(View.GONE);
        }
        billpayCard.findViewById(R.id.wp_billpayment_billingcard).setVisibility(View.VISIBLE);
        _billAmountLabel = billpayCard.findViewById(R.id.wp_billpayment_amounttopaylabel);
        _billAmountLabel.setVisibility(View.VISIBLE);


        _paymentAmountList = getPaymentAmountList();
        _paymentAmountAdapter = new PaymentAmountSpinnerAdapter(_paymentAmountList, this);
        _paymentAmountSpinner = (CustomSpinner) billpayCard.findViewById(R.id.wp_billpayment_paymentamountselection);
        _paymentAmountSpinner.setAdapter(_paymentAmountAdapter);
        // With more than one entry the spinner is shown; a restored _isOtherAmount reopens the
        // typed-amount field over it.
        if (_paymentAmountList.size() > 1) {
            _paymentAmountSpinner.setVisibility(View.VISIBLE);
            if (_isOtherAmount) {
                displayOtherAmountEditText();
            }
            // Hides the amount label while the dropdown is open and restores it on close;
            // onWindowFocusChanged calls closeEvent when the window regains focus.
            _paymentAmountSpinner.setSpinnerEventsListener(new CustomSpinner.IOnSpinnerEventsListener() {

                @Override
                public void onSpinnerOpened() {
                    _billAmountLabel.setVisibility(View.GONE);
                }

                @Override
                public void onSpinnerClosed() {
                    _billAmountLabel.setVisibility(View.VISIBLE);
                }
            });
            _isOtherAmount = false;

        } else {
            _paymentAmountSpinner.setVisibility(View.GONE);
            _isOtherAmount = true;
            displayOtherAmountEditText();
        }

        setUpBillingLayoutListeners();

        //Theme Logic
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            serviceAreaName.setTextColor(theme.getBrandedColor(BillPaymentActivity.this, IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            accountType.setTextColor(theme.getBrandedColor(BillPaymentActivity.this, IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
        _container.addView(billpayCard);
    }

    private void setUpBillingLayoutListeners() {
        // In other-amount mode the spinner is hidden, so a tap on the label focuses the text field
        // and raises the keyboard; otherwise the tap opens the spinner dropdown.
        _billAmountLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!_paymentAmountSpinner.isShown()) {
                    _otherAmountEditText.requestFocus();
                    _imm.showSoftInput(_otherAmountEditText, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    _paymentAmountSpinner.requestFocus();
                    _paymentAmountSpinner.performClick();
                }
            }
        });
        // This listener also fires when the same item is picked again, so picking Other a second
        // time reopens the text field. The last position switches to typed-amount mode; any other
        // position uses that preset amount.
        _paymentAmountSpinner.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == _paymentAmountList.size() - 1) {
                    _isOtherAmount = true;
                    _paymentAmountSpinner.setVisibility(View.GONE);
                    displayOtherAmountEditText();
                    _imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                } else {
                    _isOtherAmount = false;
                    _otherAmountEditText.setVisibility(View.GONE);
                }
                enableSendButton(canSubmit());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Rewrites every edit as a currency amount built from the digits only. For example, typing
        // 5 after 1.23 gives digits 1235, which becomes 12.35. The listener is removed around
        // setText so the rewrite does not re-enter it, and _current skips text that is already
        // formatted.
        _otherAmountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                if (!s.toString().equals(_current)) {
                    _otherAmountEditText.removeTextChangedListener(this);
                    // ignore non-digits
                    String cleanString = GenericUtil.getFormattedCurrency(getOtherAmount());
                    _current = cleanString;
                    _otherAmountEditText.setText(cleanString);
                    // Keeps the cursor at the end so the next digit is appended.
                    _otherAmountEditText.setSelection(cleanString.length());
                    _otherAmountEditText.addTextChangedListener(this);
                }
                enableSendButton(canSubmit());
            }
        });

        // On losing focus, a non-empty amount of zero or less (for example 0.00) clears the custom
        // amount, empties the field and reselects the first item, amount due. A valid amount that
        // is not an unacknowledged overpayment becomes the spinner's custom label while the field
        // is hidden, and _isOtherAmount stays true so the hidden field is still read. An empty
        // field fails validateAmount and stays shown with its error.
        _otherAmountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (_otherAmountEditText.getText().toString().length() > 0 && getOtherAmount().compareTo(BigDecimal.ZERO) <= 0) {
                        _paymentAmountAdapter.setCustomAmount("");
                        _paymentAmountAdapter.notifyDataSetChanged();
                        _otherAmountEditText.getText().clear();
                        _otherAmountEditText.setError(null);
                        _paymentAmountSpinner.setSelection(0);
                        if (_paymentAmountList.size() > 1) {
                            _otherAmountEditText.setVisibility(View.GONE);
                            _paymentAmountSpinner.setVisibility(View.VISIBLE);
                        }
                    } else if (validateAmount(_otherAmountEditText) && (!isOverPaying() || _acknowledgeAmount)) {
                        _paymentAmountAdapter.setCustomAmount(_otherAmountEditText.getText().toString());
                        _paymentAmountAdapter.notifyDataSetChanged();
                        _otherAmountEditText.setError(null);
                        _otherAmountEditText.setVisibility(View.GONE);
                        _paymentAmountSpinner.setVisibility(View.VISIBLE);
                    }
                    enableSendButton(canSubmit());
                }
            }
        });
        // Done clears focus, which runs the focus-change handler above; returning false lets the
        // editor finish its default handling.
        _otherAmountEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    _otherAmountEditText.clearFocus();
                    _imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });
    }

    /**
     * Fills the copay card with visit type and date, provider, department and copay amount; the
     * appointment's copay must be non-null because its amount is read without a check.
     */
    private void setUpCopayLayout() {
        LayoutInflater inflater = getLayoutInflater();
        setTitle(getString(R.string.wp_billing_copaypaymenttitle));

        LinearLayout copayCard = (LinearLayout) inflater.inflate(R.layout.wp_bil_copay_layout, _container, false);
        _title = (TextView) copayCard.findViewById(R.id.wp_billpayment_copaytitle);
        _title.setText(getString(R.string.wp_billing_copaytitle, (_currentAppointment.getVisitTypeNameStringInfo().getString(this)), (DateUtil.dateToString(this,
                _currentAppointment.getDate(), DateUtil.DateFormatType.DATETIME, _currentAppointment.getTimeZone()))));
        TextView copayProvider = (TextView) copayCard.findViewById(R.id.wp_billpayment_copayprovider);
        // A missing provider or department leaves that text view with the layout's own text.
        if (_currentAppointment.getPrimaryProvider() != null) {
            copayProvider.setText(_currentAppointment.getPrimaryProvider().getName());
        }
        TextView copayDepartment = (TextView) copayCard.findViewById(R.id.wp_billpayment_copaydepartment);
        Department copayAppointmentDepartment = _currentAppointment.getPrimaryDepartment();
        if (copayAppointmentDepartment != null) {
            copayDepartment.setText(copayAppointmentDepartment.getName());
        }
        TextView copayAmount = (TextView) copayCard.findViewById(R.id.wp_billpayment_copaycard).findViewById(R.id.wp_billpayment_copayamount);
        copayAmount.setText(GenericUtil.getFormattedCurrency(_currentAppointment.getCopay().getAmount()));

        //Theming
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            _title.setTextColor(theme.getBrandedColor(BillPaymentActivity.this, IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            copayProvider.setTextColor(theme.getBrandedColor(BillPaymentActivity.this, IPETheme.BrandedColor.TINT_COLOR));
        }
        _container.addView(copayCard);
    }

    private void setUpRefillLayout() {
        LayoutInflater inflater = getLayoutInflater();
        setTitle(CustomStrings.get(this, CustomStrings.StringType.RxRefillBillingPaymentTitle));

        LinearLayout refillCard = (LinearLayout) inflater.inflate(R.layout.wp_bil_refill_layout, _container, false);
        _title = (TextView) refillCard.findViewById(R.id.wp_billpayment_medtitle);
        TextView medicationDescription = (TextView) refillCard.findViewById(R.id.wp_billpayment_meddescription);
        // More than one medication shows a count title; exactly one shows its name and
        // description, hiding the description when it is blank; a null or empty list leaves the
        // layout's title text.
        if (_medicationIDs != null && _medicationIDs.size() > 0) {
            if (_medicationIDs.size() > 1) {
                _title.setText(getString(R.string.wp_billing_medrefillpaymenttitle, String.valueOf(_medicationIDs.size())));
            } else {
                Medication med = MedicationUtil.getMedicationWithID(_medicationIDs.get(0), Session.getMedicationList());
                _title.setText(MedicationDisplayManager.getDisplayName(med, this));
                String description = MedicationDisplayManager.getMedicationDescription(med, this);
                if (!StringUtils.isNullOrWhiteSpace(description)) {
                    medicationDescription.setText(description);
                } else {
                    medicationDescription.setVisibility(View.GONE);
                }
            }
        }
        _title.setVisibility(View.VISIBLE);
        if (_estimatedPaymentAmount != null) {
            TextView amountDue = (TextView) refillCard.findViewById(R.id.wp_billpayment_refillamountdue);
            amountDue.setText(GenericUtil.getFormattedCurrency(_estimatedPaymentAmount));
        }

        // Relabels the submit button, because a refill submit returns the chosen card to the
        // caller instead of paying here.
        _submitPayment.setText(getString(R.string.wp_billing_medrefillpaymentselectionButton));

        //Theming
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            medicationDescription.setTextColor(theme.getBrandedColor(BillPaymentActivity.this, IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            _title.setTextColor(theme.getBrandedColor(BillPaymentActivity.this, IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
        _container.addView(refillCard);
    }

    ///// Class Overrides /////

    @Override
    protected void packInstanceState(Bundle outState) {
        // Only these four values are saved; _acknowledgeAmount is not, so after recreation it
        // starts false and an overpayment must be confirmed again.
        outState.putParcelable(PARCEL_CARDSANDSETTINGS, _cardsAndSettings);
        outState.putBoolean(PARCEL_ISOTHERAMOUNT, _isOtherAmount);
        outState.putInt(PARCEL_SELECTED_CARD_INDEX, _selectedCardIndex);
        outState.putInt(PARCEL_SAVED_CARD_COUNT, _savedCardCount);
    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {
        _cardsAndSettings = (CreditCardsAndSettings) savedInstanceState.getParcelable(PARCEL_CARDSANDSETTINGS);
        _isOtherAmount = savedInstanceState.getBoolean(PARCEL_ISOTHERAMOUNT);
        _selectedCardIndex = savedInstanceState.getInt(PARCEL_SELECTED_CARD_INDEX);
        _savedCardCount = savedInstanceState.getInt(PARCEL_SAVED_CARD_COUNT);
    }

    /**
     * A subclass should override this if it has multiple layouts defined based on different contexts, and has common UI widgets that need to be retrieved
     * regardless of the context. Calling this method should find the views in the default layout and store them in instance variables.
     */
    @Override
    protected void setupBasicLayout() {
        // The loading view is inflated into the root parent and stays visible until displayData
        // hides it.
        _loader = getLayoutInflater().inflate(R.layout.wp_loading_dialog, (ViewGroup) findViewById(R.id.wp_billpayment_rootparent)).findViewById(R.id.Loading_Container);
        _txtCvvCard = findViewById(R.id.wp_billpayment_cvvcard);
        View _txtCvvLabel = _txtCvvCard.findViewById(R.id.wp_billpayment_txtcvvlabel);
        _txtCvv = (EditText) _txtCvvCard.findViewById(R.id.wp_billpayment_txtcvv);
        _ccCard = findViewById(R.id.wp_billpayment_creditcardcard);
        _cardsSpinner = (CustomSpinner) _ccCard.findViewById(R.id.wp_billpayment_cardsspinner);
        _submitPayment = (CustomButton) findViewById(R.id.wp_billpayment_makepaymentbutton);
        // An overpayment not yet confirmed stops the click silently; isOverPaying is false outside
        // bill payments. validateFields then shows any error. A refill returns the cards,
        // selection, saved count and code on the launching intent with RESULT_OK; other contexts
        // ask for confirmation.
        _submitPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isOverPaying() || _acknowledgeAmount) {
                    if (validateFields()) {
                        if (_paymentContext == BillingUtils.PaymentContext.RX_REFILL) {
                            Intent intent = getIntent();
                            intent.putExtra(CREDITCARDSANDSETTINGS, _cardsAndSettings);
                            intent.putExtra(SELECTED_CARDINDEX, _selectedCardIndex);
                            intent.putExtra(SAVED_CARD_COUNT, _savedCardCount);
                            // A card added on this screen (index at or after the saved count and
                            // inside the list) supplies its own security code; for a saved card,
                            // _securityCode was set by validateSecurityCode during validateFields
                            // when codes are drawn.
                            if (_selectedCardIndex >= _savedCardCount && _selectedCardIndex < _cardsAndSettings.getCards().size()) {
                                _securityCode = _cardsAndSettings.getCards().get(_selectedCardIndex).getCvv();
                            }
                            intent.putExtra(SECURITY_CODE, _securityCode);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            // buildAlerts can return without creating a dialog, so the null check
                            // covers a first submit with an invalid amount.
                            buildAlerts();
                            if (_confirmAlert != null) {
                                _confirmAlert.show();
                            }
                        }
                    }
                }
            }
        });
        // Reselecting the add-card entry still fires, so choosing it again reopens the add screen.
        _cardsSpinner.setOnItemSelectedEvenIfUnchangedListener(this);
        _txtCvvLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _txtCvv.requestFocus();
                _imm.showSoftInput(_txtCvv, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        // Masks the typed security code.
        _txtCvv.setTransformationMethod(PasswordTransformationMethod.getInstance());


        //Theming Logic
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            View activityRoot = findViewById(R.id.wp_billpayment_rootparent);
            activityRoot.setBackgroundColor(theme.getBrandedColor(BillPaymentActivity.this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    /**
     * Bill payments check the typed amount first (which may show the overpayment alert), then the
     * card; copay and refill check only the card. Because of short-circuiting, only the first
     * failing check shows its error.
     */
    private boolean validateFields() {
        if (_paymentContext == BillingUtils.PaymentContext.BILL_PAYMENT) {
            if (!validateAmount(_otherAmountEditText) || !validateCard(true)) {
                return false;
            }
            if (_cardsAndSettings.isDrawSecurityCode() && _selectedCardIndex < _savedCardCount) {
                return validateSecurityCode(true);
            }
            return true;
        }

        // Copay and refill always need a card. The security code is checked only for a saved card
        // when the settings draw a security code.
        if (!validateCard(true)) {
            return false;
        }
        if (_cardsAndSettings.isDrawSecurityCode() && _selectedCardIndex < _savedCardCount) {
            return validateSecurityCode(true);
        }
        return true;
    }

    /**
     * Builds the amount choices in order: amount due, then outstanding balance and statement
     * balance when allowed, then Other with no amount. For example, amount due 50, outstanding 200
     * and statement 120 give four entries; a statement of 200 is left out because it is not below
     * the outstanding balance.
     */
    private List<PaymentAmountListItem> getPaymentAmountList() {
        List<PaymentAmountListItem> listItems = new ArrayList<>();

        BigDecimal paymentAmount = _currentBillSummary.getAmountToPay();

        listItems.add(new PaymentAmountListItem(getString(R.string.wp_billing_amountdueselectionlabel), paymentAmount));

        // Also offer the outstanding balance when it is positive and differs from the amount to pay
        if (_currentBillSummary.hasPositiveOutstandingBalance() && !_currentBillSummary.isAmountToPayEqualToBalance()) {
            BigDecimal outstandingBalance = _currentBillSummary.getOutstandingBalance();
            listItems.add(new PaymentAmountListItem(getString(R.string.wp_billing_outstandingbalancelabelsetencecase), outstandingBalance));
        }

        // Add Current Statement Balance option to spinner if current statement has a payment balance > 0
        Statement currentStatement = _currentBillSummary.getRecentStatement();
        if (currentStatement != null && currentStatement.hasPositiveBalance() && _currentBillSummary.hasPositiveOutstandingBalance()) {
            BigDecimal statementBalance = currentStatement.getBalance();

            // Only display statement balance if it is less than the outstanding balance
            if (statementBalance.compareTo(_currentBillSummary.getOutstandingBalance()) < 0) {
                listItems.add(new PaymentAmountListItem(getString(R.string.wp_billing_statementbalancelabel), statementBalance));
            }
        }
        listItems.add(new PaymentAmountListItem(getString(R.string.wp_billing_otheramountlabel)));

        return listItems;
    }

    /**
     * Starting a new typed amount drops any earlier overpayment confirmation, reformats whatever
     * text the field holds, moves the cursor to the end and takes focus.
     */
    private void displayOtherAmountEditText() {
        _acknowledgeAmount = false;
        _otherAmountEditText.setVisibility(View.VISIBLE);
        _otherAmountEditText.setText(GenericUtil.getFormattedCurrency(getOtherAmount()));
        _otherAmountEditText.setSelection(_otherAmountEditText.getText().length());
        _otherAmountEditText.requestFocus();
    }

    /**
     * Keeps only the digits and reads them as cents: 1,234.56 gives 123456, which becomes 1234.56,
     * and 12.5 becomes 1.25. Text with no digits makes new BigDecimal throw, which is caught as
     * zero.
     */
    private BigDecimal getOtherAmount() {
        BigDecimal enteredAmount;
        try {
            String currencyText = _otherAmountEditText.getText().toString().replaceAll("\\D", "");
            enteredAmount = new BigDecimal(currencyText).scaleByPowerOfTen(-2);
        } catch (Exception e) {
            enteredAmount = BigDecimal.ZERO;
        }
        return enteredAmount;
    }

    /**
     * Fails when the adapter has one entry or fewer, the spinner is missing, or no card is
     * selected. With displayErrors the user sees a dialog whose OK button only dismisses it;
     * canSubmit passes false to stay silent.
     */
    private boolean validateCard(boolean displayErrors) {
        if (_creditCardspinnerAdapter.getCount() <= 1 || _cardsSpinner == null || _selectedCardIndex <= -1) {
            if (displayErrors) {
                AlertDialog.Builder nocardError = new AlertDialog.Builder(this);
                nocardError.setMessage(getString(R.string.wp_billing_billpaymentnocreditcarderror));
                nocardError.setCancelable(false);
                nocardError.setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                nocardError.show();
            }
            return false;
        }
        return true;
    }

    /**
     * Checks the typed amount only in other-amount mode; spinner presets always pass. In order it
     * rejects an empty field, then an amount of zero or less. An overpayment above the upper bound
     * is rejected, so an amount exactly equal to the bound passes. The bound applies only when
     * overpaying.
     */
    private boolean validateAmount(EditText amountText) {
        if (_isOtherAmount) {
            if (amountText.getText().toString().length() <= 0) {
                amountText.setError(getString(R.string.wp_billing_billpaymentnoamounterror));
                return false;
            }
            try {
                BigDecimal amount = getOtherAmount();
                if (amount.compareTo(BigDecimal.ZERO) <= 0) {
                    amountText.setError(getString(R.string.wp_billing_billpaymentinvalidamounterror));
                    return false;
                } else {
                    if (isOverPaying()) {
                        if (amount.compareTo(PAYMENTUPPERBOUND) > 0) {
                            amountText.setError(getString(R.string.wp_billing_billpaymentamounterrorupperbound, GenericUtil.getFormattedCurrency(PAYMENTUPPERBOUND)));
                            return false;
                        }
                        // The alert is raised but the method still returns true, so callers gate
                        // on _acknowledgeAmount themselves, as the focus handler and
                        // isPaymentAmountValid do.
                        if (!_acknowledgeAmount) {
                            showOverpayAlert();
                        }
                    }
                    return true;
                }
            } catch (NumberFormatException e) {
                amountText.setError(getString(R.string.wp_billing_billpaymentinvalidamounterror));
                return false;
            }
        }
        return true;
    }

    /**
     * Only emptiness is checked. With displayErrors it also scrolls to the bottom and focuses the
     * field. Both outcomes write _securityCode, even when canSubmit calls it silently.
     */
    private boolean validateSecurityCode(boolean displayErrors) {
        if (_txtCvv.getText().toString().length() <= 0) {
            if (displayErrors) {// Don't focus/display error if called from canSubmit method
                _txtCvv.setError(getString(R.string.wp_billing_billpaymentnocvverror));
                ScrollView scrollView = (ScrollView) findViewById(R.id.wp_billpayment_scrollview);
                scrollView.fullScroll(View.FOCUS_DOWN);
                _txtCvv.requestFocus();
            }
            _securityCode = "";
            return false;
        }
        _securityCode = _txtCvv.getText().toString();
        return true;
    }

    /**
     * Sets _paymentAmount from the chosen preset, the typed amount or the copay, then builds the
     * confirmation text from the amount, the card brand name and the last four digits. A typed
     * amount of zero or less shows an OK alert and returns before any new dialog is created.
     */
    private void buildAlerts() {

        AlertDialog.Builder confirmAlertBuilder = new AlertDialog.Builder(this);
        switch (_paymentContext) {
            case BILL_PAYMENT: {
                if (!_isOtherAmount) {
                    _paymentAmount = ((PaymentAmountListItem) _paymentAmountSpinner.getSelectedItem()).getAmount();
                } else {
                    _paymentAmount = getOtherAmount();
                    if (_paymentAmount.compareTo(BigDecimal.ZERO) <= 0) {
                        displayOkAlert(R.string.wp_billing_billpaymentinvalidamounterror);
                        return;
                    }
                }
                break;
            }
            case VISIT_PAYMENT:
                _paymentAmount = _currentAppointment.getCopay().getAmount();
                break;
        }
        String amountString = GenericUtil.getFormattedCurrency(_paymentAmount);
        // Reads the card at the spinner's current position, so the selection must be on a real
        // card and not on the add-card entry.
        _selectedCard = _creditCardspinnerAdapter.getItem(_cardsSpinner.getSelectedItemPosition());
        confirmAlertBuilder.setMessage(getString(R.string.wp_billing_confirmpaymentpopupheader, amountString, getString(BillingUtils.getCardBrandNameResource(_selectedCard.getBrand()
                .getID())), _selectedCard.getLastFourDigits()));
        confirmAlertBuilder.setCancelable(false);
        confirmAlertBuilder.setTitle(getString(R.string.wp_billing_confirmpaymentpopuptitle));
        confirmAlertBuilder.setPositiveButton(R.string.wp_billing_confirmpaymentpopupbtn, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Disables submit while the payment is in flight; declined and failed outcomes
                // restore it through canSubmit.
                enableSendButton(false);
                // hide the keyboard if it's open
                if (getCurrentFocus() != null) {
                    _imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }

                CustomAsyncTask postPayment = new CustomAsyncTask<>(BillPaymentActivity.this, getString(R.string.wp_billing_processingpayment), new IAsyncListener<String>() {
                    @Override
                    public void onTaskCompleted(String result) {
                        PaymentResponse confirmation = XmlUtil.parseObject(result, "PaymentResponse", PaymentResponse.class);
                        // Only Declined is treated as a refusal; any other result code counts as
                        // success and moves to the confirmation screen.
                        if (confirmation.getResultCode() == PaymentResponse.ResultStatus.Declined) {
                            enableSendButton(canSubmit());
                            displayOkAlert(R.string.wp_billing_paymentdeclined);
                        } else {
                            BillPaymentActivity.this.handlePaymentSuccess(confirmation);
                        }
                    }

                    @Override
                    public void onTaskFailed(CallInformation callInformation) {
                        enableSendButton(canSubmit());
                        handleFailedTask(callInformation, true);
                    }


                });

                // The request body is built when the user confirms, so it uses the card spinner
                // position and security-code text as they are at that moment.
                String paymentRequest = getPaymentRequestXmlBody();

                postPayment.setShowDialog(true);
                postPayment.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);

                // Bill payments go to makebillpayment without a patient index; copay goes to
                // makepayment under the current patient index.
                switch (_paymentContext) {

                    case BILL_PAYMENT:
                        postPayment.post("billing/makebillpayment", paymentRequest, CustomAsyncTask.NO_PATIENT_INDEX);
                        break;
                    default:
                        postPayment.post("billing/makepayment", paymentRequest, Session.getPatientIndex());
                        break;
                }
            }
        });
        confirmAlertBuilder.setNegativeButton(R.string.wp_billing_confirmpaymentpopupcancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
            }
        });
        _confirmAlert = confirmAlertBuilder.create();
    }

    /**
     * Builds the payment XML from the card at the spinner position. An EvpID of -1 sends the full
     * card with its save flag; any other ID sends only the ID and never stores it. A refill
     * context falls through and returns an empty string.
     */
    public String getPaymentRequestXmlBody() {
        CreditCard creditCard = _creditCardspinnerAdapter.getItem(_cardsSpinner.getSelectedItemPosition());
        switch (_paymentContext) {
            case BILL_PAYMENT:
                BillPaymentRequest paymentRequest = new BillPaymentRequest();
                paymentRequest.setAmount(_paymentAmount);

                // For bills the security code source depends on the index: saved cards use the
                // typed field, cards added here use the code stored on the card.
                if (_selectedCardIndex < _savedCardCount) {
                    paymentRequest.setCvv(_txtCvv.getText().toString());
                } else {
                    paymentRequest.setCvv(creditCard.getCvv());
                }

                paymentRequest.setBillingAccountID(_currentBillSummary.getAccount().getId());
                // An account type other than PB, HB or SBO leaves the request's workflow unset.
                switch (_currentBillSummary.getBillingAccountType()) {
                    case PB:
                        paymentRequest.setWorkflow(BillPaymentRequest.PaymentWorkflow.ProfessionalBill);
                        break;
                    case HB:
                        paymentRequest.setWorkflow(BillPaymentRequest.PaymentWorkflow.HospitalBill);
                        break;
                    case SBO:
                        paymentRequest.setWorkflow(BillPaymentRequest.PaymentWorkflow.SBO);
                        break;
                }
                if (creditCard.getEvpID() == -1) {
                    paymentRequest.setCard(creditCard);
                    paymentRequest.setStoreCard(creditCard.isSaveCard());
                } else {
                    paymentRequest.setCardID(creditCard.getEvpID());
                    paymentRequest.setStoreCard(false);
                }
                return paymentRequest.getXML();
            case VISIT_PAYMENT:
                PaymentRequest copayRequest = new PaymentRequest();
                copayRequest.setAmount(_currentAppointment.getCopay().getAmount());

                copayRequest.setAppointmentContactID(_currentAppointment.getDat());
                copayRequest.setWorkflow(BillPaymentRequest.PaymentWorkflow.Copay);
                // For copays the security code source depends on EvpID rather than on the card
                // index.
                if (creditCard.getEvpID() == -1) {
                    copayRequest.setCard(creditCard);
                    copayRequest.setStoreCard(creditCard.isSaveCard());
                    copayRequest.setCvv(creditCard.getCvv());
                } else {
                    copayRequest.setCardID(creditCard.getEvpID());
                    copayRequest.setStoreCard(false);
                    copayRequest.setCvv(_txtCvv.getText().toString());
                }
                return copayRequest.getXML();
        }

        return "";
    }

    /**
     * Opens the confirmation screen with the card and the response. For a bill it also passes the
     * bill summary and invalidates the patient's alerts; for a copay it passes the appointment. It
     * then sets the context's result and finishes, so the caller learns a payment was made.
     */
    private void handlePaymentSuccess(final PaymentResponse confirmation) {
        Intent intent = new Intent(BillPaymentActivity.this, PaymentConfirmationActivity.class);

        intent.putExtra("CreditCard", _selectedCard);
        intent.putExtra("ConfirmationDetails", confirmation);
        if (_paymentContext == BillingUtils.PaymentContext.BILL_PAYMENT) {
            intent.putExtra(PAYMENT_CONTEXT, BillingUtils.PaymentContext.BILL_PAYMENT.ordinal());
            intent.putExtra(SELECTED_BILL, _currentBillSummary);
            AlertsManager.getInstance().invalidateAlertsForPatient(this, Session.getCurrentPatient());
        } else if (_paymentContext == BillingUtils.PaymentContext.VISIT_PAYMENT) {
            intent.putExtra(PAYMENT_CONTEXT, BillingUtils.PaymentContext.VISIT_PAYMENT.ordinal());
            intent.putExtra(SELECTED_APPOINTMENT, _currentAppointment);
        }

        startActivity(intent);

        if (_paymentContext == BillingUtils.PaymentContext.VISIT_PAYMENT) {
            Intent data = new Intent();
            data.putExtra("CopayPaymentMade", true);
            setResult(RESULT_CODE_COPAY_AUTHORIZED, data);
        } else if (_paymentContext == BillingUtils.PaymentContext.BILL_PAYMENT) {
            Intent data = new Intent();
            data.putExtra("AccountPaymentMade", true);
            setResult(RESULT_CODE_ACCOUNT_PAYMENT, data);
        } else if (_paymentContext == BillingUtils.PaymentContext.RX_REFILL) {
            Intent data = new Intent();
            data.putExtra("Success", 1);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    /**
     * Handles the return from the add-card screen without checking the request code. The new card
     * comes from the newCard extra: with an empty list it becomes the only card, the spinner
     * appears and the add button hides; otherwise it is appended and selected. For example, with
     * two saved cards the new one lands at index 2, at the saved count, so it counts as added and
     * its own security code is used.
     */
    @SuppressWarnings("VariableArgumentMethod")
    @Override
    protected void onPostLoginActivityResult(int requestCode, int resultCode, Intent data) {
        if (_loader != null) {
            _loader.setVisibility(View.GONE);
        }
        if (data != null) {//returning from adding a new card
            CreditCard card = data.getExtras().getParcelable("newCard");

            if (_cardsAndSettings.getCards().size() == 0) {
                _cardsAndSettings.getCards().add(0, card);
                _cardsSpinner.setVisibility(View.VISIBLE);
                _cardsSpinner.setSelection(0, true);
                findViewById(R.id.wp_billpayment_addnewcardbutton).setVisibility(View.GONE);
                _selectedCardIndex = 0;
            } else {
                _cardsAndSettings.getCards().add(_cardsAndSettings.getCards().size(), card);
                _cardsSpinner.setSelection(_cardsAndSettings.getCards().size() - 1, true);
                _selectedCardIndex = _cardsAndSettings.getCards().size() - 1;
            }
            _creditCardspinnerAdapter.setSelectedItemIndex(_selectedCardIndex);
            _creditCardspinnerAdapter.notifyDataSetChanged();
        } else {//no data/null data means they pressed back on the card adding activity
            if (_cardsAndSettings.getCards().size() > 0) {
                _cardsSpinner.setSelection(_selectedCardIndex, true);
                _creditCardspinnerAdapter.notifyDataSetChanged();
            } else if (_paymentContext == BillingUtils.PaymentContext.RX_REFILL) {
                finish();
            }
        }

        // Check visibility of Cvv
        setCvvVisibility();
        enableSendButton(canSubmit());
    }

    /**
     * Shows the card section. With cards it restores the selection and shows the security-code
     * field only for a saved card when codes are drawn, prefilling it from _securityCode as passed
     * back for a refill. Without cards it shows the add-card button and the accepted brand images.
     */
    @Override
    protected void displayData() {
        _loader.setVisibility(View.GONE);
        _ccCard.setVisibility(View.VISIBLE);
        _cardsSpinner.setAdapter(_creditCardspinnerAdapter);
        if (_cardsAndSettings.getCards().size() > 0) {
            _cardsSpinner.setVisibility(View.VISIBLE);
            if (_selectedCardIndex > -1) {
                _creditCardspinnerAdapter.setSelectedItemIndex(_selectedCardIndex);
                _cardsSpinner.setSelection(_selectedCardIndex, true);
            }
            _creditCardspinnerAdapter.notifyDataSetChanged();

            if (_cardsAndSettings.isDrawSecurityCode() && _selectedCardIndex < _savedCardCount) {
                _txtCvvCard.setVisibility(View.VISIBLE);
                if (!StringUtils.isNullOrWhiteSpace(_securityCode)) {
                    _txtCvv.setText(_securityCode);
                }
            } else {
                _txtCvvCard.setVisibility(View.GONE);
            }
        } else {
            _cardsSpinner.setVisibility(View.GONE);
            findViewById(R.id.wp_billpayment_addnewcardbutton).setVisibility(View.VISIBLE);
            setupAllowedCardBrands();
        }
        enableSendButton(canSubmit());
        _isDataDisplayed = true;
    }

    /**
     * Passes the settings the add screen needs (whether to ask for a security code, whether saving
     * is allowed, and the accepted brands) with request code 1.
     */
    public void onAddCardButtonClick(View v) {
        Intent addCardIntent = new Intent(BillPaymentActivity.this, AddNewCardActivity.class);
        addCardIntent.putExtra("DisplayCVV", _cardsAndSettings.isDrawSecurityCode());
        addCardIntent.putExtra("AllowedSavingCard", _cardsAndSettings.isAllowSavingCards());
        addCardIntent.putParcelableArrayListExtra("AllowedCardBrands", _cardsAndSettings.getAllowedCardBrands());
        startActivityForResult(addCardIntent, 1);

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
     * The position equal to the card count is the add-card entry and opens the add screen without
     * changing _selectedCardIndex; for example, with three cards position 3 opens it and position
     * 1 selects the second card.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        View adapterView = _cardsSpinner.getSelectedView();
        if (position == _cardsAndSettings.getCards().size()) {
            onAddCardButtonClick(adapterView);
        } else {
            _selectedCardIndex = position;
            _creditCardspinnerAdapter.setSelectedItemIndex(position);
        }
        setCvvVisibility();
        enableSendButton(canSubmit());
    }

    /**
     * Shows and empties the security-code field only when a saved card is selected, codes are
     * drawn and at least one saved card exists; for example, with two saved cards, index 2 is an
     * added card and hides the field.
     */
    private void setCvvVisibility() {

        if (_selectedCardIndex < _savedCardCount && _cardsAndSettings.isDrawSecurityCode() && _savedCardCount > 0) {
            _txtCvvCard.setVisibility(View.VISIBLE);
            _txtCvv.setText("");
        } else {
            _txtCvvCard.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the amount, card and security code without showing errors
     *
     * @return Whether or not Payment is allowed
     */
    private boolean canSubmit() {

        if (!isPaymentAmountValid()) {
            return false;
        }
        if (!validateCard(false)) {
            return false;
        }
        return !_txtCvvCard.isShown() || validateSecurityCode(false);
    }

    private void enableSendButton(boolean enable) {
        _submitPayment.setPseudoEnabled(enable);
    }

    /**
     * Outside bill payments the amount always passes. A preset needs a selected item; a typed
     * amount must be positive and not an unconfirmed overpayment.
     */
    private boolean isPaymentAmountValid() {
        if (_paymentContext == BillingUtils.PaymentContext.BILL_PAYMENT) {
            if (!_isOtherAmount) {
                PaymentAmountListItem selectedItem = (PaymentAmountListItem) _paymentAmountSpinner.getSelectedItem();
                return selectedItem != null;
            }
            return getOtherAmount().compareTo(BigDecimal.ZERO) > 0
                    && (!isOverPaying() || _acknowledgeAmount);
        }
        return true;
    }

    /**
     * Check if the user is overpaying. The reference is the payment plan amount due if it exceeds the outstanding balance, otherwise the outstanding balance
     *
     * @return whether or not the current payment activity is over paying
     */
    private boolean isOverPaying() {
        // The reference is the outstanding balance unless a payment plan's amount due is larger.
        // For example, with outstanding 100 and plan due 150, an amount of 120 is not an
        // overpayment. The amount compared is always the one in the other-amount field.
        if (_paymentContext != BillingUtils.PaymentContext.BILL_PAYMENT) {
            return false;
        }
        BigDecimal referenceAmount;
        if (_currentBillSummary.getPaymentPlan() == null || _currentBillSummary.getPaymentPlan().getAmountDue().compareTo(_currentBillSummary.getOutstandingBalance()) <= 0) {
            referenceAmount = _currentBillSummary.getOutstandingBalance();
            // With an outstanding balance of zero or less, any positive amount counts as an
            // overpayment, and the message leaves out the balance.
            if (referenceAmount.compareTo(BigDecimal.ZERO) > 0) {
                _overPaymentErrorText = getString(R.string.wp_billing_billpaymentamounterrorwithoutstandingbalancevalue, GenericUtil.getFormattedCurrency(_currentBillSummary.getOutstandingBalance()));
            } else {
                _overPaymentErrorText = getString(R.string.wp_billing_billpaymentamounterror);
            }
        } else {
            referenceAmount = _currentBillSummary.getPaymentPlan().getAmountDue();
            _overPaymentErrorText = getString(R.string.wp_billing_billpaymentamounterrorwithamountdue, GenericUtil.getFormattedCurrency(_currentBillSummary.getPaymentPlan()
                    .getAmountDue()));
        }
        return getOtherAmount().compareTo(referenceAmount) > 0;
    }

    /**
     * Shows each accepted brand's image, casting the category index to an int code; codes with no
     * matching view are skipped.
     */
    private void setupAllowedCardBrands() {
        for (Category allowedBrand : _allowedCardBrands) {
            int imageResId = AllowedCardBrand.getView((int) allowedBrand.getIndex());
            ImageView brandView = (ImageView) findViewById(imageResId);
            if (brandView != null) {
                brandView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Deny clears the confirmation, refocuses the amount and raises the keyboard; the confirm
     * button, labelled with the entered text, sets the confirmation and drops focus to hide the
     * keyboard.
     */
    private void showOverpayAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(_overPaymentErrorText);
        alert.setTitle(R.string.wp_billing_billpaymentamounterrortitle);
        alert.setNegativeButton(R.string.wp_billing_billpaymentamountdeny, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                _acknowledgeAmount = false;
                _otherAmountEditText.requestFocus();
                _imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        });
        alert.setPositiveButton(getString(R.string.wp_billing_billpaymentamountconfirm, _otherAmountEditText.getText().toString()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                _acknowledgeAmount = true;
                removeFocus(_otherAmountEditText);
            }
        });
        alert.show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // After the dropdown has been opened, the window getting focus back is treated as the
        // spinner closing, so the closed event restores the amount label.
        if (_paymentAmountSpinner != null && _paymentAmountSpinner.hasBeenOpened() && hasFocus) {
            _paymentAmountSpinner.closeEvent();
        }
    }

    /**
     * Acts only when focus is on the amount or security-code field, clearing it and hiding the
     * keyboard through the given view's window token.
     */
    public void removeFocus(View view) {
        if (getCurrentFocus() != null) {
            //noinspection SimplifiableIfStatement
            if (getCurrentFocus().getId() == R.id.wp_billpayment_txtpaymentamount) {
                _otherAmountEditText.clearFocus();
                _imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } else if (getCurrentFocus().getId() == R.id.wp_billpayment_txtcvv) {
                _txtCvv.clearFocus();
                _imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Nothing is kept across configuration changes this way; the saved state goes through
     * packInstanceState instead.
     */
    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object data) {
        return false;
    }
}
