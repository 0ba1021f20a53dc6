package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.IAsyncListener;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.UiUtil;
import epic.mychart.android.library.webapp.WebPageService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

/**
 * The activity that manages and displays the list of a user's accounts.
 */
public class BillingActivity extends TitledMyChartActivity implements AdapterView.OnItemClickListener
{
    // The codes used when launching the billing sub-activities.
    private final static int REQUEST_CODE_BILL_DETAILS = 1;
    private final static int REQUEST_CODE_BILL_PAYMENT = 2;
    private final static int REQUEST_CODE_PAPERLESS_SIGNUP = 3;

    // The container for the full billing accounts list.
    private BillingAccountsSummary _summary = new BillingAccountsSummary();

    // Holds the list view for the header list
    private ListView _view;
    // The current list adapter for the accounts list.
    private BillingListAdapter _currentBillAdapter;
    // Contains the view for paperless signup.
    private LinearLayout _signupButton;
    // A boolean indicating whether the data has been loaded or is being loaded. Once finished loading, this will be true.
    private boolean _isDataLoaded;
    // A boolean indicating whether the data has been displayed or is being displayed. Once finished displaying, this will be true.
    private boolean _isDataDisplayed;
    // A boolean indicating whether state was restored.
    private boolean _isStateRestored;

    // loader for data.
    private View _loader;

