package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.models.Alert;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * An activity that allows the viewing of the recent statements for the user's current organization. If only one 
 * statement is present, this will launch into viewing that statement; otherwise, it will display a list from which the
 * statement to be viewed will be selected.
 */
public class RecentStatementActivity extends TitledMyChartActivity {

    /**
     * Extra keys shared by the makeIntent overloads and onCreate. Both sides must use the same
     * constants, or the activity starts with default values.
     */
    public static final String STATEMENTS = "Statements";
    public static final String HASUNVIEWABLESTATMENTS = "HasUnviewableStatements";
    public static final String ENCRYPTEDACCOUNTID = "AccountID";
    public static final String ENCRYPTEDACCOUNTIDTYPE = "AccountIdType";
    public static final String SHOULDLOADSTATEMENTSFROMWEB = "ShouldLoadStatementsFromWeb";
    /**
     * Identifies the statement viewer's result in onPostLoginActivityResult.
     */
    public static final int REQUEST_CODE_VIEW_DOCUMENT = 1;

    private ArrayList<Statement> _statementList;
    private boolean _hasUnviewableStatements;
    private BillSummary.BillingAccountType _billingAccountType;
    private String _billingAccountID;
    private int _statementIndex;
    private Statement _currentStatement;
    private RecentStatementListAdapter _adapter;
    private boolean _shouldLoadFromWeb;
    private String _encryptedAccountID;
    private String _encryptedAccountType;
    private boolean _hasStatementDetailSecurity;
    private boolean _isDataLoaded;

