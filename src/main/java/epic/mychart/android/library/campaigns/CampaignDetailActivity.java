package epic.mychart.android.library.campaigns;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;

/**
 * Activity for displaying the detail content of a campaign.
 */
public class CampaignDetailActivity extends TitledMyChartActivity {
    /**
     * Extra key under which the parceled CampaignCard travels.
     */
    private final static String EXTRAS_CAMPAIGN = "epic.mychart.android.library.campaigns$campaign";
    private CampaignCard _campaign;

    /**
     * @param c the context
     * @param campaign the campaign to display
     * @return the intent to start the CampaignDetailActivity with
     */
    public static Intent makeIntent(Context c, CampaignCard campaign) {
        // A null campaign adds no extra, so onCreateInitialize later reads null for it.
        Intent intent = new Intent(c, CampaignDetailActivity.class);
        if (campaign != null) {
            intent.putExtra(EXTRAS_CAMPAIGN, campaign);
        }
        return intent;
    }

    /**
     * Whether we've already displayed the data
     */
    protected boolean isDataDisplayed() {
        return false;
    }

    /**
     * Displays the data (but doesn't load it)
     */
    protected void displayData() {
    }

    /**
     * Loads the data
     */
    protected void doLoad() {
    }

    protected boolean unpackNonConfigurationInstance(Object instance) {
        return false;
    }

    protected Object packNonConfigurationInstance() {
        return null;
    }

    protected void unpackInstanceState(Bundle savedInstanceState) {
    }

    protected void packInstanceState(Bundle out) {
    }

    protected boolean isDataReady() {
        return false;
    }

    protected void onCreateInitialize(Bundle savedInstanceState) {
        super.onCreateInitialize(savedInstanceState);
        if (getIntent() != null) {
            // CampaignCard.CREATOR rebuilds the card from the parcel.
            _campaign = getIntent().getParcelableExtra(EXTRAS_CAMPAIGN);
        }
    }

    /**
     * The layout used to display the activity
     */
    @Override
    protected int layoutID() {
        return R.layout.wp_spr_campaigns_info_activity;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, so each return to the activity sends a fresh detail request.
        // The fragment comes from the layout, so its views already exist here.
        CampaignDetailFragment fragment = (CampaignDetailFragment) getSupportFragmentManager().findFragmentById(R.id.wp_campaign_detail_fragment);
        fragment.setCampaign(_campaign);
    }

    @Override
    protected void setupBasicLayout() {
        setTitle(_campaign.getTitle());
    }
}
