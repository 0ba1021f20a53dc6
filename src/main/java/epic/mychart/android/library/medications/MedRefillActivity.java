package epic.mychart.android.library.medications;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.billing.BillPaymentActivity;
import epic.mychart.android.library.billing.BillPaymentRequest;
import epic.mychart.android.library.billing.BillingUtils;
import epic.mychart.android.library.billing.CreditCard;
import epic.mychart.android.library.billing.CreditCardsAndSettings;
import epic.mychart.android.library.billing.PaymentConfirmationActivity;
import epic.mychart.android.library.billing.PaymentResponse;
import epic.mychart.android.library.billing.WebBillPaymentActivity;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customviews.CustomButton;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.fragments.TimePickerFragment;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.messages.ToastingLengthFilter;
import epic.mychart.android.library.utilities.AndroidApi;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.CustomXmlSerializer;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.IAsyncListener;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.UiUtil;
import epic.mychart.android.library.utilities.XmlUtil;
import epic.mychart.android.library.webapp.WebPageService;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

//Class that allows managing prerequisites for sending a medication refill request.
public class MedRefillActivity extends TitledMyChartActivity implements DatePickerFragment.IDatePickerListener, TimePickerFragment.ITimePickerListener {

    /**
     * Sentinel for "no pharmacy selected" and for "no error yet" in isValidInput and
     * sendRefillRequest; the response handler tells it apart from real errors by sign, so it
     * relies on string resource ids being positive.
     */
    private final static int UNSPECIFIED = -1;
    private final static int NO_VALIDATION_ERROR = -1;
    /**
     * Intent extra keys; the ID list and the comment list are parallel, with comment i belonging
     * to medication ID i, and both must be present because onCreateInitialize reads them without a
     * null check.
     */
    public static final String MEDICATIONIDS_LIST = "MedicationIDsList";
    public static final String REFILLCOMMENTS_LIST = "RefillCommentsList";
    /**
     * Read only in onPreferredPharmaciesLoaded: the parcelable pharmacy list that may be prepended
     * to the preferred ones, and the ID of a pharmacy to preselect.
     */
    public static final String FILL_PHARMACIES = "FillPharmacies";
    public static final String COMMON_PHARMACY_ID = "CommonPharmacyID";
    /**
     * Unlike the keys above, this is compared case-insensitively with the status in the refill
     * response; any other non-null status that is not one of the pickup-time codes becomes a
     * generic refill error.
     */
    public static final String REFILL_SUCCESS = "Success";

    /**
     * Bundle keys for packInstanceState and unpackInstanceState; the first five are written only
     * once the pharmacy list has loaded.
     */
    private final static String PARCEL_PHARMACY_LIST = "ParcelPharmacyList";
    private final static String PARCEL_SELECTED_PHARMACY_INDEX = "SelectedPharmacyIndex";
    private final static String PARCEL_ALLOW_FREETEXT_PHARMACY = "AllowFreeTextPharmacy";
    private final static String PARCEL_VISIBLE_PHARMACY_LIST = "ParcelVisiblePharmacyList";
    private final static String PARCEL_SUPPORTED_DELIVERY_METHODS = "ParcelSupportedDeliveryMethods";
    private final static String PARCEL_PICKUP_DATETIME = "PickupDateTime";
    /**
     * Stored whenever a delivery method is selected, independently of whether the pharmacy list
     * was loaded.
     */
    private final static String PARCEL_SELECTED_DELIVERY_METHOD = ".medications.MedRefillActivity#selectedDeliveryMethod";

    //The service response codes.
    private final static String PICKUP_TIME_TOO_SOON = "PickupTimeTooSoon";
    /**
     * Mapped in sendRefillRequest to specific pickup-time error strings; the status is only
     * examined when no payment result is being checked.
     */
    private final static String PICKUP_TIME_OUTSIDE_WORKING_HOURS = "PickupTimeOutsideWorkingHours";

    /**
     * Cap enforced while typing by the length filter set in setupBasicLayout, and also inserted
     * into that filter's toast text.
     */
    public static final int REFILL_COMMENTS_LENGTH_MAX = 500;

    /**
     * Request codes that let onPostLoginActivityResult tell the in-app card picker's result apart
     * from the web picker's result, since each returns different extras.
     */
    private final static int REQUEST_CODE_SELECT_CREDIT_CARD = 1;
    private final static int REQUEST_CODE_SELECT_CREDIT_CARD_WEB = 2;

    /**
     * Session medication list; requested IDs are looked up in it, and updateMedsList changes its
     * entries in place before writing it back to the session.
     */
    private ArrayList<Medication> _medicationList;
    /**
     * Order of these IDs drives the row order in updateMedsDisplay and the element order in both
     * request XML bodies.
     */
    private ArrayList<String> _medicationIDsForRefill;
    private ArrayList<String> _medicationRefillComments;
    /**
     * Full pharmacy list after loading; didSelectPharmacy can append free-text pharmacies to it.
     */
    private ArrayList<Pharmacy> _pharmacies;
    /**
     * Subset of _pharmacies that supports the selected delivery method, rebuilt by
     * setVisiblePharmacies; once it exists, _selectedPharmacyIndex refers to positions in this
     * list, not in _pharmacies.
     */
    private ArrayList<Pharmacy> _visiblePharmacies;
    private RelativeLayout _pickupTimeLayout;
    private RelativeLayout _paymentAmountLayout;
    private TableLayout _medsNameTableLayout;
    private TextView _pharmacyNameView;
    private TextView _pickupTimeView;
    private AlertDialog _pharmacyAlert;
    private boolean _allowFreeTextPharmacy;
    /**
     * UNSPECIFIED when nothing is selected; otherwise an index into _visiblePharmacies, or into
     * _pharmacies while _visiblePharmacies is still null.
     */
    private int _selectedPharmacyIndex;
    private EditText _refillComments;
    private MedRefillPharmaciesListAdapter _pharmacyAdapter;
    /**
     * Formatted pickup strings written into the refill XML; both are empty until a pickup date is
     * chosen, and they are cleared again by resetTime.
     */
    private String _pickupDate;
    private String _pickupTime;
    private Date _pickupDateTime;
    /**
     * Server flag from the pharmacies response; the pickup time row is shown only when it is set
     * and the selected pharmacy is integrated.
     */
    private boolean _showPickupDateTime;
    /**
     * Set when the time picker was cancelled, so only the date is displayed;
     * updatePickupDateTimeDisplay checks it.
     */
    private boolean _showDateOnly;

    private View _refillBody;
    private View _medrefillloading;
    /**
     * Payment information for the selected pharmacy and medications; null until loadPreAuthInfo
     * completes, and many payment decisions treat null as "no payment".
     */
    private MedRefillPaymentInfoResponse _preAuthInfo;
    private MedicationRefillResponse _refillResponse;
    private CustomButton _requestButton;
    /**
     * Built by onDatePicked and completed with an hour and minute by onTimePicked;
     * launchTimePicker needs it to be non-null.
     */
    private Calendar _pickupDateCalendar;
    /**
     * Brand tint used as the colour of tappable values; it must be set before findViews applies
     * it.
     */
    private int _selectableColor;
    private TextView _paymentAmount;
    private TextView _paymentMethodName;
    private TextView _optionsSectionHeader;
    private TextView _medicationsSectionHeader;
    private RelativeLayout _paymentMethodLayout;
    private CreditCardsAndSettings _cardsAndSettings;
    /**
     * Card picker state; -1 means no saved card is chosen, and removeDeliveryMethod restores these
     * defaults.
     */
    private int _savedCardCount;
    private int _selectedCardIndex = -1;
    private CreditCard _selectedCard;
    private boolean _isPharmacyLoaded;
    private boolean _isPaymentRequired;
    /**
     * Security code returned by the in-app card picker; it is handed back to the picker on the
     * next launch and written as Cvv in the refill XML.
     */
    private String _securityCode;
    /**
     * Payment category; displayDeliveryMethod sets it automatically when the pharmacy offers
     * exactly one.
     */
    private Category _selectedPaymentMethod;
    private Locale _defaultLocale;