    /**
     * Bill numbers of statements viewed here, returned as "readIDs" by finish. Because this is a
     * set, viewing one statement twice reports it once.
     */
    private final Set<String> _readIDs = new HashSet<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no extras every field keeps its default, so _shouldLoadFromWeb is false and no
        // statement list exists.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            _shouldLoadFromWeb = extras.getBoolean(SHOULDLOADSTATEMENTSFROMWEB, false);
            // The web path keeps only the encrypted account values. The statements arrive later,
            // in _callback.
            if(_shouldLoadFromWeb)
            {
                _encryptedAccountID = extras.getString(ENCRYPTEDACCOUNTID);
                _encryptedAccountType = extras.getString(ENCRYPTEDACCOUNTIDTYPE);
            }
            else {
                _statementList = extras.getParcelableArrayList(STATEMENTS);
                _hasUnviewableStatements =  extras.getBoolean(HASUNVIEWABLESTATMENTS);
                // Account ID and type come from the first statement. An empty or missing list
                // leaves them null, which doLoad treats as a failure.
                if(_statementList != null && _statementList.size() > 0)
                {
                    _billingAccountID = _statementList.get(0).getAccountId();
                    _billingAccountType = _statementList.get(0).getAccountType();
                }

            }
        }
    }
    
    @Override
    protected int layoutID() {
        return R.layout.wp_bil_recent_statements;
    }     
    
    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected void doLoad()
    {
        if(_shouldLoadFromWeb)
        {
            // The outcome is delivered to _callback, on either its loaded or its not-loaded
            // method.
            BillingService.loadBillingAccountDetails(_callback, true, "000", 0, _encryptedAccountID, _encryptedAccountType);
        }
        else
        {
            if(_billingAccountID == null || _billingAccountType == null)
            {
                handleFailedTask(null , true);
                return;
            }
            processLoadedStatements();
        }
    }


    /**
     * Replaces the statement list and unviewable flag with the server's result. The account is
     * then derived from the first statement, as on the bundle path.
     */
    private BillingService.IOnBillingAccountDetailsLoadListener _callback = new BillingService.IOnBillingAccountDetailsLoadListener()
    {
        @Override
        public void onBillingAccountDetailsLoaded(BillDetail billingDetail)
        {
            _statementList = billingDetail.getStatements().getObjectList();
            _hasUnviewableStatements = billingDetail.areUnviewableStatementsAvailable();
            if (_statementList != null) {
                if(_statementList.size() > 0)
                {
                    _billingAccountID = _statementList.get(0).getAccountId();
                    _billingAccountType = _statementList.get(0).getAccountType();
                    if(_billingAccountID == null || _billingAccountType == null)
                    {
                        handleFailedTask(null, true);
                        return;
                    }
                }
                // A non-null but empty list still reaches processLoadedStatements and shows an
                // empty list.
                processLoadedStatements();
            }
            else
            {
                // A missing list is treated the same as a failed call.
                handleFailedTask(null,true);
            }

        }

        @Override
        public void onBillingAccountDetailsNotLoaded(CallInformation callInformation)
        {
            handleFailedTask(callInformation,true);
        }
    };

    /**
     * Opens the statement directly only when there is exactly one statement, no unviewable
     * statements and statement detail security. Any other case shows the list.
     * _hasStatementDetailSecurity is false until setupBasicLayout sets it.
     */
    private void processLoadedStatements()
    {
        if(_statementList.size() != 1 || _hasUnviewableStatements || !_hasStatementDetailSecurity)
        {
            displayStatementListAdapter(_hasStatementDetailSecurity);
        }
        else // a single viewable statement; it is opened directly
        {
            // Index 0 lets updateStatementViewed mark this statement once the viewer returns.
            _statementIndex = 0;
            _currentStatement = _statementList.get(0);
        }
        // The notice appears with both the list and the single-statement path.
        if(_hasUnviewableStatements)
        {
            TextView nonPDF = (TextView) findViewById(R.id.RecentStatements_NonPDFAvailable);
            nonPDF.setVisibility(View.VISIBLE);
            nonPDF.setText(R.string.wp_billing_morewebstatements);
        }
        // This is the negation of the list condition above. It runs after the notice is set, so
        // the notice is in place behind the viewer.
        if(_statementList.size()==1 && !_hasUnviewableStatements && _hasStatementDetailSecurity)
        {
            showStatement(_currentStatement);
        }
        // isDataReady reports true from here on.
        _isDataLoaded=true;
    }

    /**
     * Launches the given statement for viewing.
     * */
    private void showStatement(final Statement statement)
    {
        // The viewer's result comes back to onPostLoginActivityResult under
        // REQUEST_CODE_VIEW_DOCUMENT.
        startActivityForResult(BillingStatementPdfActivity.makeIntent(this, statement), REQUEST_CODE_VIEW_DOCUMENT);
    }

    @Override
    protected void onPostLoginActivityResult(int requestCode, int resultCode,
                                             Intent data) {
        super.onPostLoginActivityResult(requestCode, resultCode, data);

        // Other request codes are left to the superclass call above.
        if(requestCode == REQUEST_CODE_VIEW_DOCUMENT){
            // a result code of 1 means the statement was viewed
            if(resultCode == BillingStatementPdfActivity.RESULT_CODE_DOCUMENT_VIEW_SUCCESS) {
                updateStatementViewed();
            } else {
                onFinishedViewingStatement();
            }
        }

    }

    /**
     * Marks the statement at _statementIndex. Both ways of opening a statement set that index
     * first, so it points at the one just viewed.
     */
    private void updateStatementViewed() {
        // mark the statement as having been viewed
        if (_statementList != null) {
            _statementList.get(_statementIndex).setViewed(true);
            if (_readIDs != null) {
                // The bill number is what the caller receives in "readIDs".
                _readIDs.add(_statementList.get(_statementIndex).getBillNumber());
            }
        }

        // refresh the data adapter
        if (_adapter != null) {
            // Refreshes the bold and unread styling of the row that was just viewed.
            _adapter.notifyDataSetChanged();
        }
        onFinishedViewingStatement();
    }

    private void onFinishedViewingStatement()
    {
        // if only a single statement was available for the user, then
        // once they finish viewing it, we should finish this activity
        // as well
        if (_statementList != null && _statementList.size() == 1 && !_hasUnviewableStatements) {
            finish();
        }
    }

    /**
     * Sets the title, determines statement detail security and applies the theme background.
     */
    @Override
    protected void setupBasicLayout() {
        // The security flag is reset to true on every call. Only PB accounts lacking the PBSTMTDTL
        // feature lose it; every other type, including null, keeps it.
        setTitle(getString(R.string.wp_billing_recentstatementstitle));
        _hasStatementDetailSecurity  = true;
        // check if patient has statement detail security.
        if(_billingAccountType == BillSummary.BillingAccountType.PB &&
                !Session.isFeatureEnabled("PBSTMTDTL", Session.getUserAccess()))
        {
            _hasStatementDetailSecurity  = false;
        }
        // Updates background color based on theme
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // Without a theme, the layout's own background stays.
        if (theme != null) {
            findViewById(R.id.RecentStatements_Container).setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    private void displayStatementListAdapter(boolean hasStatementDetailSecurity){
        // The adapter wraps _statementList itself, so setViewed on an item shows after
        // notifyDataSetChanged.
        _adapter = new RecentStatementListAdapter(this, R.layout.wp_bil_recent_statement_list_item, _statementList, hasStatementDetailSecurity);
        
        ListView list = (ListView) findViewById(R.id.RecentStatments_HeaderList);
        list.setAdapter(_adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id)
            {
                // The position indexes _statementList directly because the adapter shows that same
                // list in order.
                _statementIndex = position;
                _currentStatement = _statementList.get(position);
                showStatement(_currentStatement);
            }
        });
        _isDataLoaded=true;
    }
    
    @Override
    protected void displayData() {
        // _adapter is null when the single statement was opened directly, so there is nothing to
        // refresh.
        if (_statementList.size() > 0 && _adapter != null) {
            _adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    protected boolean isDataReady() {
        return _isDataLoaded;
    }

    /**
     * No state is saved here, so _readIDs collected so far are lost when the activity is
     * recreated.
     */
    @Override
    protected void packInstanceState(Bundle savedInstanceState) { }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) { } 

    @Override
    protected Object packNonConfigurationInstance() { return null; }

    @Override
    protected boolean unpackNonConfigurationInstance(Object state) { return false; }

    @Override
    public void finish() {
        // The result reuses the launching intent, so its original extras are returned along with
        // "readIDs".
        Intent intent = getIntent();

        // just return the list of statements we viewed, i.e. the statements that should
        // be marked as having been viewed
        intent.putExtra("readIDs", _readIDs.toArray(new String[_readIDs.size()]));

        // RESULT_OK is sent on every finish, even when nothing was viewed and "readIDs" is empty.
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * Creates an intent for loading the statements of an account from the web.
     *
     * @param context
     *            The context for launching the activity.
     * @param accountID
     *            The ID of the account for which to load the statements.
     * @param accountType
     *            The accountType of the account for which to load the statements.
     * @return The Intent that can be used to launch this activity.*/
    public static Intent makeIntent(Context context, String accountID, String accountType)
    {
        // Both values are passed unchanged to loadBillingAccountDetails as the encrypted account
        // ID and type.
        final Intent intent = new Intent(context, RecentStatementActivity.class);

        intent.putExtra(SHOULDLOADSTATEMENTSFROMWEB, true);
        intent.putExtra(ENCRYPTEDACCOUNTID, accountID);
        intent.putExtra(ENCRYPTEDACCOUNTIDTYPE , accountType);

        return intent;
    }

    /**
     * Creates an intent that can be used to launch this activity for a list of statements.
     *
     * @param context
     *            The context for launching the activity.
     *@param statements
     *            The statements to be viewed.
     * @param hasUnviewableStatements
     *            true if unviewable statements are available. Otherwise, false
     * @return The Intent that can be used to launch this activity.
     */
    public static Intent makeIntent(Context context, ArrayList<Statement> statements, boolean hasUnviewableStatements)
    {
        // The statements travel as parcels. The account comes from the first one, so an empty list
        // makes doLoad fail.
        final Intent intent = new Intent(context, RecentStatementActivity.class);

        intent.putExtra(SHOULDLOADSTATEMENTSFROMWEB, false);
        intent.putExtra(STATEMENTS, statements);
        intent.putExtra(HASUNVIEWABLESTATMENTS, hasUnviewableStatements);

        return intent;
    }

    public static Intent makeIntent(Context context, Alert alert)
    {
        return null;
    }

}
