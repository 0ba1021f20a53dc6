/*
 * Shows a campaign's detail HTML. setCampaign stores the card and immediately asks
 * CampaignsService for its detail. The callback then either loads the returned HTML into the
 * WebView or hides the WebView, and it hides the loading view in both cases.
 */
package epic.mychart.android.library.campaigns;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.fragments.MyChartFragment;

public class CampaignDetailFragment extends MyChartFragment {

    private CampaignCard _campaign;
    private View _loadingView;
    private WebView _campaignTextView;

    /**
     * The campaign must not be null, since its ID is read at once. The views from onCreateView
     * must also exist by the time either callback runs.
     */
    public void setCampaign(CampaignCard campaign) {
        _campaign = campaign;
        loadCampaignDetails();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_spr_campaigns_info_fragment, container, false);
        _loadingView = view.findViewById(R.id.wp_campaign_info_loading);
        _campaignTextView = (WebView)view.findViewById(R.id.wp_campaign_info_text);
        return view;
    }

    private void loadCampaignDetails() {
        CampaignsService.getCampaignDetail(_campaign.getCampaignID(), new CampaignsService.IOnLoadCampaignDetailsListener() {
            @Override
            public void onLoadCampaignDetailsCompleted(String campaignText) {
                _loadingView.setVisibility(View.GONE);
                // A null base URL together with text/html and UTF-8 renders the returned string as
                // a page.
                _campaignTextView.loadDataWithBaseURL(null, campaignText, "text/html", "UTF-8", null);
            }

            @Override
            public void onLoadCampaignDetailsFailed() {
                _loadingView.setVisibility(View.GONE);
                _campaignTextView.setVisibility(View.GONE);
            }
        });
    }
}