    // Security points to check when showing this activity.
    static final Set<String> SECURITY_POINTS = Collections.unmodifiableSet(BaseFeatureType.BILLING_ACCOUNTS_LIST.getSecurityPointStrings());

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPostLoginActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case REQUEST_CODE_BILL_DETAILS:
                if (data != null)
                {
                    Bundle extras = data.getExtras();
                    if (extras != null)
                    {
                        // If either of these events happened, then we need to reload the data.
                        if (extras.getBoolean("AccountPaymentMade") ||
                            extras.getBoolean("StatementRead"))
                        {
                            doReload();
                        }
                        else
                        {
                            // Without a payment or a read statement, the details screen may still
                            // have changed the paperless enrollment, so only that status is
                            // re-read instead of reloading everything.
                            parsePaperlessResponse(extras);
                        }
                    }
                }
                break;
            case REQUEST_CODE_BILL_PAYMENT:
                // Only result code 101 with the payment flag set triggers a reload; any other
                // outcome leaves the current list untouched.
                if (resultCode == BillPaymentActivity.RESULT_CODE_ACCOUNT_PAYMENT && data != null)
                {
                    Bundle extras = data.getExtras();
                    if (extras != null && extras.getBoolean("AccountPaymentMade"))
                    {
                        doReload();
                    }
                }
                break;
            case REQUEST_CODE_PAPERLESS_SIGNUP:
                if (data != null)
                {
                    Bundle extras = data.getExtras();
                    // The status is applied only for result code 100 with PaperlessUpdateSuccess
                    // true; a cancelled or failed signup keeps the footer as it was.
                    if (resultCode == PaperlessSignupActivity.RESULT_CODE_PAPERLESS_SIGNUP && extras != null)
                    {
                        if (extras.getBoolean("PaperlessUpdateSuccess"))
                        {
                            parsePaperlessResponse(extras);
                        }
                    }
                }
                break;
        }

    }

    /**
     * Parses the paperless response from a bundle and updates the paperless status if necessary.
     */
    private void parsePaperlessResponse(Bundle bundle)
    {
        // Any exception while reading or mapping the status is swallowed, so the summary and
        // footer keep their previous state.
        try
        {
            PaperlessStatus status = PaperlessStatus.getEnum(bundle.getString("PaperlessStatus"));
            // The footer is rebuilt only when the status actually differs from what the summary
            // already holds.
            if (status != _summary.getPaperlessStatus())
            {
                _summary.setPaperlessStatus(status);
                updatePaperlessFooter(status);
            }
        }
        catch (Exception e) {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int layoutID()
    {
        return R.layout.wp_bil_accounts;
    }

    public void doReload()
    {
        // Show the loader, then clear the adapter.
        _loader.setVisibility(View.VISIBLE);
        // Requires the adapter built by displayData; the details and payment screens that lead
        // here are opened from a populated list.
        _currentBillAdapter.clear();
        _currentBillAdapter.notifyDataSetChanged();

        // Then perform the load again.
        doLoad();
    }

    @Override
    public void doLoad()
    {
        CustomAsyncTask<BillingAccountsSummary> task = new CustomAsyncTask<>(this, new IAsyncListener<BillingAccountsSummary>()
        {

            @Override
            public void onTaskCompleted(BillingAccountsSummary result)
            {
                // The flag is set before displayData so isDataReady already reports true while the
                // data is being shown.
                _summary = result;

                _isDataLoaded = true;
                displayData();
            }

            @Override
            public void onTaskFailed(CallInformation callInformation)
            {
                handleFailedTask(callInformation, true);
            }
        });
        // No dialog is shown because the inline loader view covers the wait.
        task.setShowDialog(false);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);
        task.getObject("billing/billsandstatements", null, BillingAccountsSummary.class, "BillsAndStatementsSummary", CustomAsyncTask.NO_PATIENT_INDEX);
    }

    @Override
    protected void packInstanceState(Bundle outState)
    {
    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState)
    {
    }

    @Override
    protected Object packNonConfigurationInstance()
    {
        // Keeping the summary across a configuration change lets the recreated activity skip the
        // network load.
        return _summary;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object instance)
    {
        if (instance != null)
        {
            _summary = (BillingAccountsSummary)instance;
            // This flag makes isDataReady true without a fresh load.
            _isStateRestored = true;
        }
        return _isStateRestored;
    }

    @Override
    protected void setupBasicLayout()
    {
        // Set the loader
        _loader = getLayoutInflater().inflate(R.layout.wp_loading_dialog, (ViewGroup)findViewById(R.id.BillingAccount_Root)).findViewById(R.id.Loading_Container);

        // Set title
        setTitle(BaseFeatureType.BILLING_ACCOUNTS_LIST.getName(this));

        // Initialize paperless footer view
        _signupButton = (LinearLayout)findViewById(R.id.BillingAccounts_PaperlessSignup);

        // Bind account header list view.
        _view = (ListView)findViewById(R.id.BillingAccounts_AccountsHeaderList);
        _view.setOnItemClickListener(this);
        _view.setItemsCanFocus(true);
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null)
        {
            findViewById(R.id.BillingAccount_Root).setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    /**
     * Handle the list view item click events to start the BillingDetailsActivity
     */
    @Override
    public void onItemClick(AdapterView<?> listView, View v, int position, long id)
    {
        startBillingDetailActivity(position);
    }

    /**
     * Start BillingDetailsActivity for the bill at a given position of the accounts list.
     */
    private void startBillingDetailActivity(int position)
    {
        BillSummary selectBillAccount = _currentBillAdapter.getItem(position);

        startBillingDetailActivity(selectBillAccount);
    }

    /**
     * Start Intent for central BillingDetailActivity given BillSummary object
     */
    private void startBillingDetailActivity(BillSummary selectBillAccount)
    {
        Intent intent = new Intent(this, BillingDetailsActivity.class);
        intent.putExtra("SelectBill", selectBillAccount);
        // The current status travels with the bill so the details screen can return a changed
        // value, which parsePaperlessResponse compares against.
        intent.putExtra("PaperlessStatus", _summary.getPaperlessStatus().getID());
        intent.putExtra("PaperlessAllowCancel", _summary.isAllowCancelPaperless());
        startActivityForResult(intent, REQUEST_CODE_BILL_DETAILS);
    }

    /**
     * Start payment activity for a BillSummary object attached to the view.
     */
    public void startBillPaymentActivity(View view)
    {
        UiUtil.viewPop(view);
        // The clicked view's tag must hold a BillSummary, otherwise this cast fails.
        BillSummary accountSummary = (BillSummary)view.getTag();

        // Use the web payment page when the external billing page is available
        if (Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.EXTERNALBILLINGPAGE) && WebPageService.isMobileOptimizedFeatureAvailable())
        {
            startActivityForResult(WebBillPaymentActivity.makeBillPayIntent(this, accountSummary), REQUEST_CODE_BILL_PAYMENT);
        }
        else
        {
            Intent intent = new Intent(this, BillPaymentActivity.class);
            // The context is passed as an ordinal, so reordering PaymentContext changes what the
            // payment screen receives.
            intent.putExtra("PaymentContext", BillingUtils.PaymentContext.BILL_PAYMENT.ordinal());
            intent.putExtra("SelectBill", accountSummary);
            startActivityForResult(intent, REQUEST_CODE_BILL_PAYMENT);
        }
    }

    @Override
    protected void displayData()
    {
        // The loader is hidden even when there are no bills; in that case nothing is drawn and
        // _isDataDisplayed stays false.
        _loader.setVisibility(View.GONE);
        // Make sure that the container isn't null.
        if (_summary.getBills() == null)
        {
            return;
        }

        ArrayList<BillSummary> accounts = _summary.getBills().getObjectList();
        if (accounts != null && accounts.size() > 0)
        {
            // With a single account, check whether the details feature for its type is enabled.
            boolean shouldBypass = false;
            if (accounts.size() == 1)
            {
                // Account types other than PB, HB and SBO leave shouldBypass false, so the list is
                // shown.
                switch (accounts.get(0).getBillingAccountType())
                {
                    case PB:
                        shouldBypass = Session.isFeatureEnabled("ACCOUNTDETAILS", Session.getUserAccess());
                        break;
                    case HB:
                        shouldBypass = Session.isFeatureEnabled("HBACCOUNTDETAILS", Session.getUserAccess());
                        break;
                    case SBO:
                        shouldBypass = Session.isFeatureEnabled("SBOACCOUNTDETAILS", Session.getUserAccess());
                        break;
                }
            }

            // If the accounts count is 1 and it's correctly associated to an account type that is enabled, then bypass the header list and just display the first account type.
            if (shouldBypass)
            {
                // The details screen replaces this one without a transition, and finishing keeps
                // Back from returning to a one-item list.
                startBillingDetailActivity(accounts.get(0));
                overridePendingTransition(0, 0);
                finish();
                return;
            }

            // Populate Accounts list View
            _currentBillAdapter = new BillingListAdapter(this, accounts);
            _view.setAdapter(_currentBillAdapter);

            // Show paperless signup if the user has not enrolled.
            updatePaperlessFooter(_summary.getPaperlessStatus());
            _isDataDisplayed = true;
        }

        else
        {
            // Show empty list view
            findViewById(R.id.BillingAccounts_Empty).setVisibility(View.VISIBLE);
            _view.setVisibility(View.GONE);
        }
    }

    private void updatePaperlessFooter(PaperlessStatus status)
    {
        // Hidden first so that every status except Declined and NoResponse leaves the signup
        // footer invisible, including after a successful signup.
        _signupButton.setVisibility(View.GONE);
        if (status == PaperlessStatus.Declined || status == PaperlessStatus.NoResponse)
        {
            _signupButton.setVisibility(View.VISIBLE);
            _signupButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(BillingActivity.this, PaperlessSignupActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_PAPERLESS_SIGNUP);
                }
            });
        }
    }

    @Override
    protected boolean isDataDisplayed()
    {
        return _isDataDisplayed;
    }

    @Override
    protected boolean isDataReady()
    {
        // Data is ready either when restored from a configuration change or after a completed
        // load.
        return _isStateRestored || _isDataLoaded;
    }

    /**
     * Creates an intent to launch the billing accounts summary page
     * @param context The context calling the method
     * @return the Intent to launch the billing accounts summary page. Could be null
     */
    static Intent makeIntent(Context context, int navigationGroup)
    {
        // Returns null when none of the billing security points are enabled for this navigation
        // group, so callers must check for null.
        if (!Session.areAnyOfFeaturesEnabled(SECURITY_POINTS, navigationGroup))
        {
            return null;
        }

        return new Intent(context, BillingActivity.class);
    }
}
