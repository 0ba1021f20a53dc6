/*
 * Shows a list of recent payments handed in through the launching Intent; no loading happens here.
 * makeIntent stores the list under PAYMENT_LIST, and onCreateInitialize reads it back and marks
 * the data as ready at once. setupBasicLayout sets the title and the theme background, then builds
 * the adapter with the list hidden until displayData makes it visible. Across a configuration
 * change the list is passed along as the non-configuration instance.
 */
package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;

import java.util.ArrayList;

public class RecentPaymentsActivity extends TitledMyChartActivity {
    public static final String PAYMENT_LIST = "PaymentList";
    private ArrayList<RecentPayment> _paymentList;

    private ListView _listView;

    private boolean _isDataLoaded;
    private boolean _isDataDisplayed;
    private boolean _isStateRestored;

    @Override
    public void onCreateInitialize(Bundle savedInstanceState) {
        super.onCreateInitialize(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // With no extras the field keeps whatever value it already had.
            _paymentList = extras.getParcelableArrayList(PAYMENT_LIST);
        }

        // Set straight away because the data arrives with the Intent, which is also why doLoad has
        // no body.
        _isDataLoaded = true;
    }

    @Override
    protected int layoutID() {
        return R.layout.wp_bil_recent_payments;
    }

    /**
     * set up the adapter for the list of recent payment view.
     */
    private void setUpPaymentAdapter()
    {
        RecentPaymentListAdapter recentPaymentListAdapter = new RecentPaymentListAdapter(this, R.layout.wp_bil_recent_payment_list_item, _paymentList);
        _listView = (ListView)findViewById(R.id.RecentPayments_HeaderList);
        _listView.setAdapter(recentPaymentListAdapter);
        // Kept hidden here; displayData is what makes the list visible.
        _listView.setVisibility(View.GONE);
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return _paymentList;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object lastConfigurationInstance){

        if (lastConfigurationInstance != null) {
            // The raw ArrayList cast carries the prior list over unchanged. The method reports
            // true only when such a list was present.
            _paymentList = ((ArrayList)lastConfigurationInstance);
            _isStateRestored = true;
        }
        return _isStateRestored;
    }

    /**
     * Nothing is written to the bundle. After recreation the list is read again from the Intent
     * extras in onCreateInitialize.
     */
    @Override
    protected void packInstanceState(Bundle outState){}

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState){}

    @Override
    protected void setupBasicLayout() {

        setTitle(getString(R.string.wp_billing_recentpaymentstitle));
        // The theme can be null, in which case the container keeps the background from its layout.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        //Set background color
        if(theme != null){
            findViewById(R.id.RecentPayments_Container).setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        setUpPaymentAdapter();
    }

    @Override
    protected void doLoad(){

    }

    @Override
    protected void displayData() {
        _listView.setVisibility(View.VISIBLE);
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

    public static Intent makeIntent(Context context, ArrayList<RecentPayment> paymentArray) {
        Intent intent = new Intent(context, RecentPaymentsActivity.class);
        // Returns null instead of an Intent when no list is given, so callers must check before
        // starting the activity.
        if (paymentArray != null) {
            intent.putExtra(PAYMENT_LIST, paymentArray);
        } else {
            return null;
        }
        return intent;
    }

}