    private RelativeLayout _deliveryMethodLayout;
    private DeliveryMethod _selectedDeliveryMethod;
    private ArrayList<DeliveryMethod> _supportedDeliveryMethods;
    private MedRefillDeliveryOptionListAdapter _deliveryMethodsAdapter;
    private AlertDialog _deliveryMethodAlert;
    /**
     * Shown by the delivery option list; passed as an empty string when the response had none.
     */
    private String _mailingAddress;
    /**
     * Set by the pickup branch of displayDeliveryMethod; isValidInput and shouldCollectPayment use
     * it to skip all payment requirements.
     */
    private boolean _isPickUpSelected;
    private TextView _deliveryMethodView;
    private View _deliveryMethodRowSeparator;
    private View _pickupTimeRowSeparator;
    private View _paymentMethodRowSeparator;
    private View _paymentAmountRowSeparator;
    /** Whether this org supports med refill using direct refill security */
    private final boolean _hasDirectRefillSecurity = Session.isFeatureEnabled("MEDSDIRECTREFILL");
    /**
     * When on, each medication row shows its own comment, so setupBasicLayout hides the overall
     * comments box.
     */
    private final boolean _medLevelCommentsEnabled = Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.MED_LEVEL_COMMENTS);

    /**
     * Tells the picker dismissal callbacks whether another picker is replacing the one being
     * closed, so that the locale and orientation are restored only when the last picker closes.
     */
    private dialogDismissReason _dismissReason = dialogDismissReason.CANCEL;

    /**
     * CANCEL is the resting value, FINISHED marks a completed or reset pick, and
     * LAUNCHANOTHERDIALOG marks a chained picker; the callbacks compare only the constants.
     */
    private enum dialogDismissReason {
        CANCEL(0),
        FINISHED(1),
        LAUNCHANOTHERDIALOG(2),
        OTHER(3);

        private int value;

        private dialogDismissReason(int value) {
            this.value = value;
        }

        private int getValue() {
            return this.value;
        }
    }

    /**
     * The returned intent carries no extras; onCreateInitialize calls getExtras() without a null
     * check, so callers must add MEDICATIONIDS_LIST and REFILLCOMMENTS_LIST, and may add
     * FILL_PHARMACIES and COMMON_PHARMACY_ID.
     */
    public static Intent makeIntent(Context context) {
        return new Intent(context, MedRefillActivity.class);
    }

    @Override
    protected int layoutID() {
        return R.layout.wp_med_refill;
    }

    @Override
    public void onCreateInitialize(Bundle savedInstanceState) {
        super.onCreateInitialize(savedInstanceState);

        // Reset before any view code runs, so the pickup strings are empty rather than null when
        // written to XML.
        _selectedPharmacyIndex = UNSPECIFIED;
        _pickupDate = "";
        _pickupTime = "";
        _medicationList = Session.getMedicationList();
        // The comment list is indexed by the same position as the ID list in updateMedsDisplay and
        // getRefillRequestXML, so both lists must be the same length.
        _medicationIDsForRefill = getIntent().getExtras().getStringArrayList(MEDICATIONIDS_LIST);
        _medicationRefillComments = getIntent().getExtras().getStringArrayList(REFILLCOMMENTS_LIST);
        // Captured so that onDateDismissed and onTimeDismissed can restore the default locale
        // after the pickers replace it with the formatter locale.
        _defaultLocale = Locale.getDefault();
    }

    @Override
    protected void setupBasicLayout() {
        this.setTitle(CustomStrings.get(this, CustomStrings.StringType.RxRefillDetailsHeader));
        // With no theme, _selectableColor keeps its default of 0; it must be set before findViews,
        // which applies it as a text colour.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if(theme != null)
            _selectableColor = theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR);

        findViews();

        // Two filters in sequence: a length cap that shows a toast naming the 500-character limit,
        // then a character-set filter.
        _refillComments.setFilters(new InputFilter[] {new ToastingLengthFilter(this, REFILL_COMMENTS_LENGTH_MAX, getString(R.string.wp_medicationrefill_refillCommentsMaxlength, String.valueOf(REFILL_COMMENTS_LENGTH_MAX))), new CharacterSetInputFilter(this) });

        // The delivery method row is shown only with direct refill;
        // handleDefaultDeliveryMethodDisplay may hide it again once the pharmacies load.
        if (_hasDirectRefillSecurity) {
            _deliveryMethodLayout.setVisibility(View.VISIBLE);
            _deliveryMethodRowSeparator.setVisibility(View.VISIBLE);
        }

        if(_medLevelCommentsEnabled){
            _refillComments.setVisibility(View.GONE);
        } else {
            _refillComments.setVisibility(View.VISIBLE);
        }

        // First render happens before any payment information exists, so rows show names,
        // descriptions and comments but no prices.
        updateMedsDisplay(false);
        updatePickupDateTimeDisplay();
    }

    private void findViews() {
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // Null when there is no organisation theme; in that case the root and headers keep their
        // layout colours.
        Integer backgroundColor = theme != null ? theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR) : null;
        if (backgroundColor != null)
            findViewById(R.id.medicationRefillRoot).setBackgroundColor(backgroundColor);

        // Null checks let a layout leave out headers and value views, but views that are not
        // checked here, such as the request button, body, loading view and row layouts, are used
        // directly elsewhere and must exist.
        _medicationsSectionHeader = (TextView)findViewById(R.id.medicationrefill_medsheader);
        if (_medicationsSectionHeader != null) {
            if (backgroundColor != null)
                _medicationsSectionHeader.setBackgroundColor(backgroundColor);
            _medicationsSectionHeader.setTextColor(_selectableColor);
        }

        _optionsSectionHeader = (TextView)findViewById(R.id.medicationrefill_optionsheader);
        if (_optionsSectionHeader != null) {
            if (backgroundColor != null)
                _optionsSectionHeader.setBackgroundColor(backgroundColor);
            _optionsSectionHeader.setTextColor(_selectableColor);
        }

        _medrefillloading = findViewById(R.id.medicationrefill_loading);
        _medsNameTableLayout = (TableLayout) findViewById(R.id.medicationrefill_medsTable);
        _pharmacyNameView = (TextView) findViewById(R.id.medicationrefill_pharmacyName);
        if (_pharmacyNameView != null)
        {
            _pharmacyNameView.setTextColor(_selectableColor);
        }

        _pickupTimeView = (TextView) findViewById(R.id.medicationrefill_refillPickupTime);
        if (_pickupTimeView != null)
        {
            _pickupTimeView.setTextColor(_selectableColor);
        }

        _refillComments = (EditText) findViewById(R.id.medicationrefill_comments);
        _requestButton = (CustomButton) findViewById(R.id.medicationrefill_requestButton);
        // Tapping the button runs refillRequest, which validates with visible errors before
        // sending.
        _requestButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refillRequest(v);
                }
            });

        _refillBody = findViewById(R.id.medicationrefill_body);
        _paymentMethodName = (TextView)findViewById(R.id.medicationrefill_paymentMethodName);
        if (_paymentMethodName != null)
        {
            _paymentMethodName.setTextColor(_selectableColor);
        }

        _paymentAmount = (TextView)findViewById(R.id.medicationrefill_paymentAmount);
        _deliveryMethodView = (TextView)findViewById(R.id.medicationrefill_refillDeliveryMethod);
        _paymentMethodLayout = (RelativeLayout) findViewById(R.id.medicationrefill_selectPaymentMethod);
        _pickupTimeLayout = (RelativeLayout) findViewById(R.id.medicationrefill_selectPickupTime);
        _deliveryMethodLayout = (RelativeLayout) findViewById(R.id.medicationrefill_selectDeliveryMethod);
        _paymentAmountLayout = (RelativeLayout) findViewById(R.id.medicationrefill_paymentAmountLayout);
        if (_paymentAmount != null)
        {
            _paymentAmount.setTextColor(_selectableColor);
        }

        _deliveryMethodRowSeparator = findViewById(R.id.medicationrefill_rowSeparatorDeliveryMethod);
        _paymentAmountRowSeparator = findViewById(R.id.medicationrefill_rowSeparatorPaymentAmount);
        _paymentMethodRowSeparator = findViewById(R.id.medicationrefill_rowSeparatorPaymentMethod);
        _pickupTimeRowSeparator = findViewById(R.id.medicationrefill_rowSeparatorPickupTime);
    }

    /**
     * Re-renders the pickup label from _pickupDateTime and refreshes _pickupDate and _pickupTime,
     * which go into the XML; when _pickupDateTime is null the label is left as it was.
     */
    private void updatePickupDateTimeDisplay()
    {
        if(_hasDirectRefillSecurity) {
            if (_pickupDateTime != null) {
                _pickupDate = DateUtil.dateToString(this, _pickupDateTime);
                if (_showDateOnly) {
                    // Date-only mode leaves _pickupTime with whatever it last held, because only
                    // the date string is refreshed here.
                    changeText(_pickupTimeView, _pickupDate);
                }
                else {
                    _pickupTime = DateUtil.dateToString(this, _pickupDateTime, DateUtil.DateFormatType.TIME);
                    changeText(_pickupTimeView, getString(R.string.wp_medicationrefill_pickupDateTime, _pickupDate, _pickupTime));
                }
            }
        }
        else {
            // Without direct refill there is no pickup scheduling, so the row is hidden whatever
            // the other state.
            _pickupTimeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds one table row per medication; the flag picks between plain rows built from the
     * requested IDs and priced rows built from the payment-information order list.
     */
    private void updateMedsDisplay(boolean isRefillPreAuthCallCompleted) {
        LayoutInflater inflater = getLayoutInflater();
        // Create a layout for each med
        _medsNameTableLayout.removeAllViews();

        // Priced rows need both a response and a caller that says the payment call completed; for
        // example, displayDeliveryMethod passes false for pickup even when _preAuthInfo exists.
        if (_preAuthInfo == null || !isRefillPreAuthCallCompleted) {
            int i = 0;
            for (String orderID : _medicationIDsForRefill) {
                // Lookup by order ID in the session list; the result is passed straight to the
                // display manager.
                Medication med = MedicationUtil.getMedicationWithID(orderID, _medicationList);
                TableRow medTableRow = (TableRow) inflater.inflate(R.layout.wp_med_name_with_price, _medsNameTableLayout, false);

                // Fill in the med name and description.
                TextView medName = (TextView) medTableRow.findViewById(R.id.medname);
                TextView medCommonName = (TextView) medTableRow.findViewById(R.id.medcommonname);
                changeText(medName, MedicationDisplayManager.getDisplayName(med, this));

                // Set the med Refill comments if present.
                TextView medComment = (TextView) medTableRow.findViewById(R.id.medcomment);
                // The counter advances once per ID, pairing comment i with ID i.
                String comment = _medicationRefillComments.get(i++);
                if(StringUtil.isNullOrEmpty(comment)) {
                    medComment.setVisibility(View.GONE);
                } else {
                    changeText(medComment, getString(R.string.wp_medicationrefill_commentText, comment));
                    medComment.setTypeface(null, Typeface.ITALIC);
                    medComment.setVisibility(View.VISIBLE);
                }

                // Fill in the med common name or description.
                String desc = MedicationDisplayManager.getMedicationDescription(med, this);
                if (!StringUtils.isNullOrWhiteSpace(desc)) {
                    medCommonName.setVisibility(View.VISIBLE);
                    changeText(medCommonName, desc);
                }
                else {
                    medCommonName.setVisibility(View.GONE);
                }
                _medsNameTableLayout.addView(medTableRow);
            }
        } else {
            // Rows follow the response's order list, but comments are still taken by position, so
            // row i gets the comment of the ith requested ID.
            ArrayList<MedRefillOrder> medRefillOrderList = _preAuthInfo.getMedRefillOrderList();
            if (medRefillOrderList != null) {
                // The price column is filled only if at least one order has an estimated price;
                // for example, prices of 12.50 and none give a formatted 12.50 and the no-amount
                // text, while two missing prices leave both price views as inflated.
                boolean estimatedPricesFound = false;
                for(MedRefillOrder medRefillOrder : medRefillOrderList){
                    if(medRefillOrder.getEstimatedPrice() != null){
                        estimatedPricesFound = true;
                        break;
                    }
                }
                // Separate counter for the comment list, as in the plain branch.
                int i = 0;
                for(MedRefillOrder medRefillOrder : medRefillOrderList){
                    Medication med = MedicationUtil.getMedicationWithID(medRefillOrder.getOrderID(), _medicationList);
                    TableRow medTableRow = (TableRow) inflater.inflate(R.layout.wp_med_name_with_price, _medsNameTableLayout, false);
                    TextView medName = (TextView) medTableRow.findViewById(R.id.medname);
                    TextView medCommonName = (TextView) medTableRow.findViewById(R.id.medcommonname);
                    TextView medPrice = (TextView) medTableRow.findViewById(R.id.medprice);
                    changeText(medName, MedicationDisplayManager.getDisplayName(med, this));

                    //Set the med Refill comments if present.
                    TextView medComment = (TextView) medTableRow.findViewById(R.id.medcomment);
                    String comment = _medicationRefillComments.get(i++);
                    if(StringUtil.isNullOrEmpty(comment)) {
                        medComment.setVisibility(View.GONE);
                    } else {
                        changeText(medComment, getString(R.string.wp_medicationrefill_commentText, comment));
                        medComment.setTypeface(null, Typeface.ITALIC);
                        medComment.setVisibility(View.VISIBLE);
                    }

                    // Fill in the med common name or description.
                    String desc = MedicationDisplayManager.getMedicationDescription(med, this);
                    if (!StringUtils.isNullOrWhiteSpace(desc)) {
                        medCommonName.setVisibility(View.VISIBLE);
                        changeText(medCommonName, desc);
                    }
                    else {
                        medCommonName.setVisibility(View.GONE);
                    }
                    if(estimatedPricesFound){
                        if(medRefillOrder.getEstimatedPrice() != null){
                            changeText(medPrice, GenericUtil.getFormattedCurrency(medRefillOrder.getEstimatedPrice()));
                        } else {
                            changeText(medPrice, getString(R.string.wp_billing_accountsummarynoamount));
                        }
                    }

                    _medsNameTableLayout.addView(medTableRow);
                }
            }
        }
    }

    @Override
    protected void doLoad() {
        // isDataReady keeps reporting false until onPreferredPharmaciesLoaded sets
        // _isPharmacyLoaded.
        loadPreferredPharmacies();
    }

    @Override
    protected boolean isDataReady() {
        return _isPharmacyLoaded;
    }

    @Override
    protected void displayData() {
        if (_isPharmacyLoaded)
        {
            // No pharmacies and no free-text entry means a refill cannot be requested, so the
            // request area and button are hidden and a message is shown instead.
            if (_pharmacies.size() == 0 && !_allowFreeTextPharmacy)
            {
                TextView noPharmaciesTextView = (TextView) findViewById(R.id.medicationrefill_pharmaciesEmpty);
                noPharmaciesTextView.setText(CustomStrings.get(this, CustomStrings.StringType.RxRefillNoAvailablePharmacies));
                noPharmaciesTextView.setVisibility(View.VISIBLE);

                findViewById(R.id.medicationrefill_requestView).setVisibility(View.GONE);
                _requestButton.setVisibility(View.GONE);
            }
            else
            {
                if (_selectedPharmacyIndex != UNSPECIFIED) {
                    // Indexes the visible list when it exists, else the full list, matching the
                    // rule on _selectedPharmacyIndex.
                    Pharmacy pharmacy = _visiblePharmacies!= null? _visiblePharmacies.get(_selectedPharmacyIndex) : _pharmacies.get(_selectedPharmacyIndex);
                    changeText(_pharmacyNameView, pharmacy.getName());

                    // Grey out the pharmacy name when there are no configured pharmacies and free text is not allowed.
                    if (_pharmacies.size() == 0 && !_allowFreeTextPharmacy)
                    {
                        _pharmacyNameView.setTextColor(AndroidApi.getColor(this, R.color.wp_SubtleTextColor));
                    }

                    // reselect credit card
                    if (_cardsAndSettings != null) {
                        // Replays the stored card selection so the payment label shows the brand
                        // and last four digits again.
                        didSelectCreditCard(_cardsAndSettings, _selectedCardIndex, _savedCardCount, _securityCode);
                    }
                } else {
                    enableRequestButton(false);
                }

                if (_selectedDeliveryMethod != null) {
                    // Replaying the method selection also rebuilds the visible pharmacies and the
                    // payment rows.
                    didSelectDeliveryMethod(_selectedDeliveryMethod);

                    // A saved pickup time is re-shown only when the restored method is pickup.
                    if (_selectedDeliveryMethod.getType() == DeliveryMethod.DeliveryMethodType.Pickup) {
                        if (_pickupDateTime != null) {
                            didSelectPickupDateTime(_pickupDateTime);
                        }
                    }
                }
            }
        }
        // Always runs last, so the button state reflects everything set above regardless of which
        // branch ran.
        enableRequestButton(isValidInput(false));
    }

    /**
     * Opens the pharmacy chooser built over _visiblePharmacies; it does nothing when there are no
     * pharmacies and free text is not allowed.
     */
    public void selectPharmacyList(View view) {
        //If there are no suggested pharmacies, and they are not allowed to enter free text, then there
        //is nothing to do here.
        if (_pharmacies.size() > 0 || _allowFreeTextPharmacy)
        {
            // Lock the orientation when the pharmacy dialog is showing
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater li = getLayoutInflater();
            View medsDialogView = li.inflate(R.layout.wp_med_pharmacy_list, null);

            builder.setInverseBackgroundForced(true);
            builder.setTitle(R.string.wp_medicationrefill_pharmacyselect);
            // The visible list is built lazily on first open, filtered by the current delivery
            // method, or by pickup when none is selected.
            if (_visiblePharmacies == null || _visiblePharmacies.isEmpty()) {
                setVisiblePharmacies(_selectedDeliveryMethod);
            }

            // With direct refill, free-text entry is offered only while pickup is selected;
            // without it, the server flag alone decides.
            boolean allowFreeTextPharmacy = _allowFreeTextPharmacy;
            if(_hasDirectRefillSecurity){
                allowFreeTextPharmacy = allowFreeTextPharmacy && _isPickUpSelected;
            }
            _pharmacyAdapter = new MedRefillPharmaciesListAdapter(this, R.layout.wp_med_pharmacy_row, _visiblePharmacies, _selectedPharmacyIndex, allowFreeTextPharmacy);
            ListView lv = (ListView) medsDialogView.findViewById(R.id.medicationpharmacylist_list);
            lv.setAdapter(_pharmacyAdapter);
            lv.setItemsCanFocus(true);

            lv.setSelectionFromTop(_selectedPharmacyIndex, 0);

            //setup list's listener
            AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> av, View v, int i, long l) {
                    // The adapter selection is updated before comparing, so getSelectedIndex()
                    // below returns the tapped position.
                    _pharmacyAdapter.setSelectedIndex(i);
                    _pharmacyAdapter.notifyDataSetChanged();

                    // Only positions inside _visiblePharmacies complete a choice on tap; positions
                    // past it are left to the adapter and the Done button.
                    if (i < _visiblePharmacies.size())
                    {
                        // didSelectPharmacy runs only on a real change, which avoids a repeat
                        // payment-information request for the same pharmacy.
                        if (_selectedPharmacyIndex != _pharmacyAdapter.getSelectedIndex()) {
                            didSelectPharmacy(_pharmacyAdapter.getSelectedIndex(), _pharmacyAdapter.getFreeTextPharmacy());
                            _pharmacyAdapter.clearFreeTextPharmacy();
                        }

                        _pharmacyAlert.dismiss();
                        // Runs after the dismissal and refreshes both the name and the delivery
                        // display for the current index.
                        updatePharmacyRowWithSelected();
                    }
                }
            };

            AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener(){
                @Override
                public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                }

                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {
                    // When the user starts dragging the list, focus is taken from any text field
                    // so the typed text does not hold focus while its row scrolls.
                    if (i == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                        View focusedView = MedRefillActivity.this.getCurrentFocus();
                        if (focusedView != null && focusedView instanceof EditText) {
                            focusedView.clearFocus();
                        }
                    }
                }
            };

            DialogInterface.OnClickListener doneClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Call to enable the pharmacy adapter to inflate and show the custom pharmacy if required.
                    _pharmacyAdapter.dialogDonePressed();

                    // Done accepts either a newly typed free-text pharmacy or a changed index;
                    // otherwise it just closes.
                    if (_pharmacyAdapter.newPharmacySelected() || _selectedPharmacyIndex != _pharmacyAdapter.getSelectedIndex()) {

                        // Handle the selection of the pharmacy.
                        didSelectPharmacy(_pharmacyAdapter.getSelectedIndex(), _pharmacyAdapter.getFreeTextPharmacy());
                        _pharmacyAdapter.clearFreeTextPharmacy();
                    }
                    _pharmacyAlert.dismiss();
                }
            };


            DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel discards any typed free-text pharmacy before closing.
                    _pharmacyAdapter.clearFreeTextPharmacy();
                    _pharmacyAlert.dismiss();
                }
            };

            lv.setOnItemClickListener(listListener);
            lv.setOnScrollListener(onScrollListener);
            builder.setPositiveButton(R.string.wp_generic_done, doneClickListener);
            builder.setNegativeButton(R.string.wp_generic_cancel, cancelClickListener);

            builder.setView(medsDialogView);
            _pharmacyAlert = builder.create();
            _pharmacyAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Runs on every dismissal path, including item taps, Done and Cancel.
                    _pharmacyAdapter.emptyCustomPharmacy();

                    // Allow the device to orient itself as normal.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            });
            _pharmacyAdapter.notifyDataSetChanged();
            _pharmacyAlert.show();
            // Clearing these flags after show() lets text fields inside the dialog receive focus
            // and bring up the soft keyboard.
            _pharmacyAlert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    public void selectDeliveryMethod(View view) {
        // With zero or one supported method there is nothing to choose, so taps on the row do
        // nothing.
        if (_supportedDeliveryMethods == null || _supportedDeliveryMethods.size() <= 1) {
            //There is at most one choice for delivery method. Don't bother displaying the dialog.
            return;
        }

        // The dialog and its adapter are built on the first open and then reused, so later opens
        // only refresh the adapter.
        if (_deliveryMethodAlert == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater li = getLayoutInflater();
            View dialogView = li.inflate(R.layout.wp_simple_list, null);

            builder.setInverseBackgroundForced(true);
            builder.setTitle(R.string.wp_medicationrefill_deliveryMethod);

            // indexOf gives -1 when no method is selected yet.
            _deliveryMethodsAdapter = new MedRefillDeliveryOptionListAdapter(this, _supportedDeliveryMethods, _mailingAddress != null ? _mailingAddress : "", _supportedDeliveryMethods.indexOf(_selectedDeliveryMethod));
            ListView lv = (ListView) dialogView.findViewById(R.id.Simple_List);
            lv.setAdapter(_deliveryMethodsAdapter);

            // Close the dialog if this item is selected.
            AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    DeliveryMethod dm = _deliveryMethodsAdapter.getItem(position);
                    _deliveryMethodsAdapter.setSelected(position);
                    // didSelectDeliveryMethod runs before the dismissal, so the visible pharmacies
                    // and payment rows are already updated when the dialog closes.
                    didSelectDeliveryMethod(dm);
                    _deliveryMethodAlert.dismiss();
                }
            };
            lv.setOnItemClickListener(listener);

            builder.setView(dialogView);
            _deliveryMethodAlert = builder.create();
        }
        _deliveryMethodsAdapter.notifyDataSetChanged();
        _deliveryMethodAlert.show();
    }

    /**
     * Builds one entry per delivery type, taking the first pharmacy in list order that offers each
     * type; check holds the types not yet seen, and results are appended to any existing list and
     * then sorted.
     */
    private void setSupportedDeliveryMethods(List<Pharmacy> pharmacies) {
        if (_supportedDeliveryMethods == null) {
            _supportedDeliveryMethods = new ArrayList<>();
        }
        // List to keep track of which delivery methods have been added to _supportedDeliveryMethods.
        List<DeliveryMethod.DeliveryMethodType> check = new ArrayList<>(Arrays.asList(DeliveryMethod.DeliveryMethodType.values()));
        // When free text is allowed, a new Pickup entry is added up front so pickup is offered
        // even if no listed pharmacy supports it.
        if (_allowFreeTextPharmacy) {
            // Create DeliveryMethod with type Pickup.
            _supportedDeliveryMethods.add(new DeliveryMethod(DeliveryMethod.DeliveryMethodType.Pickup));
            // Remove from list since it has been added.
            check.remove(DeliveryMethod.DeliveryMethodType.Pickup);
        }

        // Search through pharmacy list to determine what types of delivery methods are supported for those pharmacies.
        // If payment is disabled, only Pickup delivery methods are added.
        for (Pharmacy pharmacy : pharmacies) {
            //If all delivery method types have been added to _supportedDeliveryMethods, stop searching and sort results.
            for (DeliveryMethod dm : pharmacy.getDeliveryMethods()) {
                // Example: free text allowed, pharmacy A offers Pickup and Mail, B offers Courier:
                // a new Pickup is added, Mail comes from A, Courier from B, and then the list is
                // sorted.
                if (check.contains(dm.getType())) {
                    //Add to _supportedDeliveryMethods and remove from check, since there should only ever be one of each type in
                    // _supportedDeliveryMethods.
                    if(dm.getType() == DeliveryMethod.DeliveryMethodType.Pickup || !BillingUtils.shouldDisablePayment())  {
                        _supportedDeliveryMethods.add(dm);
                    }
                    check.remove(dm.getType());
                }
                // Stops scanning as soon as every type has been seen.
                if (check.size() == 0) {
                    sortSupportedDeliveryMethods();
                    return;
                }
            }
        }
        sortSupportedDeliveryMethods();
    }

    /**
     * Enum compareTo orders by declaration order of DeliveryMethodType, so the list always follows
     * that fixed order.
     */
    private void sortSupportedDeliveryMethods() {
        if (_supportedDeliveryMethods == null) {
            return;
        }
        //Sort methods by delivery method type.
        Collections.sort(_supportedDeliveryMethods, new Comparator<DeliveryMethod>() {
            @Override
            public int compare(DeliveryMethod dm1, DeliveryMethod dm2) {
                return dm1.getType().compareTo(dm2.getType());
            }
        });
    }


     /**
      * Rebuilds _visiblePharmacies with the pharmacies that support the given method, or pickup
      * when it is null, and keeps the same pharmacy selected by finding its new index.
      */
     private void setVisiblePharmacies(DeliveryMethod selectedDeliveryMethod) {
        Pharmacy selectedPharmacy = null;
        // On the first build the index still refers to _pharmacies, so the selected pharmacy is
        // read from there.
        if (_visiblePharmacies == null) {
            _visiblePharmacies = new ArrayList<>();
            if (_selectedPharmacyIndex != UNSPECIFIED) {
                selectedPharmacy = _pharmacies.get(_selectedPharmacyIndex);
            }
        } else if (!_visiblePharmacies.isEmpty()) {
            if (_selectedPharmacyIndex != UNSPECIFIED) {
                selectedPharmacy = _visiblePharmacies.get(_selectedPharmacyIndex);
            }
            _visiblePharmacies.clear();
        }

        // Search through full pharmacy list and check the available delivery methods for each one.
        // If a pharmacy supports the selected DeliveryMethodType, add it to _visiblePharmacies.
        for (Pharmacy p : _pharmacies) {
            List<DeliveryMethod> delMethods = p.getDeliveryMethods();
            for (DeliveryMethod dm : delMethods) {
                if (selectedDeliveryMethod != null) {
                    if (selectedDeliveryMethod.getType() == dm.getType()) {
                        _visiblePharmacies.add(p);
                        break;
                    }
                    // If selectedDeliveryMethod is null, only show pharmacies that support pickup.
                } else if (DeliveryMethod.DeliveryMethodType.Pickup == dm.getType()) {
                    _visiblePharmacies.add(p);
                    break;
                }
            }
        }

        // If the previously selected pharmacy still appears in the list, we want to update _selectedPharmacyIndex to
        // match its new index.
        if (selectedPharmacy != null) {
            // indexOf returns -1, which equals UNSPECIFIED, when the pharmacy is filtered out; for
            // example, B at index 2 moves to 1 in [A, B] and becomes unselected in [A].
            _selectedPharmacyIndex = _visiblePharmacies.indexOf(selectedPharmacy);
        }

        // If there is only 1 pharmacy available for the selected delivery method, we can select that pharmacy
        // automatically for the user.
        if (_selectedPharmacyIndex == UNSPECIFIED && _visiblePharmacies.size() == 1) {
            _selectedPharmacyIndex = 0;
        }
    }

    /**
     * Requires a delivery method and a pharmacy, showing an alert for the first one missing; it
     * returns silently when the selected method carries no payment methods.
     */
    public void selectPaymentMethod(View view) {
        if (_selectedDeliveryMethod == null) {
            displayOkAlert(R.string.wp_medicationrefill_deliveryMethodRequired);
        }
        else if (_selectedPharmacyIndex == UNSPECIFIED) {
            displayOkAlert(R.string.wp_medicationrefill_pharmacyRequired);
        }
        else {
            if(_selectedDeliveryMethod.getPaymentMethods() == null) {
                return;
            }

            startPaymentMethodSelectionActivity();
        }
    }

    //Hide the payment and pickup UI elements.
    private void removeDeliveryMethod() {
        // Hides the pickup and payment rows and clears all payment and delivery selection, so the
        // user must enter payment again.
        _pickupTimeLayout.setVisibility(View.GONE);
        _paymentMethodLayout.setVisibility(View.GONE);
        _paymentAmountLayout.setVisibility(View.GONE);

        _paymentMethodRowSeparator.setVisibility(View.GONE);
        _paymentAmountRowSeparator.setVisibility(View.GONE);
        _pickupTimeRowSeparator.setVisibility(View.GONE);
        //Reset payment UI info. User must reenter it.
        _cardsAndSettings = null;
        _savedCardCount = 0;
        _selectedCardIndex = -1;
        _isPickUpSelected = false;
        changeText(_paymentMethodName, R.string.wp_medicationrefill_select);

        _selectedDeliveryMethod = null;
        _selectedPaymentMethod = null;
        _selectedCard = null;
        _isPaymentRequired = false;

        // Called for its side effect of updating the request button; the return value is ignored.
        isValidInput(false);
    }

    //Show pickup or payment UI, depending on the selected delivery method.
    private void displayDeliveryMethod(DeliveryMethod.DeliveryMethodType deliveryMethodType) {
        switch (deliveryMethodType) {
            case Pickup:
                _paymentMethodLayout.setVisibility(View.GONE);
                _paymentMethodRowSeparator.setVisibility(View.GONE);
                _paymentAmountLayout.setVisibility(View.GONE);
                _paymentAmountRowSeparator.setVisibility(View.GONE);
                Pharmacy pharmacy = null;
                // The pharmacy is read from the visible list when it exists, else from the full
                // list if that list has entries.
                if(_selectedPharmacyIndex != UNSPECIFIED) {
                    if (_visiblePharmacies != null) {
                        pharmacy = _visiblePharmacies.get(_selectedPharmacyIndex);
                    } else if (_pharmacies.size() > 0) {
                        pharmacy = _pharmacies.get(_selectedPharmacyIndex);
                    }
                }
                // The pickup time row appears only for an integrated pharmacy when the server
                // enabled pickup times.
                if(_selectedPharmacyIndex != UNSPECIFIED && _showPickupDateTime && pharmacy != null && pharmacy.isIntegrated()) {
                    _pickupTimeLayout.setVisibility(View.VISIBLE);
                    _pickupTimeRowSeparator.setVisibility(View.VISIBLE);
                }
                else {
                    _pickupTimeLayout.setVisibility(View.GONE);
                    _pickupTimeRowSeparator.setVisibility(View.GONE);
                }
                updateMedsDisplay(false);
                updatePickupDateTimeDisplay();
                // Set after the display update; isValidInput on the next line relies on it to skip
                // the delivery and payment checks.
                _isPickUpSelected = true;
                enableRequestButton(isValidInput(false));
                break;
            case Mail:
            case Courier:
                _pickupTimeLayout.setVisibility(View.GONE);
                _pickupTimeRowSeparator.setVisibility(View.GONE);
                _isPickUpSelected = false;
                // Without a method, payment information or a pharmacy, the rows are only redrawn
                // unpriced and the payment rows keep their current visibility.
                if(_selectedDeliveryMethod == null || _preAuthInfo == null || _selectedPharmacyIndex == UNSPECIFIED) {
                    updateMedsDisplay(false);
                    break;
                }
                // Find selected delivery method object inside of visible pharmacy so we can search through the contained PaymentMethods array.
                // If there is only one PaymentMethod, it is selected automatically.
                DeliveryMethod dm = getDeliveryMethodFromPharmacy(_selectedDeliveryMethod.getType(), _visiblePharmacies.get(_selectedPharmacyIndex));
                List<Category>paymentMethods = dm.getPaymentMethods();
                // No payment rows when there are no payment methods or the estimated total is
                // missing or not positive; for example, a total of 0.00 hides them and enables the
                // request button.
                if(paymentMethods == null || paymentMethods.size() <= 0
                        || _preAuthInfo.getTotalEstimatedPrice() == null
                        || _preAuthInfo.getTotalEstimatedPrice().compareTo(BigDecimal.ZERO) <= 0) {
                    _paymentAmountLayout.setVisibility(View.GONE);
                    _paymentAmountRowSeparator.setVisibility(View.GONE);
                    _paymentMethodLayout.setVisibility(View.GONE);
                    _paymentMethodRowSeparator.setVisibility(View.GONE);
                    updateMedsDisplay(false);
                    enableRequestButton(true);
                    break;
                }

                // The amount row shows the total estimated price formatted as currency.
                _paymentAmountLayout.setVisibility(View.VISIBLE);
                _paymentAmountRowSeparator.setVisibility(View.VISIBLE);
                changeText(_paymentAmount, GenericUtil.getFormattedCurrency(_preAuthInfo.getTotalEstimatedPrice()));
                _paymentMethodLayout.setVisibility(View.VISIBLE);
                _paymentMethodRowSeparator.setVisibility(View.VISIBLE);
                // Only a single payment method is chosen automatically and marks payment as
                // required; with several, both stay as they were.
                if(paymentMethods.size() == 1) {
                    _selectedPaymentMethod = paymentMethods.get(0);
                    // True here because payment information exists, so the rows show per-order
                    // prices.
                    updateMedsDisplay(true);
                    _isPaymentRequired = true;
                }
        }
    }

    /**
     * Returns the pharmacy's first entry of the given type, or null when the pharmacy does not
     * offer it.
     */
    private DeliveryMethod getDeliveryMethodFromPharmacy(DeliveryMethod.DeliveryMethodType deliveryMethodType, Pharmacy pharmacy) {
        List<DeliveryMethod> deliveryMethods = pharmacy.getDeliveryMethods();
        for(DeliveryMethod delMethod : deliveryMethods) {
            if(delMethod.getType() == deliveryMethodType) {
                return delMethod;
            }
        }
        return null;
    }

    /**
     * Starts either the web payment page or the in-app card picker for the selected visible
     * pharmacy; onPostLoginActivityResult handles the result according to the request code.
     */
    private void startPaymentMethodSelectionActivity() {
        Pharmacy pharmacy = _visiblePharmacies.get(_selectedPharmacyIndex);

        if(Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.EXTERNALBILLINGPAGE) && WebPageService.isMobileOptimizedFeatureAvailable()){
            // Empty card ID when no card has been chosen yet; otherwise the current card's ID so
            // the page can show it.
            String cardId = _selectedCard != null ? String.valueOf(_selectedCard.getEvpID()) : "";
            startActivityForResult(WebBillPaymentActivity.makeRxPaymentMethodIntent(this, pharmacy.getDepartmentID(), cardId), REQUEST_CODE_SELECT_CREDIT_CARD_WEB);
        }
        else {
            if(_selectedDeliveryMethod != null && _selectedDeliveryMethod.getPaymentMethods() != null) {
                // Both _preAuthInfo and _selectedPaymentMethod are dereferenced here, so this path
                // depends on displayDeliveryMethod having set them; it needs a positive
                // pre-authorization amount.
                if(_preAuthInfo.getTotalPreAuthorizationAmount().compareTo(BigDecimal.ZERO) > 0 && _selectedPaymentMethod.getIndex() == 2) {
                    Intent paymentMethodIntent = new Intent(this, BillPaymentActivity.class);
                    paymentMethodIntent.putExtra("PaymentContext", BillingUtils.PaymentContext.RX_REFILL.ordinal());
                    // The estimated total is passed only when it is positive.
                    if(_preAuthInfo.getTotalEstimatedPrice() != null && _preAuthInfo.getTotalEstimatedPrice().compareTo(BigDecimal.ZERO) > 0){
                        paymentMethodIntent.putExtra("RefillPaymentInformation", _preAuthInfo.getTotalEstimatedPrice());
                    }
                    if(_medicationIDsForRefill != null && _medicationIDsForRefill.size() > 0) {
                        paymentMethodIntent.putExtra("RefillMedicationInformation", _medicationIDsForRefill);
                    }

                    paymentMethodIntent.putExtra("SelectedPharmacy", pharmacy);
                    // Earlier card state is sent along so the picker can show the previous choice
                    // and security code again.
                    if (_cardsAndSettings != null) {
                        paymentMethodIntent.putExtra("CreditCardsAndSettings", _cardsAndSettings);
                        paymentMethodIntent.putExtra("SelectedCardIndex", _selectedCardIndex);
                        paymentMethodIntent.putExtra("SavedCardCount", _savedCardCount);
                        paymentMethodIntent.putExtra("SecurityCode", _securityCode);
                    }
                    startActivityForResult(paymentMethodIntent, REQUEST_CODE_SELECT_CREDIT_CARD);
                }
            }

        }
    }

    public void selectPickupDateTime(View view) {
        // The date picker needs a selected pharmacy because its message shows that pharmacy's
        // hours.
        if (_selectedPharmacyIndex == UNSPECIFIED)
            displayOkAlert(R.string.wp_medicationrefill_pharmacyRequired);
        else
            launchDatePicker(false);
    }

    /**
     * Opens the date picker for the pickup date; the flag makes the message include a "pick a
     * future date" error after a past date was chosen.
     */
    public void launchDatePicker(boolean showPharmacySelectedInPast) {
        //Making sure the default locale is set to ensure the date is generated in the correct code and not the "device-default" locale.
        Locale.setDefault(LocaleUtil.getFormatterLocale());

        // Lock the screen orientation when the date picker is showing.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Resetting to CANCEL means a plain dismissal restores the locale and orientation;
        // onDatePicked sets LAUNCHANOTHERDIALOG after this call when it chains a picker.
        _dismissReason = dialogDismissReason.CANCEL;
        _showDateOnly = false;
        // Reads the visible list, so _visiblePharmacies must already be built.
        Pharmacy selectedPharmacy = _visiblePharmacies.get(_selectedPharmacyIndex);

        // Default to the previously chosen pickup date, or today's date if none was chosen yet.
        Calendar pickupDate = Calendar.getInstance(LocaleUtil.getFormatterLocale());
        // Starts on the previously chosen pickup date, or on today.
        if(_pickupDateTime != null) {
            pickupDate.setTime(_pickupDateTime);
        }
        int year = pickupDate.get(Calendar.YEAR);
        int month = pickupDate.get(Calendar.MONTH);
        int day = pickupDate.get(Calendar.DAY_OF_MONTH);

        CharSequence pharmacyMsg = getPickerMessage(selectedPharmacy, showPharmacySelectedInPast);
        // The Future type restricts the picker to future dates; onDatePicked still checks the date
        // itself.
        DatePickerFragment fragment = new DatePickerFragment(year, month, day, DatePickerFragment.AllowedDateType.Future, null);
        fragment.setMessage(pharmacyMsg);
        fragment.setAcceptButton(this.getString(R.string.wp_medicationrefill_alert_date_positive));
        fragment.show(getSupportFragmentManager(), "MedRefillActivity#launchDatePicker");
    }

    /**
     * Builds the picker message as the pharmacy name, a newline, and its hours, or a no-hours text
     * when they are blank; for example a name and hours give "Main St Pharmacy" on the first line
     * and "9am-5pm" on the second.
     */
    public CharSequence getPickerMessage(Pharmacy pharmacy, boolean showPharmacySelectedInPast) {
        //We get the name of the pharmacy and their scheduled time
        String pharmacyDetails = pharmacy.getName() + "\n";
        if (!StringUtils.isNullOrWhiteSpace(pharmacy.getHours())) {
            pharmacyDetails += pharmacy.getHours();
        } else {
            pharmacyDetails += getString(R.string.wp_medicationrefill_noPharmacyHour);
        }

        if (StringUtils.isNullOrWhiteSpace(pharmacyDetails)) {
            pharmacyDetails = getString(R.string.wp_medicationrefill_noPharmacyHour);
        }

        //If the date was wrong we need to notify the user.
        if (showPharmacySelectedInPast) {
            // For the error case the details go into a template with the future-date error shown
            // in bold.
            return UiUtil.formatStrings(this,
                    new String[]{pharmacyDetails, getString(R.string.wp_datetimepicker_errorPickFuture)},
                    R.string.wp_medicationrefill_datepicker_pastdateselected, new CharacterStyle[][]{null, {new StyleSpan(Typeface.BOLD)}});
        }
        return pharmacyDetails;
    }

    /**
     * Hides the keyboard, then validates with alerts shown and sends only when validation passes.
     */
    public void refillRequest(View view) {
        // Clear focus from the comments box to ensure no text remains on the keypad.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(_refillComments.getWindowToken(), 0);

        if (isValidInput(true)) sendRefillRequest();
    }

    @Override
    protected void onPostLoginActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_SELECT_CREDIT_CARD_WEB:
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    // Only a true "success" extra changes the card; otherwise the earlier card is
                    // kept.
                    if (Boolean.valueOf(extras.getBoolean("success"))) {
                        _selectedCard = extras.getParcelable("SelectedCard");
                        NumberFormat nf = LocaleUtil.getNumberFormat();
                        String expirationDate = getString(R.string.wp_billing_creditcardexpirationdate,
                                nf.format(Integer.parseInt(_selectedCard.getExpirationMonth())),
                                _selectedCard.getExpirationYear());

                        changeText(_paymentMethodName,  getString(BillingUtils.getCardBrandNameResource(_selectedCard.getBrand().getID())) + " " + expirationDate);
                    }
                }
                break;
            case REQUEST_CODE_SELECT_CREDIT_CARD:
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    // Same four values that startPaymentMethodSelectionActivity sent, returned
                    // after the user's choice.
                    int selectedCardIndex = extras.getInt("SelectedCardIndex");
                    int savedCardCount = extras.getInt("SavedCardCount");
                    String securityCode = extras.getString("SecurityCode");

                    CreditCardsAndSettings settings = extras.getParcelable("CreditCardsAndSettings");
                    didSelectCreditCard(settings, selectedCardIndex, savedCardCount, securityCode);
                }
                break;
        }
        enableRequestButton(isValidInput(false));
    }

    /**
     * Stores the picker state and updates the label to the card brand and last four digits.
     */
    private void didSelectCreditCard(CreditCardsAndSettings settings, int selectedCardIndex, int savedCardCount, String securityCode) {
        _cardsAndSettings = settings;
        _selectedCardIndex = selectedCardIndex;
        _savedCardCount = savedCardCount;
        _securityCode = securityCode;

        // With an index of -1, _selectedCard keeps its previous value instead of being cleared.
        if(selectedCardIndex > -1){
            _selectedCard = settings.getCards().get(selectedCardIndex);
        }

        if (_selectedCard != null) {
            changeText(_paymentMethodName, getString(R.string.wp_medicationrefill_paymentMethodSelected, getString(BillingUtils.getCardBrandNameResource(_selectedCard.getBrand().getID())), _selectedCard.getLastFourDigits()));
        }
    }

    /**
     * Handles a chosen pharmacy in three ways: none selected disables the request, a free-text or
     * user-entered pharmacy is accepted at once without payment information, and any other
     * pharmacy loads payment information or is accepted as pickup.
     */
    private void didSelectPharmacy(int pharmacyIndex, Pharmacy freeTextPharmacy) {
        _selectedPharmacyIndex = pharmacyIndex;

        // UNSPECIFIED with no typed pharmacy means the user cleared the choice, so the label
        // returns to the bold select prompt.
        if (_selectedPharmacyIndex == UNSPECIFIED && freeTextPharmacy == null) {
            changeText(_pharmacyNameView, R.string.wp_medicationrefill_select);
            enableRequestButton(false);
        }
        else if (freeTextPharmacy != null || _visiblePharmacies.get(pharmacyIndex).isUserEntered())
        {
            if (freeTextPharmacy != null) {
                // Added to both lists and selected at the last visible position; for example,
                // three visible entries give index 3.
                _pharmacies.add(freeTextPharmacy);
                _visiblePharmacies.add(freeTextPharmacy);
                _selectedPharmacyIndex = _visiblePharmacies.size() - 1;
                _pharmacyAdapter.setSelectedIndex(_selectedPharmacyIndex);
                changeText(_pharmacyNameView, freeTextPharmacy.getName());
            } else {
                changeText(_pharmacyNameView, _visiblePharmacies.get(pharmacyIndex).getName());
            }
            // User-entered pharmacies skip the payment-information call and enable the request
            // directly.
            enableRequestButton(true);
        } else {
            // Asynchronous: the pharmacy row and delivery display update when the response
            // arrives, through updatePharmacyRowWithSelected.
            if (_hasDirectRefillSecurity) {
                //Make new call for the preAuth info.
                loadPreAuthInfo();
            } else {
                //Logic for org where pickup is the default.
                updatePharmacyRowWithSelected();
                enableRequestButton(true);
            }
        }
    }

    /**
     * Requires a selected index, since get(-1) would throw.
     */
    private void updatePharmacyRowWithSelected() {
        Pharmacy selectedPharmacy = _visiblePharmacies.get(_selectedPharmacyIndex);
        changeText(_pharmacyNameView, selectedPharmacy.getName());

        // Update delivery display if needed.
        if (_selectedDeliveryMethod != null) {
            // Re-running the delivery display lets payment rows and prices follow a new pharmacy
            // or newly loaded payment information.
            displayDeliveryMethod(_selectedDeliveryMethod.getType());
        }
    }

    /**
     * Step order matters: store the method, filter the visible pharmacies and remap the index,
     * refresh the pharmacy and possibly request payment information, set whether payment is
     * required, draw the rows, then validate.
     */
    private void didSelectDeliveryMethod(DeliveryMethod deliveryMethod) {
        _selectedDeliveryMethod = deliveryMethod;

        changeText(_deliveryMethodView, MedicationDisplayManager.getDeliveryMethodName(this, deliveryMethod.getType()));
        // Reset visible pharmacy list to reflect the delivery method selected.
        setVisiblePharmacies(_selectedDeliveryMethod);
        updatePharmacyDisplay();

        // Check to see if Payment Method information is available for the DeliveryMethod type, and set whether payment is required.
        if (deliveryMethod.getType() != DeliveryMethod.DeliveryMethodType.Pickup && deliveryMethod.getPaymentMethods() != null) {
            // Payment is required only when payment information exists with a positive
            // pre-authorization amount; for example, an amount of 0 makes it false.
            _isPaymentRequired = _preAuthInfo != null && _preAuthInfo.getTotalPreAuthorizationAmount() != null && _preAuthInfo.getTotalPreAuthorizationAmount().compareTo(BigDecimal.ZERO) > 0;
        }

        displayDeliveryMethod(deliveryMethod.getType());
        enableRequestButton(isValidInput(false));
    }

    // Check if pharmacy is available for the selected delivery method.
    private boolean isPharmacyAvailable(Pharmacy pharmacy) {
        List<DeliveryMethod> delMethods = pharmacy.getDeliveryMethods();
        for (DeliveryMethod dm : delMethods) {
            if (dm.getType() == _selectedDeliveryMethod.getType()) {
                return true;
            }
        }
        return false;
    }

    //Check to see if pharmacy is available for the selected delivery method, and update the pharmacy display.
    private void updatePharmacyDisplay() {
        if (_selectedPharmacyIndex != UNSPECIFIED) {
            if (isPharmacyAvailable(_visiblePharmacies.get(_selectedPharmacyIndex))) {
                if (_preAuthInfo != null) {
                    displayDeliveryMethod(_selectedDeliveryMethod.getType());
                } else {
                    // In the case where a delivery method is selected after a pharmacy has already been chosen, we need to display pay UI
                    // based on the payment info for the selected pharmacy/delivery method pair.
                    loadPreAuthInfo();
                }
            }
            changeText(_pharmacyNameView, _visiblePharmacies.get(_selectedPharmacyIndex).getName());
        } else {
            // Bold select prompt when no pharmacy is selected.
            changeText(_pharmacyNameView, R.string.wp_medicationrefill_select);
        }
    }

    private void handleDefaultDeliveryMethodDisplay(Pharmacy selectedPharmacy) {
        // With direct refill the user is offered the delivery options; without it, pickup is
        // implied and all delivery and payment rows are hidden.
        if (_hasDirectRefillSecurity) {
            // Display all delivery method options that are available for the selected pharmacy so that a prompt is given to the user
            // if none has already been chosen.
            displayDeliveryMethods(selectedPharmacy);
        } else {
            // If an org doesn't have direct refill security, by default the delivery method will be set to Pickup.
            // Initialize remaining UI hidden in the case that pickup is the default delivery method for the org.
            _deliveryMethodLayout.setVisibility(View.GONE);
            _deliveryMethodRowSeparator.setVisibility(View.GONE);
            _selectedDeliveryMethod = null;
            removeDeliveryMethod();
        }
    }

    /**
     * Display all delivery method options that are available for the selected pharmacy so that a prompt is given to the user
     * if none has already been chosen.
     *
     * @param selectedPharmacy the selected pharmacy, or null if none is selected
     */
    private void displayDeliveryMethods(Pharmacy selectedPharmacy) {
        // No supported methods: the row is hidden and the pickup layout is drawn with no method
        // selected.
        if (_supportedDeliveryMethods == null || _supportedDeliveryMethods.isEmpty()) {
            _deliveryMethodLayout.setVisibility(View.GONE);
            _deliveryMethodRowSeparator.setVisibility(View.GONE);
            _selectedDeliveryMethod = null;
            displayDeliveryMethod(DeliveryMethod.DeliveryMethodType.Pickup);
        } else {
            _deliveryMethodLayout.setVisibility(View.VISIBLE);
            _deliveryMethodRowSeparator.setVisibility(View.VISIBLE);
            _deliveryMethodView.setVisibility(View.VISIBLE);

            // If only one delivery method exists, display the delivery method and trigger the pay method UI based on that delivery method and the selected phamarcy.
            // don't allow the user to select another delivery method as its not supported.
            if (_supportedDeliveryMethods.size() == 1) {

                // A single method is fixed; the subtle colour shows it cannot be changed, and
                // selectDeliveryMethod ignores taps when there is at most one.
                changeText(_deliveryMethodView, MedicationDisplayManager.getDeliveryMethodName(this, (_supportedDeliveryMethods.get(0).getType())));
                _deliveryMethodView.setTextColor(AndroidApi.getColor(this, R.color.wp_SubtleTextColor));

                _selectedDeliveryMethod = _supportedDeliveryMethods.get(0);
                displayDeliveryMethod(_supportedDeliveryMethods.get(0).getType());
            } else if (selectedPharmacy != null) {
                //determine the default delivery method based on the pharmacy.
                _selectedDeliveryMethod = getFirstSupportedDeliveryMethod(selectedPharmacy);

                changeText(_deliveryMethodView, MedicationDisplayManager.getDeliveryMethodName(this, (_selectedDeliveryMethod.getType())));
                _deliveryMethodView.setTextColor(AndroidApi.getColor(this, R.color.wp_SubtleTextColor));
                //To make it look like it's not disabled we reset the color after changing the text.
                _deliveryMethodView.setTextColor(_selectableColor);

                displayDeliveryMethod(_selectedDeliveryMethod.getType());
            } else {
                // If no pharmacy has been selected, set default delivery method to the first supported delivery method.
                _selectedDeliveryMethod = _supportedDeliveryMethods.get(0);

                changeText(_deliveryMethodView, MedicationDisplayManager.getDeliveryMethodName(this, (_selectedDeliveryMethod.getType())));
                _deliveryMethodView.setTextColor(_selectableColor);

                displayDeliveryMethod(_selectedDeliveryMethod.getType());
            }
        }
    }

    /**
     * Walks the pharmacy's methods in its own order and returns the matching entry from
     * _supportedDeliveryMethods, not the pharmacy's object; for example, a pharmacy with [Mail,
     * Pickup] and supported [Pickup, Mail] returns the supported Mail.
     */
    private DeliveryMethod getFirstSupportedDeliveryMethod(Pharmacy selectedPharmacy) {
        List<DeliveryMethod> pharmacyDeliveryMethods = selectedPharmacy.getDeliveryMethods();

        for (DeliveryMethod dm : pharmacyDeliveryMethods) {
            for (DeliveryMethod supportedDM : _supportedDeliveryMethods) {
                if (dm.getType() == supportedDM.getType()) {
                    return supportedDM;
                }
            }
        }
        return null;
    }

    /**
     * Shows the loading view and requests the preferred pharmacies for the requested medications;
     * success goes to onPreferredPharmaciesLoaded and failure to handleFailedTask.
     */
    private void loadPreferredPharmacies() {
        showLoadingView(true);
        CustomAsyncTask task = new CustomAsyncTask(this, new IAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String response) {
                PreferredPharmaciesInformation PPI = XmlUtil.parseObject(response, "PreferredPharmaciesResponse", PreferredPharmaciesInformation.class);
                onPreferredPharmaciesLoaded(PPI);
            }

            @Override
            public void onTaskFailed(CallInformation callInfo) {
                handleFailedTask(callInfo, true);
            }
        });
        task.setShowDialog(false);

        PreferredPharmaciesRequest request = new PreferredPharmaciesRequest(_medicationIDsForRefill);
        task.setNamespace(request.getNamespace());
        // The request's namespace decides the call form: that namespace posts the request XML, and
        // any other sends a plain GET.
        if(request.getNamespace().equals(CustomAsyncTask.Namespace.MyChart_2018_Service))
            task.post(request.getService(), request.getXml(), Session.getPatientIndex());
        else
            task.get(request.getService(), Session.getPatientIndex());
    }

    /**
     * Turns the pharmacies response into the pharmacy list, the supported delivery methods, a
     * default pharmacy and default delivery display, then marks the data loaded and displays it.
     */
    private void onPreferredPharmaciesLoaded(PreferredPharmaciesInformation PPI) {
        ArrayList<Pharmacy> preferredPharmacies = PPI.getPreferredPharmacies();
        // A missing list is treated as empty so the checks below work.
        if(preferredPharmacies == null) {
            preferredPharmacies = new ArrayList<Pharmacy>(0);
        }
        _allowFreeTextPharmacy = PPI.shouldAllowFreeTextPharmacy();
        _showPickupDateTime = PPI.getShowPickupDateTime();
        // Owning pharmacies from the intent are prepended one by one, so they appear in reverse:
        // intent [X, Y] gives [Y, X, preferred...]. Duplicates are skipped using contains, and
        // with integrated-only set, only integrated ones are added.
        if(PPI.shouldIncludeOwningPharmacy()) {
            _pharmacies = getIntent().getExtras().getParcelableArrayList(FILL_PHARMACIES);
            for(Pharmacy pharmacy : _pharmacies){
                if((!PPI.isIntegratedOnly() || pharmacy.isIntegrated()) && !preferredPharmacies.contains(pharmacy)) {
                    preferredPharmacies.add(0, pharmacy);
                }
            }
        }

        // Replaces the intent list held just above; from here on _pharmacies is the merged list.
        _pharmacies = preferredPharmacies;
        // With no pharmacies and no free text, delivery and selection setup is skipped, and
        // displayData shows the empty message.
        if (_pharmacies.size() > 0 || _allowFreeTextPharmacy) {
            // Update supported delivery methods and visible pharmacies based on all available pharmacies.
            setSupportedDeliveryMethods(_pharmacies);
            Bundle extras = getIntent().getExtras();
            // Matched by ID in _pharmacies; the index refers to the full list, which is correct
            // because _visiblePharmacies is still null at this point.
            String commonPharmacyID =  extras.getString(COMMON_PHARMACY_ID);
            Pharmacy selectedPharmacy = null;

            // Select the common pharmacy, if available.
            if(!StringUtils.isNullOrWhiteSpace(commonPharmacyID)){
                int i = 0;
                for (Pharmacy pharmacy : _pharmacies) {
                    if (pharmacy.getID().equals(commonPharmacyID)) {
                        selectedPharmacy = pharmacy;
                        _selectedPharmacyIndex = i;
                        break;
                    }
                    i++;
                }
            }

            // If there are not multiple pharmacies available, just select the single pharmacy and run with it.
            if(_pharmacies.size() == 1 && _selectedPharmacyIndex == UNSPECIFIED){
                _selectedPharmacyIndex = 0;
                selectedPharmacy = _pharmacies.get(0);
            }

            if(selectedPharmacy!= null){
                //The pharmacy was found so load the default delivery method.
                handleDefaultDeliveryMethodDisplay(selectedPharmacy);
                //Since the pharmacy was found and will be used by default, we should refresh the enabled sate.
                enableRequestButton(isValidInput(false));
            }else {
                //The pharmacy was not found so load the listed delivery method options and ask the user to pick one.
                handleDefaultDeliveryMethodDisplay(null);
            }
        }

        _mailingAddress = PPI.getMailingAddress();

        // The loaded flag must be set before displayData, which draws nothing until it is true.
        _isPharmacyLoaded = true;
        showLoadingView(false);
        displayData();
    }

    /**
     * Requests payment information for the requested medications at the selected visible pharmacy;
     * it does nothing without medications or a pharmacy.
     */
    private void loadPreAuthInfo() {
        if (_medicationIDsForRefill.size() == 0 || _selectedPharmacyIndex == UNSPECIFIED) {
            return;
        }

        CustomAsyncTask preAuthTask = new CustomAsyncTask(this, new IAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String response) {
                // The stored response is what displayDeliveryMethod and updateMedsDisplay read
                // when the row is refreshed on the next line.
                _preAuthInfo = XmlUtil.parseObject(response, "RefillPaymentInformationResponse", MedRefillPaymentInfoResponse.class);
                updatePharmacyRowWithSelected();
            }

            @Override
            public void onTaskFailed(CallInformation callInfo) {
                handleFailedTask(callInfo, true);
            }
        });

        preAuthTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);
        preAuthTask.setShowDialog(false);
        preAuthTask.post("medication/refillpaymentinformation", getPreAuthRequestXML(), Session.getPatientIndex());
    }

    /**
     * XML body listing each requested order ID inside MedicationOrders, followed by the selected
     * visible pharmacy's ID, or an empty ID when none is selected.
     */
    private String getPreAuthRequestXML() {
        StringBuilder requestXML = new StringBuilder();
        requestXML.append(XmlUtil.writeRoot("RefillPaymentInformationRequest", CustomAsyncTask.Namespace.MyChart_2012_Service));
        requestXML.append(XmlUtil.writeParent("MedicationOrders"));
        for (String medicationId : _medicationIDsForRefill) {
            Medication med = MedicationUtil.getMedicationWithID(medicationId, _medicationList);
            // Each order is wrapped in its own MedicationForRefill element in a different
            // namespace from the root.
            requestXML.append(XmlUtil.writeRoot("MedicationForRefill", CustomAsyncTask.Namespace.MyChart_2011_Service));
            requestXML.append(XmlUtil.writeTag("OrderID", med.getId()));
            requestXML.append(XmlUtil.closeParent("MedicationForRefill"));
        }
        requestXML.append(XmlUtil.closeParent("MedicationOrders"));

        String prescribingPharmacyID = _selectedPharmacyIndex != UNSPECIFIED ? _visiblePharmacies.get(_selectedPharmacyIndex).getID() : "";
        requestXML.append(XmlUtil.writeTag("PharmacyID", prescribingPharmacyID));

        requestXML.append(XmlUtil.closeParent("RefillPaymentInformationRequest"));
        return requestXML.toString();
    }

    /**
     * Checks in order (medications, pharmacy, then with direct refill a delivery method and a
     * card) and stops at the first failure; it also sets the request button to match the result.
     */
    private boolean isValidInput(boolean displayErrors) {
        int errorToDisplay = UNSPECIFIED;

        if (_medicationIDsForRefill.size() == 0) {
            errorToDisplay = R.string.wp_medicationrefill_noMedsSelected;
        } else if (_selectedPharmacyIndex == UNSPECIFIED) {
            errorToDisplay = R.string.wp_medicationrefill_pharmacyRequired;
        } else if (_hasDirectRefillSecurity) {
            // Once pickup is selected, the delivery method and payment checks are skipped.
            if (_selectedDeliveryMethod == null && _isPickUpSelected == false) {
                errorToDisplay = R.string.wp_medicationrefill_deliveryMethodRequired;
            } else if (_selectedCard == null && _isPickUpSelected == false && _selectedDeliveryMethod.getPaymentMethods() != null && _isPaymentRequired) {
                errorToDisplay = R.string.wp_medicationrefill_paymentMethodRequired;
            }
        }

        if (errorToDisplay != UNSPECIFIED) {
            if (displayErrors) {
                displayOkAlert(errorToDisplay);
            }
            enableRequestButton(false);
            return false;
        }

        enableRequestButton(true);
        return true;
    }

    /**
     * With true it checks the pre-authorization amount, and with false the estimated price;
     * payment is due only for non-pickup delivery with a payment method and a positive amount, and
     * without payment information it is never due.
     */
    private boolean shouldCollectPayment(boolean estimated){
        if(_preAuthInfo == null){
            return false;
        }
        BigDecimal amount = estimated ? _preAuthInfo.getTotalPreAuthorizationAmount() : _preAuthInfo.getTotalEstimatedPrice();
        return !_isPickUpSelected && _selectedPaymentMethod != null && amount.compareTo(BigDecimal.ZERO) > 0;
    }

    /**
     * Copies refill state from the response into the session entries for each requested ID, taking
     * a match from the refilled list before the v13rarList; matches use Medication.equals through
     * indexOf.
     */
    private void updateMedsList(ArrayList<Medication> arrayList, ArrayList<Medication> v13rarList) {
        for (String medicationId : _medicationIDsForRefill) {
            Medication listedMed = MedicationUtil.getMedicationWithID(medicationId, _medicationList);
            Medication tempMed = null;

            //try the refilled list if it exists
            if(arrayList != null) {
                int index = arrayList.indexOf(listedMed);
                if(index != -1)
                {
                    tempMed = arrayList.get(index);
                }
            }

            //try the RAR list if not found yet and it exists.
            if(tempMed == null && v13rarList != null) {
                int index = v13rarList.indexOf(listedMed);
                if(index != -1)
                {
                    tempMed = v13rarList.get(index);
                }
            }

            //If we could not find a match, don't continue with the rest of the update.
            if(tempMed == null || listedMed == null)
            {
                continue;
            }

            //update the old med with new info
            listedMed.setLastUpdateInstant(tempMed.getLastUpdateInstant());
            listedMed.setRefillPendingStatus(tempMed.getRefillPendingStatus());
            listedMed.setHasPendingRefill(tempMed.hasPendingRefill());
            listedMed.setRefillsRemaining(tempMed.getRefillsRemaining());

            //As we got a refill / RAR, the medtile should no longer have the ability to request a refill.
            //Otherwise they could recall this activity and attempt to refill the same med.
            if(listedMed.hasPendingRefill())
            {
                listedMed.setCanRefill(false);
            }
        }

        // The whole list, changed in place, is written back so other screens see the new state.
        Session.setMedicationList(_medicationList);
    }

    private void closeActivity() {
        // Close the refill activity.
        Intent intent = new Intent(this, MedicationsActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP returns to an existing MedicationsActivity in the task and
        // removes the activities above it, including this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Serialises the refill: each medication's ID, last update instant and comment, then the
     * pharmacy, pickup date and time, overall comments, and with direct refill the delivery method
     * and payment fields; if serialisation throws, the failure is reported and an empty string is
     * returned.
     */
    private String getRefillRequestXML() {
        String requestXml = "";
        CustomXmlSerializer serializer = null;
        // Construct refill request.
        try {
            serializer = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2012_Service);
            serializer.startDocument();
            serializer.startTag("MedicationRefill");

            serializer.startTag("MedicationsForRefill", CustomAsyncTask.Namespace.MyChart_2011_Service);
            int i = 0;
            for (String medicationId : _medicationIDsForRefill) {
                Medication med = MedicationUtil.getMedicationWithID(medicationId, _medicationList);
                serializer.startTag("MedicationForRefill", CustomAsyncTask.Namespace.MyChart_2011_Service);
                serializer.writeTag("OrderID", med.getId(), CustomAsyncTask.Namespace.MyChart_2011_Service);
                serializer.writeTag("LastUpdateInstant", med.getLastUpdateInstant(), CustomAsyncTask.Namespace.MyChart_2011_Service);
                // Comments are paired by position, and blank ones are sent as empty elements.
                String comment = _medicationRefillComments.get(i++);
                if(StringUtils.isNullOrWhiteSpace(comment)){
                    comment = "";
                }
                serializer.writeTag("Comment",comment,CustomAsyncTask.Namespace.MyChart_2011_Service);
                serializer.endTag("MedicationForRefill", CustomAsyncTask.Namespace.MyChart_2011_Service);
            }
            serializer.endTag("MedicationsForRefill", CustomAsyncTask.Namespace.MyChart_2011_Service);


            String pharmacyName = "";
            String pharmacyId = "";
            if (_selectedPharmacyIndex != UNSPECIFIED) {
                Pharmacy p = _visiblePharmacies!= null ? _visiblePharmacies.get(_selectedPharmacyIndex) : _pharmacies.get(_selectedPharmacyIndex);
                pharmacyName = p.getName();
                // A user-entered pharmacy is sent by name only, with an empty ID.
                pharmacyId = p.isUserEntered() ? "" : p.getID();
            }

            serializer.writeTag("PharmacyID", pharmacyId, CustomAsyncTask.Namespace.MyChart_2011_Service);
            serializer.writeTag("PharmacyName", pharmacyName, CustomAsyncTask.Namespace.MyChart_2011_Service);

            // Both are empty strings when no pickup was chosen.
            serializer.writeTag("Date", _pickupDate, CustomAsyncTask.Namespace.MyChart_2011_Service);
            serializer.writeTag("Time", _pickupTime, CustomAsyncTask.Namespace.MyChart_2011_Service);

            serializer.writeTag("Comments", _refillComments.getText().toString(), CustomAsyncTask.Namespace.MyChart_2011_Service);

            //Include DirectRefill fields (DeliveryMethod, PaymentMethod, and Amount).
            if (_hasDirectRefillSecurity) {
                // The type's numeric ID, or the literal "1" when no method is selected.
                serializer.writeTag("DeliveryMethod", _selectedDeliveryMethod != null ? Integer.toString(_selectedDeliveryMethod.getType().getID()) : "1", CustomAsyncTask.Namespace.MyChart_2011_Service);

                // Payment fields are written only when the pre-authorization amount is positive
                // for a non-pickup method with a payment method selected.
                if(shouldCollectPayment(true)){
                    serializer.writeTag("PaymentMethod", _selectedPaymentMethod.getID(), CustomAsyncTask.Namespace.MyChart_2011_Service);
                    serializer.writeTag("Amount", _preAuthInfo.getTotalPreAuthorizationAmount().toString());

                    // A card ID of -1 means a new card that has to be written out in full.
                    if (_selectedCard.getEvpID() == -1) {
                        _selectedCard.writeXML(serializer);
                        serializer.writeTag("StoreCard", Boolean.toString(_selectedCard.isSaveCard()));
                    } else {
                        serializer.writeTag("CardID", Integer.toString(_selectedCard.getEvpID()));
                        serializer.writeTag("StoreCard", Boolean.toString(false));
                    }
                    // The security code from the in-app card picker; the web picker path does not
                    // set it.
                    serializer.writeTag( "Cvv", _securityCode);

                    serializer.writeTag("Workflow", Integer.toString(BillPaymentRequest.PaymentWorkflow.MedRefill.ordinal()));
                    serializer.writeTag("TransactionType", "1");
                } else {
                    // Without payment, only a zero amount is sent.
                    serializer.writeTag("Amount", "0");
                }
            }

            serializer.endTag("MedicationRefill");
            serializer.endDocument();
            requestXml = serializer.toString();
        }
        catch (Exception e) {
            CallInformation callInfo = new CallInformation();
            callInfo.setException(e);
            handleFailedTask(callInfo, false);
        }
        return requestXml;
    }

    @Override
    protected void packInstanceState(Bundle outState) {
        // By storing these values, we prevent big actions being taken by the app on rotation. These steps include:
        //  - Unnecessary calling the server to reload the pharmacy list.
        //  - Re-setting the currently selected pharmacy.
        //  - Resetting the currently selected delivery method.
        if(_isPharmacyLoaded){
            outState.putParcelableArrayList(PARCEL_PHARMACY_LIST, _pharmacies);
            outState.putInt(PARCEL_SELECTED_PHARMACY_INDEX, _selectedPharmacyIndex);
            outState.putBoolean(PARCEL_ALLOW_FREETEXT_PHARMACY, _allowFreeTextPharmacy);
            outState.putParcelableArrayList(PARCEL_VISIBLE_PHARMACY_LIST, _visiblePharmacies);
            outState.putParcelableArrayList(PARCEL_SUPPORTED_DELIVERY_METHODS, _supportedDeliveryMethods);
        }

        if(_pickupDateTime != null){
            // Saved as epoch milliseconds; unpackInstanceState treats 0 as absent.
            outState.putLong(PARCEL_PICKUP_DATETIME,_pickupDateTime.getTime());
        }

        if(_selectedDeliveryMethod != null){
            outState.putParcelable(PARCEL_SELECTED_DELIVERY_METHOD, _selectedDeliveryMethod);
        }
    }

    @Override
    protected void unpackInstanceState(Bundle inState) {
        // A saved pharmacy list means the load already happened, so marking it loaded makes
        // isDataReady true and skips the network request.
        ArrayList<Pharmacy> pharmacies = inState.getParcelableArrayList(PARCEL_PHARMACY_LIST);
        if (pharmacies != null) {
            _pharmacies = pharmacies;
            _selectedPharmacyIndex = inState.getInt(PARCEL_SELECTED_PHARMACY_INDEX);
            _allowFreeTextPharmacy = inState.getBoolean(PARCEL_ALLOW_FREETEXT_PHARMACY);
            _isPharmacyLoaded = true;
            _visiblePharmacies = inState.getParcelableArrayList(PARCEL_VISIBLE_PHARMACY_LIST);
            _supportedDeliveryMethods = inState.getParcelableArrayList(PARCEL_SUPPORTED_DELIVERY_METHODS);
        }

        // getLong returns 0 when the key is missing, so 0 means no saved pickup time.
        long longPickupTime = inState.getLong(PARCEL_PICKUP_DATETIME);
        if(longPickupTime != 0L){
            _pickupDateTime = new Date(longPickupTime);
        }

        Parcelable deliveryMethod = inState.getParcelable(PARCEL_SELECTED_DELIVERY_METHOD);
        // The type check guards against a different Parcelable stored under the same key.
        if(deliveryMethod != null && deliveryMethod instanceof DeliveryMethod){
            _selectedDeliveryMethod = (DeliveryMethod) deliveryMethod;
        }
    }

    @Override
    protected boolean isDataDisplayed() {
        // No non-configuration object is kept; state crosses recreation only through the bundle
        // methods above.
        return false;
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object data) {
        return false;
    }

    private void sendRefillRequest() {
        // Posts the refill with a progress dialog and interprets the response: a parse failure, a
        // declined or undefined payment, or a non-success status becomes an alert; otherwise it
        // shows payment confirmation or a success toast.
        final CustomAsyncTask task = new CustomAsyncTask(this, getString(R.string.wp_medicationrefill_sendingRequest), new IAsyncListener<String>()
        {
            @Override
            public void onTaskCompleted(String response)
            {
                int errorToDisplay = UNSPECIFIED;
                // Verify refill response.
                _refillResponse = XmlUtil.parseObject(response, "MedicationRefillResponse", MedicationRefillResponse.class);

                // A response that cannot be parsed is reported as a network error.
                if(_refillResponse == null) {
                    errorToDisplay = R.string.wp_medications_refill_network_error;
                }

                // A negative value still means no error has been found.
                if (errorToDisplay < 0) {
                    PaymentResponse paymentResponse = _refillResponse.getPaymentResponse();
                    // Payment results are checked only when payment was collected; a payment
                    // result other than declined or undefined is accepted without looking at the
                    // status.
                    if(_hasDirectRefillSecurity && paymentResponse != null && shouldCollectPayment(true)) {
                        if(paymentResponse.getResultCode() == PaymentResponse.ResultStatus.Declined) {
                            errorToDisplay = R.string.wp_billing_paymentdeclined;
                        }
                        else if(paymentResponse.getResultCode() == PaymentResponse.ResultStatus.Undefined){
                            errorToDisplay = R.string.wp_medications_refill_error;
                        }
                    } else {
                        String status = _refillResponse.getStatus();
                        if(status != null) {
                            // Pickup-time codes get specific messages; a null status or any other
                            // status except success gives the generic error.
                            if (status.equalsIgnoreCase(PICKUP_TIME_TOO_SOON)) {
                                errorToDisplay = R.string.wp_medications_pickup_time_too_soon_error;
                            } else if (status.equalsIgnoreCase(PICKUP_TIME_OUTSIDE_WORKING_HOURS)) {
                                errorToDisplay = R.string.wp_medications_pickup_time_outside_hours_error;
                            } else if(!status.equalsIgnoreCase(REFILL_SUCCESS)) {
                                errorToDisplay = R.string.wp_medications_refill_error;
                            }
                        } else {
                            errorToDisplay = R.string.wp_medications_refill_error;
                        }
                    }
                }
                //update the med list from our refill response
                if(_refillResponse != null) {
                    // Medications are updated even when an error is shown, so pending-refill flags
                    // follow the server's reply.
                    updateMedsList(_refillResponse.getRefilledMedications(), _refillResponse.getRARMedications());
                }

                if (errorToDisplay > 0) {
                    displayOkAlert(errorToDisplay);
                } else if(_hasDirectRefillSecurity && shouldCollectPayment(false)){
                    handlePaymentSuccess(_refillResponse.getPaymentResponse());
                } else {
                    enableRequestButton(false);
                    String requestSuccess = CustomStrings.get(MedRefillActivity.this, CustomStrings.StringType.RxRefillRequestSuccess);
                    Toast.makeText(MedRefillActivity.this, requestSuccess, Toast.LENGTH_LONG).show();
                    closeActivity();
                }

                //If we reached here, then we're either successful, or have an error that doesn't actually imply no refill pending
                //so regardless, we'll want to re-enable the refill button.
                enableRequestButton(true);
            }

            @Override
            public void onTaskFailed(CallInformation callInfo)
            {
                handleFailedTask(callInfo, true);
            }
        });

        // The XML is built when the request is sent, so it reflects the selection at that moment.
        String xmlRequest = getRefillRequestXML();
        task.setShowDialog(true);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);
        task.post("medication/refillRequest", xmlRequest, Session.getPatientIndex());
    }

    /**
     * Opens the confirmation screen with the card, payment result, refill response, medication IDs
     * and estimated total, then finishes with RESULT_OK and a Success extra of 1.
     */
    private void handlePaymentSuccess(PaymentResponse paymentResponse) {
        // Create a new intent for transitioning to the confirmation screen.
        Intent intent = new Intent(this, PaymentConfirmationActivity.class);
        intent.putExtra("CreditCard", _selectedCard);
        intent.putExtra("ConfirmationDetails", paymentResponse);
        intent.putExtra("PaymentContext",BillingUtils.PaymentContext.RX_REFILL.ordinal());
        intent.putExtra("RefillPaymentResponse", _refillResponse);
        intent.putStringArrayListExtra("SelectedMeds", _medicationIDsForRefill);
        // Safe to dereference here because shouldCollectPayment(false) already compared this price
        // with zero.
        intent.putExtra("RefillAuthAmount", _preAuthInfo.getTotalEstimatedPrice().toString());
        startActivity(intent);

        Intent refillSuccessIntent = new Intent();
        refillSuccessIntent.putExtra("Success", 1);
        refillSuccessIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setResult(RESULT_OK, refillSuccessIntent);
        finish();
    }

    private void enableRequestButton(boolean isEnabled) {
        // All enabling and disabling of the request button goes through this single call.
        _requestButton.setPseudoEnabled(isEnabled);
    }

    /*
     * Show/hide the loading view, as well as the main view based on boolean passed in.
     */
    private void showLoadingView(boolean isLoading) {
        // Shows exactly one of the loading view and the body at a time.
        if (isLoading) {
            _medrefillloading.setVisibility(View.VISIBLE);
            _refillBody.setVisibility(View.GONE);
        } else {
            _medrefillloading.setVisibility(View.GONE);
            _refillBody.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onDatePicked(DatePickerFragment fragment, int year, int month, int day)
    {
        //Did we cancel the date picker? Are there input issues? If either are the case, reset everything.
        boolean didReset = true;
        if (year >= 0 && month >= 0 && day >= 0) {
            didReset = false;
            // Built from the current moment, so hour, minute, second and millisecond keep the
            // current time until onTimePicked sets the hour and minute.
            _pickupDateCalendar = Calendar.getInstance(LocaleUtil.getFormatterLocale());
            _pickupDateCalendar.set(Calendar.YEAR, year);
            _pickupDateCalendar.set(Calendar.MONTH, month);
            _pickupDateCalendar.set(Calendar.DAY_OF_MONTH, day);

            //make sure we have selected a date that's in the future.
            Calendar now = Calendar.getInstance(LocaleUtil.getFormatterLocale());
            // Midnight today minus 1 ms is the cutoff, so any date from today onward passes; for
            // example, today at the current time is after yesterday 23:59:59.999.
            DateUtil.stripTimeFromCalendar(now);
            now.add(Calendar.MILLISECOND, -1);

            if (_pickupDateCalendar.before(now)) {
                //Prompt to pick a date in the future.
                launchDatePicker(true);
                // The flag is set after launchDatePicker, which resets it, so the dismissal of the
                // current one skips the restore.
                _dismissReason = dialogDismissReason.LAUNCHANOTHERDIALOG;
            } else {
                //They chose a future date, we're good to go.
                //Show the user the time picker.
                _dismissReason = dialogDismissReason.LAUNCHANOTHERDIALOG;
                // Here the flag is set before the launch, which is safe because launchTimePicker
                // does not reset _dismissReason.
                launchTimePicker(false);
            }
        }

        //We reach here if either there was an input error, or the user chose to cancel the date picker.
        if (didReset) {
            // FINISHED lets the dismissal restore the locale and orientation.
            _dismissReason = dialogDismissReason.FINISHED;
            resetTime();
        }
        return true;
    }

    @Override
    public void onDateDismissed()
    {

        switch (_dismissReason)
        {
            case LAUNCHANOTHERDIALOG:
                _dismissReason = dialogDismissReason.CANCEL;
                break;
            default:
                //This dialog is being dismissed either due to a touch on the screen, or one of the two
                //buttons being clicked (Done or cancel).
                Locale.setDefault(_defaultLocale);
                // Enable the screen orientation when the date picker dismissed.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                _dismissReason = dialogDismissReason.CANCEL;
                break;
        }

    }

    /**
     * Clears the date, time and calendar so neither the display nor the XML carries a stale
     * pickup.
     */
    public void resetTime() {
        _pickupDateTime = null;
        _pickupDate = "";
        _pickupTime = "";
        _pickupDateCalendar = null;
        changeText(_pickupTimeView, R.string.wp_medicationrefill_notimeselect);
    }

    /**
     * Opens the time picker for the date in _pickupDateCalendar, which must already be set by
     * onDatePicked; the orientation lock from launchDatePicker is still in effect because the date
     * dismissal skipped the unlock.
     */
    public void launchTimePicker(boolean showAsPastTimeSelectedIfToday) {
        //Making sure the default locale is set to ensure the date is generated in the correct code and not the "device-default" locale.
        Locale.setDefault(LocaleUtil.getFormatterLocale());
        Pharmacy selectedPharmacy = _visiblePharmacies.get(_selectedPharmacyIndex);
        TimePickerFragment.AllowedTimeType allowedType = TimePickerFragment.AllowedTimeType.All;
        // For today only future times are offered; onTimePicked still checks the time itself.
        if (DateUtil.isToday(_pickupDateCalendar.getTime())) {
            allowedType = TimePickerFragment.AllowedTimeType.Future;
        }

        Calendar pickupTime = Calendar.getInstance(LocaleUtil.getFormatterLocale());
        if(_pickupDateTime != null) {
            pickupTime.setTime(_pickupDateTime);
        }
        // Starts at the previously chosen time, or at the current time.
        int hours = pickupTime.get(Calendar.HOUR_OF_DAY);
        int minutes = pickupTime.get(Calendar.MINUTE);

        CharSequence pharmacyMsg = getPickerMessage(selectedPharmacy, showAsPastTimeSelectedIfToday);
        TimePickerFragment fragment = TimePickerFragment.getInstance(hours, minutes, allowedType, null);
        fragment.setMessage(pharmacyMsg);
        // The title shows the chosen date in relative form.
        String title = DateUtil.dateToString(this, _pickupDateCalendar.getTime(), DateUtil.DateFormatType.RELATIVE);
        fragment.setTitle(title);

        fragment.show(getSupportFragmentManager(), "MedRefillActivity#launchTimePicker");
    }

    @Override
    public boolean onTimePicked(TimePickerFragment fragment, int hour, int minute)
    {
        //Did we cancel the time picker? Are there input issues? If either are the case, keep only the date.
        boolean didReset = true;
        if (hour >= 0 && minute >= 0) {
            didReset = false;
            _pickupDateCalendar.set(Calendar.HOUR_OF_DAY, hour);
            _pickupDateCalendar.set(Calendar.MINUTE, minute);

            //make sure we have selected a time that's in the future.
            Calendar now = Calendar.getInstance(LocaleUtil.getFormatterLocale());

            // Compared with the current moment, not midnight; for example, picking 14:00 today at
            // 15:30 is before now and reopens the picker.
            if (_pickupDateCalendar.before(now)) {
                _dismissReason = dialogDismissReason.LAUNCHANOTHERDIALOG;
                //Prompt the user to select a time in the future.
                launchTimePicker(true);
            } else {
                _dismissReason = dialogDismissReason.FINISHED;
                didSelectPickupDateTime(_pickupDateCalendar.getTime());
            }
        }

        if (didReset) {
            _dismissReason = dialogDismissReason.FINISHED;
            // Keeps only the date and sets date-only mode.
            didSelectPickupDate(_pickupDateCalendar.getTime());
        }
        return true;
    }

    @Override
    public void onTimeDismissed(boolean canceled) {
        // Same chaining rule as onDateDismissed.
        switch (_dismissReason)
        {
            case LAUNCHANOTHERDIALOG:
                _dismissReason = dialogDismissReason.CANCEL;
                break;
            default:
                //This dialog is being dismissed either due to a touch on the screen, or one of the two
                //buttons being clicked (Done or cancel).
                Locale.setDefault(_defaultLocale);
                // Unlock the screen orientation when the time picker dismissed.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                _dismissReason = dialogDismissReason.CANCEL;
                break;
        }
    }

    /**
     * Stores the full date and time and refreshes both strings that getRefillRequestXML sends.
     */
    private void didSelectPickupDateTime(Date date)
    {
        _showDateOnly = false;
        _pickupDateTime = date;
        _pickupDate = DateUtil.dateToString(this, _pickupDateTime);
        _pickupTime = DateUtil.dateToString(this, _pickupDateTime, DateUtil.DateFormatType.TIME);
        changeText(_pickupTimeView, this.getString(R.string.wp_medicationrefill_pickupDateTime, _pickupDate, _pickupTime));
    }

    private void didSelectPickupDate(Date date)
    {
        // Date-only mode makes updatePickupDateTimeDisplay show just the date when it runs again.
        _showDateOnly = true;
        _pickupDateTime = date;
        _pickupDate = DateUtil.dateToString(this, _pickupDateTime);
        changeText(_pickupTimeView, _pickupDate);
    }

    private void changeText (TextView recipient, String text)
    {
        // Normal style clears any bold or italic left on a reused view, such as the bold select
        // prompt.
        recipient.setTypeface(null, Typeface.NORMAL);
        recipient.setText(text);
    }

    private void changeText (TextView recipient, int resourceId)
    {
        // Only the select prompt is bold, which makes unfilled choices stand out.
        if (resourceId == R.string.wp_medicationrefill_select)
        {
            recipient.setTypeface(null, Typeface.BOLD);
        }
        else
        {
            recipient.setTypeface(null, Typeface.NORMAL);
        }
        recipient.setText(resourceId);
    }
}
