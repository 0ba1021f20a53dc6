/*
 * Shows the billing details of one account, taken from the bill passed in the launching intent's
 * extras along with its paperless status and whether cancelling paperless is allowed. doLoad asks
 * BillingService for the details, and the result comes back through _callback, which stores it and
 * calls displayData to hide the loader and fill the title, pay, paperless, statement and
 * past-payment cards. Taps on those cards open payment, statement, recent-payment or paperless
 * screens for a result, and onPostLoginActivityResult updates state, reloads or redraws, and adds
 * flags to the launching intent. finish returns that same intent as the result. onCreateInitialize
 * must set _currentBill before doLoad runs, and setupBasicLayout must set _loader and
 * _resultIntent before displayData or finish use them.
 */
package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertsManager;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.ParcelableList;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.AndroidApi;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.UiUtil;
import epic.mychart.android.library.webapp.WebPageService;

import java.util.Arrays;
import java.util.HashSet;

/**
 * An activity to display account details for a specific account
 */
public class BillingDetailsActivity extends TitledMyChartActivity
        implements View.OnClickListener {

    /**
     * Request codes let onPostLoginActivityResult tell which child screen returned: bill payment,
     * the statements list or paperless signup.
     */
    private static final int REQUEST_CODE_BILL_PAYMENT = 1;
    private static final int REQUEST_CODE_STATEMENTS = 2;
    private static final int REQUEST_CODE_PAPERLESS_SIGNUP = 3;
    /**
     * Extra key used both to read the incoming bill and to hand the same bill to the native
     * payment screen.
     */
    public static final String SELECTED_BILL = "SelectBill";
    /**
     * Extra key read from the launching intent and from the paperless signup result, and written
     * back in finish when the status changed.
     */
    public static final String PAPERLESS_STATUS = "PaperlessStatus";
    public static final String PAPERLESS_ALLOW_CANCEL = "PaperlessAllowCancel";

    /**
     * Set only from the launching extras; _currentAccount is taken from it, so both stay null when
     * no bill was passed.
     */
    private BillSummary _currentBill;
    private Account _currentAccount;
    /**
     * Null when the extra is missing or could not be parsed, in which case updatePaperlessSection
     * leaves the paperless card untouched.
     */
    private PaperlessStatus _paperlessStatus;
    /**
     * Null until the load callback delivers details; displayBillPaySection checks for this and
     * returns early.
     */
    private BillDetail _details;
    /**
     * _isDataLoaded backs isDataReady and is set only after the first display; _isDataDisplayed
     * backs isDataDisplayed and is set at the end of displayData.
     */
    private boolean _isDataLoaded;
    private boolean _isDataDisplayed;

    /**
     * The launching intent itself, so the caller gets back its own extras plus any flags added
     * here, such as AccountPaymentMade or StatementRead.
     */
    private Intent _resultIntent;
    private boolean _allowPaperlessCancel;
    /**
     * Set only after a successful paperless update, so finish writes the status only when it
     * really changed.
     */
    private boolean _paperlessStatusChanged;

    /**
     * The loading container, hidden once the data is displayed.
     */
    private View _loader;

    /**
     * Icon tints: the organization's tint color for active buttons and a fixed resource color for
     * buttons with nothing to open.
     */
    private int _enabledColor;
    private int _disabledColor;
    /**
     * Pixel size passed to every setTextDrawableTop call so all card icons match.
     */
    private int _iconSize;

    /************************************** Activity Lifecycle **************************************/
    @Override
    public void onCreateInitialize(Bundle savedInstanceState) {
        super.onCreateInitialize(savedInstanceState);

        // With no extras, every field keeps its default, including a null _currentBill.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            _currentBill = extras.getParcelable(SELECTED_BILL);
            if (_currentBill != null) {
                _currentAccount = _currentBill.getAccount();
            }
            // Any exception from parsing the status string is caught and leaves the status null,
            // which hides paperless handling instead of failing creation.
            try {
                _paperlessStatus = PaperlessStatus.getEnum(extras.getString(PAPERLESS_STATUS));
            } catch (Exception e) {
                _paperlessStatus = null;
            }
            // Defaults to false, so the cancel button stays hidden unless the caller allows it.
            _allowPaperlessCancel = extras.getBoolean(PAPERLESS_ALLOW_CANCEL, false);
        }

        _enabledColor = ContextProvider.getThemeForCurrentOrganization().getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR);
        _disabledColor = AndroidApi.getColor(this, R.color.wp_DisabledButtonColor);
        // getDimension returns a float in pixels; the cast truncates it, so 36.75 becomes 36.
        _iconSize = (int)getResources().getDimension(R.dimen.wp_textview_icon_size);
    }

    @Override
    protected void doLoad() {
        // The no-argument load lets the service reuse data it already has; only a completed
        // payment forces a server trip.
        doLoad(false);
    }

    /**
     * Load the account details for the given bill.
     * @param forceServerRetrieval Whether to force a server retrieval, even if already loaded
     */
    private void doLoad(boolean forceServerRetrieval) {

        // Sends the account id and the account type's ordinal as an int. The result or failure
        // arrives later on _callback, not as a return value.
        BillingService.loadBillingAccountDetails(_callback, forceServerRetrieval, _currentBill.getAccount().getId(), _currentBill.getBillingAccountType().ordinal());
    }

    @Override
    protected int layoutID() {
        return R.layout.wp_bil_account_details;
    }

    @Override
    protected void setupBasicLayout() {
        // reuse the launching intent as the result intent
        _resultIntent = getIntent();

        LayoutInflater inflater = getLayoutInflater();
        ViewGroup container = (ViewGroup)findViewById(R.id.wp_billingaccountdetails_container);
        // Inflating with the container as root attaches the loading layout to it and returns the
        // container, so the lookup below finds Loading_Container inside it.
        View loader = inflater.inflate(R.layout.wp_loading_dialog, container);
        _loader = loader.findViewById(R.id.Loading_Container);

        // The screen title is the billing accounts feature name, not the patient or account name.
        setTitle(BaseFeatureType.BILLING_ACCOUNTS_LIST.getName(this));

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // With no organization theme, the container keeps the background from the layout.
        if(theme != null) {
            findViewById(R.id.wp_billingaccountdetails_container).setBackgroundColor(
                    theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    /************************************** Data Display Methods **************************************/
    private void displayTitleSection() {
        // Update name
        ((TextView)findViewById(R.id.wp_billingaccountdetails_title)).setText(_currentAccount.getPatientName());

        // Update servicearea name
        TextView serviceAreaTextView = (TextView)findViewById(R.id.wp_billingaccountdetails_servicearea);
        // The service area and account type labels get the header color further down.
        serviceAreaTextView.setText(_currentAccount.getServiceAreaName());

        int accountTypeNameResourceId = BillingUtils.getAccountTypeName(_currentBill.getBillingAccountType());
        TextView billTypeTextView = (TextView)findViewById(R.id.wp_billingaccountdetails_accounttype);
        // A resource id of 0 means BillingUtils has no name for this account type, so the label is
        // hidden instead of left blank.
        if (accountTypeNameResourceId != 0) {
            billTypeTextView.setText(accountTypeNameResourceId);
        }
        else {
            billTypeTextView.setVisibility(View.GONE);
        }

        // Update account description
        String description = BillingUtils.getAccountNumberText(getBaseContext(), _currentAccount);
        ((TextView)findViewById(R.id.wp_billingaccountdetails_accountnumber)).setText(description);

        // Re-fetches the theme and colors only the two secondary header labels; the name and
        // account number keep their layout colors.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if(theme != null) {
            serviceAreaTextView.setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            billTypeTextView.setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }

    private void displayBillPaySection() {
        // Once details exist, the outstanding card is shown whatever the pay card does.
        BillDetail details = _details;
        if (details == null) {
            return;
        }

        View payCard = findViewById(R.id.wp_billingaccountdetails_paycard);
        // The pay card appears only for bills that accept payment; the amount, its color and the
        // due text all come from the loaded details.
        if (_currentBill.canAcceptPayment()) {
            // amount
            TextView payAmount = (TextView) payCard.findViewById(R.id.wp_billingaccountdetails_payamount);
            payAmount.setText(GenericUtil.getFormattedCurrency(details.getAmountToPay()));
            payAmount.setTextColor(BillingUtils.getAmountTextColor(getBaseContext(), details));

            // amount due text
            TextView payText = (TextView) payCard.findViewById(R.id.wp_billingaccountdetails_paytext);
            payText.setText(BillingUtils.getAmountDueText(getBaseContext(), details));

            // Pay button
            UiUtil.setTextDrawableTop(this, (TextView) payCard.findViewById(R.id.BillingAccountDetails_PayButtonText),
                    LocaleUtil.isUSLocale() ? R.drawable.wp_icon_pay_copay : R.drawable.wp_icon_pay_copay_world,
                    _iconSize, _enabledColor);

            // The card and its button frame both send clicks to onClick, which handles either id
            // the same way.
            payCard.setOnClickListener(this);
            payCard.findViewById(R.id.wp_billingaccountdetails_paybuttonframe).setOnClickListener(this);

            payCard.setVisibility(View.VISIBLE);
        } else {
            payCard.setVisibility(View.GONE);
        }

        View owedCard = findViewById(R.id.wp_billingaccountdetails_outstandingcard);
        owedCard.setVisibility(View.VISIBLE);
        TextView outstanding = (TextView)findViewById(R.id.wp_billingaccountdetails_outstandingamount);
        outstanding.setText(GenericUtil.getFormattedCurrency(details.getOutstandingBalance()));
    }

    private void displayStatementSection() {
        // Entry 0 of the list supplies both the amount and the date shown on the card.
        ParcelableList<Statement> statements = _details.getStatements();

        View card = findViewById(R.id.wp_billingaccountdetails_statementcard);

        TextView stateAmountTV = (TextView) card.findViewById(R.id.wp_billingaccountdetails_statementamount);
        TextView stateText = (TextView) card.findViewById(R.id.wp_billingaccountdetails_statementtext);
        View stateButtonFrame = card.findViewById(R.id.wp_billingaccountdetails_statementbuttonframe);
        TextView stateButton = (TextView) card.findViewById(R.id.BillingAccountDetails_StatementButtonText);
        // When recent statements are turned off, the whole card is hidden and none of the views
        // below are set up.
        if (_details.areRecentStatementsEnabled()) {
            card.setVisibility(View.VISIBLE);
            stateAmountTV.setVisibility(View.VISIBLE);
            // A non-empty list enables the card and button, shows the first statement's balance
            // and date, and tints the icon as active.
            if (statements != null && statements.getObjectList().size() > 0) {
                stateButtonFrame.setEnabled(true);
                card.setEnabled(true);

                stateAmountTV.setText(GenericUtil.getFormattedCurrency(statements.getObjectList().get(0).getBalance()));

                stateButtonFrame.setOnClickListener(this);
                card.setOnClickListener(this);
                stateText.setText(getString(R.string.wp_billing_accountlaststatementdate, DateUtil.dateToString(getBaseContext(), statements.getObjectList().get(0).getDate(), DateUtil.DateFormatType.DATE)));

                UiUtil.setTextDrawableTop(this, stateButton, R.drawable.wp_icon_statements, _iconSize, _enabledColor);
            } else {
                // With no viewable statements, a placeholder amount is shown in dark text and the
                // icon is tinted as disabled in both branches below.
                stateAmountTV.setText(R.string.wp_billing_accountsummarynoamount);
                stateAmountTV.setTextColor(AndroidApi.getColor(this, R.color.wp_general_dark_text_color));

                // Statements that exist but cannot be viewed keep the card clickable, so onClick
                // can show an alert explaining this.
                if(_details.areUnviewableStatementsAvailable()){
                    stateText.setText(R.string.wp_billing_accountdetailswebstatements);
                    stateButtonFrame.setOnClickListener(this);
                    card.setOnClickListener(this);
                }else {
                    card.setEnabled(false);
                    stateButtonFrame.setEnabled(false);
                    stateText.setText(R.string.wp_billing_accountdetailsnostatements);
                }

                UiUtil.setTextDrawableTop(this, stateButton, R.drawable.wp_icon_statements, _iconSize, _disabledColor);
            }
        } else {
            card.setVisibility(View.GONE);
        }
    }

    private void displayPastPaymentSection() {
        View paymentCard = findViewById(R.id.wp_billingaccountdetails_pastpaymentcard);
        // Made visible first and hidden again below when the recent-payments feature is off.
        paymentCard.setVisibility(View.VISIBLE);

        TextView paymentAmount = ((TextView) paymentCard.findViewById(R.id.wp_billingaccountdetails_pastpaymentamount));
        TextView paymentText = ((TextView) paymentCard.findViewById(R.id.wp_billingaccountdetails_pastpaymenttext));
        View paymentButtonFrame = paymentCard.findViewById(R.id.wp_billingaccountdetails_pastpaymentbuttonframe);
        TextView paymentButton = ((TextView) paymentCard.findViewById(R.id.wp_billingaccountdetails_pastpaymentbuttontext));

        // set up view depending on whether there's a past payment. If no payment, disable the button
        if(Session.isFeatureEnabled("ACCOUNTRECENTPAYMENTS")) {
            ParcelableList<RecentPayment> payments = _details.getRecentPayments();

            paymentCard.setVisibility(View.VISIBLE);

            int icon;

            if (LocaleUtil.isUSLocale()) {
                icon = R.drawable.wp_icon_payments;
            } else {
                icon = R.drawable.wp_icon_payments_world;
            }

            // Entry 0 of the payment list supplies the amount and date; only a non-empty list gets
            // click listeners.
            if (payments != null && payments.getObjectList().size() > 0) {
                paymentButtonFrame.setEnabled(true);
                paymentCard.setEnabled(true);
                paymentAmount.setVisibility(View.VISIBLE);

                paymentAmount.setText(GenericUtil.getFormattedCurrency(payments.getObjectList().get(0).getPaymentAmount()));
                paymentText.setText(getString(R.string.wp_billing_accountlastrecentpayment, DateUtil.dateToString(getBaseContext(), payments.getObjectList().get(0).getPaymentDate(), DateUtil.DateFormatType.DATE)));

                UiUtil.setTextDrawableTop(this, paymentButton, icon, _iconSize, _enabledColor);

                paymentButtonFrame.setOnClickListener(this);
                paymentCard.setOnClickListener(this);
            } else {
                // With no payments, the card and button are disabled and no listener is attached
                // here, so onClick is not reached from them.
                paymentAmount.setText(R.string.wp_billing_accountsummarynoamount);
                paymentAmount.setTextColor(AndroidApi.getColor(this, R.color.wp_general_dark_text_color));
                paymentText.setText(R.string.wp_billing_accountdetailsnorecentpayments);

                UiUtil.setTextDrawableTop(this, paymentButton, icon, _iconSize, _disabledColor);

                paymentButtonFrame.setEnabled(false);
                paymentCard.setEnabled(false);
            }
        }else{
            paymentCard.setVisibility(View.GONE);

        }


    }

    private void updatePaperlessSection() {
        // With no known status, the card keeps whatever visibility the layout gives it and gets no
        // listeners.
        if (_paperlessStatus != null) {
            View paperlessCard = findViewById(R.id.wp_billingaccountdetails_paperlesscard);
            TextView headerText = (TextView) paperlessCard.findViewById(R.id.wp_paperlessbilling_title);
            TextView mainText = (TextView) paperlessCard.findViewById(R.id.wp_paperlessbilling_text);
            TextView buttonView = (TextView) paperlessCard.findViewById(R.id.wp_paperlessbutton_text);

            buttonView.setTextColor(_enabledColor);

            // Declined and NoResponse show a sign-up prompt; SignedUp shows cancel text with a
            // cancel button only when the caller allowed it. Other statuses leave the card's
            // visibility as it was.
            if (_paperlessStatus == PaperlessStatus.Declined || _paperlessStatus == PaperlessStatus.NoResponse) {
                paperlessCard.setVisibility(View.VISIBLE);
                headerText.setVisibility(View.VISIBLE);
                headerText.setText(R.string.wp_paperlessbilling_buttonlabel);

                mainText.setVisibility(View.VISIBLE);
                mainText.setText(R.string.wp_billing_accountdetailspaperlesssignup);

                buttonView.setText(R.string.wp_paperlessbilling_signup_button);
                UiUtil.setTextDrawableTop(this, buttonView, R.drawable.wp_icon_paperless, _iconSize, _enabledColor);
                buttonView.setVisibility(View.VISIBLE);
            } else if (_paperlessStatus == PaperlessStatus.SignedUp) {
                paperlessCard.setVisibility(View.VISIBLE);
                headerText.setVisibility(View.VISIBLE);
                headerText.setText(R.string.wp_billing_accountdetailspaperlesstitle);

                mainText.setVisibility(View.VISIBLE);
                mainText.setText(R.string.wp_billing_accountdetailspaperlesscancel);

                if (_allowPaperlessCancel) {
                    buttonView.setText(R.string.wp_paperlessbilling_cancel_button);
                    UiUtil.setTextDrawableTop(this, buttonView, R.drawable.wp_icon_cancel, _iconSize, _enabledColor);
                    buttonView.setVisibility(View.VISIBLE);
                } else {
                    buttonView.setVisibility(View.GONE);
                }
            }

            // Paperless clicks use their own listeners rather than onClick; both the card and the
            // button frame open the signup screen.
            paperlessCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    paperlessClick(v);
                }
            });
            // The button frame is looked up in the whole activity, not inside the paperless card.
            findViewById(R.id.wp_paperlessbutton_frame).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    paperlessClick(v);
                }
            });
        }
    }

    /************************************** Event Handling **************************************/
    private BillingService.IOnBillingAccountDetailsLoadListener _callback = new BillingService.IOnBillingAccountDetailsLoadListener() {

        @Override
        public void onBillingAccountDetailsLoaded(BillDetail details) {
            // _details must be set before displayData because every section reads it;
            // _isDataLoaded is set only after the display finishes.
            _details = details;
            displayData();
            _isDataLoaded = true;

        }

        @Override
        public void onBillingAccountDetailsNotLoaded(CallInformation callInformation) {
            // Failures go to the base class handler, and nothing is displayed here.
            handleFailedTask(callInformation, true);
        }
    };

    /**
     * The sender is ignored; every caller opens the same signup screen, and its result returns
     * under REQUEST_CODE_PAPERLESS_SIGNUP.
     */
    public void paperlessClick(View sender) {
        startActivityForResult(new Intent(this, PaperlessSignupActivity.class), REQUEST_CODE_PAPERLESS_SIGNUP);
    }

    @Override
    public void onClick(View v) {
        // Each view has a single id and the checks below test different ids, so at most one branch
        // runs per click.
        int id = v.getId();
        // Pay button
        if (id == R.id.wp_billingaccountdetails_paybuttonframe || id == R.id.wp_billingaccountdetails_paycard) {
            // We cant navigate to the web bill pay page without the external billing page feature.
            if (Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.EXTERNALBILLINGPAGE) && WebPageService.isMobileOptimizedFeatureAvailable()) {
                startActivityForResult(WebBillPaymentActivity.makeBillPayIntent(this, _currentBill), REQUEST_CODE_BILL_PAYMENT);
            } else {
                Intent intent = new Intent(this, BillPaymentActivity.class);
                intent.putExtra(SELECTED_BILL, _currentBill);
                startActivityForResult(intent, REQUEST_CODE_BILL_PAYMENT);
            }
        }
        if(id == R.id.wp_billingaccountdetails_pastpaymentbuttonframe || id == R.id.wp_billingaccountdetails_pastpaymentcard){
            // Passes the loaded payment list to the recent payments screen; this is not launched
            // for a result.
            startActivity(RecentPaymentsActivity.makeIntent(this, _details.getRecentPayments().getObjectList()));
        }
        if(id == R.id.wp_billingaccountdetails_statementbuttonframe || id == R.id.wp_billingaccountdetails_statementcard){
            // With viewable statements the list opens; with only unviewable ones an alert explains
            // why; with neither nothing happens.
            ParcelableList<Statement> statements = _details.getStatements();
            if(statements != null && statements.getObjectList().size() > 0){
                openRecentStatement();
            } else if(_details.areUnviewableStatementsAvailable()) {
                displayOkAlert(R.string.wp_billing_accountdetailsunviewstatavailable);
            }
        }
    }

    private void openRecentStatement(){
        // Launched for a result so the ids of statements read there come back to
        // onPostLoginActivityResult.
        startActivityForResult(RecentStatementActivity.makeIntent(this, _details.getStatements().getObjectList(), _details.areUnviewableStatementsAvailable()), REQUEST_CODE_STATEMENTS);
    }

    /***************************** Abstract Implementation Methods ******************************/
    @Override
    protected void displayData() {
        // remove the loader
        _loader.setVisibility(View.GONE);

        // Display the data
        displayTitleSection();
        // The sections run in a fixed order after the title; the paperless section reads only the
        // paperless fields, the others read _details.
        displayBillPaySection();
        updatePaperlessSection();
        displayStatementSection();
        displayPastPaymentSection();
        _isDataDisplayed = true;
    }

    @Override
    protected boolean isDataDisplayed() {
        // The base activity checks these two flags to decide whether data still needs loading or
        // showing.
        return _isDataDisplayed;
    }

    @Override
    protected boolean isDataReady() {
        return _isDataLoaded;
    }

    @Override
    protected Object packNonConfigurationInstance() {
        // Nothing is carried across a configuration change, and unpacking always reports that
        // nothing was restored.
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object data) {
        return false;
    }

    /**
     * No state is written to or read from the saved instance bundle; the bill is read again from
     * the launching intent.
     */
    @Override
    protected void packInstanceState(Bundle bundle) {

    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected void onPostLoginActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 is the result code for a completed payment
        if (requestCode == REQUEST_CODE_BILL_PAYMENT && resultCode == BillPaymentActivity.RESULT_CODE_ACCOUNT_PAYMENT) {
            // Marks the result so the caller knows a payment happened, and invalidates alerts
            // since balances may have changed.
            _resultIntent.putExtra("AccountPaymentMade", true);
            // invalidate alerts for the current patient
            AlertsManager.getInstance().invalidateAlertsForPatient(this, Session.getCurrentPatient());

            // Forces a server reload so the new balance is fetched; the callback redraws again
            // when the fresh details arrive.
            doLoad(true);
            displayData();
        }
        // The status is updated only when the signup screen reports PaperlessUpdateSuccess. If
        // parsing throws, both the old status and the changed flag stay as they were.
        if (requestCode == REQUEST_CODE_PAPERLESS_SIGNUP) {
            if (data != null) {
                Bundle returnBundle = data.getExtras();
                if (returnBundle != null && returnBundle.getBoolean("PaperlessUpdateSuccess")) {
                    try {
                        _paperlessStatus = PaperlessStatus.getEnum(returnBundle.getString(BillingDetailsActivity.PAPERLESS_STATUS));
                        _paperlessStatusChanged = true;
                        updatePaperlessSection();
                    } catch(Exception e) {
                    }
                }
            }
        }
        // Read ids go into a set, so duplicates collapse; a non-empty set flags StatementRead for
        // the caller and invalidates alerts.
        if (requestCode == REQUEST_CODE_STATEMENTS) {
            if (data != null) {
                Bundle returnBundle = data.getExtras();
                if (returnBundle != null) {
                    String[] readIDsArr = returnBundle.getStringArray("readIDs");
                    HashSet<String> readIDs = new HashSet<String>();
                    readIDs.addAll(Arrays.asList(readIDsArr));

                    if (readIDs.size() > 0) {
                        _resultIntent.putExtra("StatementRead", true);

                        // invalidate alerts for the current patient
                        AlertsManager.getInstance().invalidateAlertsForPatient(this, Session.getCurrentPatient());
                    }

                    // Update the items to be marked read
                    if(_details != null && _details.getStatements() != null) {
                        // Statements are matched to read ids by bill number; for example, read ids
                        // {"A"} against bills A and B marks only A as viewed.
                        for (Statement s : _details.getStatements().getObjectList()) {
                            if (readIDs.contains(s.getBillNumber())) {
                                s.setViewed(true);
                            }
                        }
                    }

                    // Runs whenever the statements screen returns extras, whether or not anything
                    // was read.
                    DeviceUtil.deleteExternalFiles(BillingDetailsActivity.this);
                }
            }
        }
    }

    @Override
    public void finish() {
        // return a result
        if (_paperlessStatusChanged) {
            // Writes the status id only after a successful paperless update, under the same key
            // the caller used to pass it in.
            _resultIntent.putExtra(PAPERLESS_STATUS, _paperlessStatus.getID());
        }
        // The result is always RESULT_OK, carrying the launching intent with any flags added
        // during the visit.
        setResult(RESULT_OK, _resultIntent);
        super.finish();
    }

    public static Intent makeIntent(Context context, int requestCode, String patientId) {
        // not used by this activity
        return null;
    }
}
