/*
 * Shows one coverage's ID card, either from HTML passed in its arguments or, when that is null,
 * from a request that InsuranceService makes with the coverage ID. newInstance stores both values
 * under CoverageDetailsActivity's bundle keys, and onActivityCreated reads them after onCreateView
 * has built the layout with the WebView hidden. displayData then hides the loading container and
 * shows either the WebView with the HTML or a no-card message. The host must be a MyChartActivity,
 * which onAttach records for failure handling, toasts and intent checks.
 */
package epic.mychart.android.library.insurance;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.utilities.IntentUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.CallInformation;

import java.util.Locale;

public class IdCardFragment extends Fragment {

    protected static final String FRAGMENT_NAME = "IDCardFragment";

    private String htmlContent;
    private MyChartActivity host;

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @return A new instance of fragment IdCardFragment.
     */
    public static IdCardFragment newInstance(String coverageId, String idCardHTML) {
        IdCardFragment fragment = new IdCardFragment();
        Bundle args = new Bundle();
        // Either value may be null. A null HTML is what tells onActivityCreated to fetch the card.
        args.putString(CoverageDetailsActivity.COVERAGE_ID_BUNDLE_KEY, coverageId);
        args.putString(CoverageDetailsActivity.COVERAGE_ID_CARD_HTML_BUNDLE_KEY, idCardHTML);
        fragment.setArguments(args);
        return fragment;
    }

    public IdCardFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time on any other host, since the failure path and the phone-link check
        // both call into host.
        if (activity instanceof MyChartActivity) {
            host = (MyChartActivity) activity;
        } else {
            throw new ClassCastException("This fragment must be hosted in a MyChartActivity activity.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance is retained across configuration changes, so fields such as
        // htmlContent persist while the activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.wp_ins_coverage_id_card, container, false);

        //hide webview until we get data
        view.findViewById(R.id.wp_idCard).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs here because displayData needs getView, which exists only after onCreateView
        // has returned the layout.
        htmlContent = getArguments().getString(CoverageDetailsActivity.COVERAGE_ID_CARD_HTML_BUNDLE_KEY);
        if (htmlContent == null) {
            String coverageId = getArguments().getString(CoverageDetailsActivity.COVERAGE_ID_BUNDLE_KEY);
            getIDCard(coverageId);
        } else {
            displayData();
        }

    }

    private void getIDCard(String coverageId) {
        // On success, the card's HTML is stored and displayed. On failure, the call details go to
        // the host's handleFailedTask.
        InsuranceService.getIDCard(coverageId, new InsuranceService.IGetIDCardListener() {

            @Override
            public void onIDCardLoaded(IdCard card) {
                htmlContent = card.getHtml();
                displayData();
            }

            @Override
            public void onLoadFailed(CallInformation callInfo) {
                host.handleFailedTask(callInfo, true);
            }
        });
    }

    private void displayData() {
        getView().findViewById(R.id.Loading_Container).setVisibility(View.GONE);
        // Null, empty or whitespace-only HTML counts as no card. For example, a blank HTMLString
        // shows the no-card text instead of an empty page.
        if (StringUtils.isNullOrWhiteSpace(htmlContent)) {
            TextView noCardTextView = (TextView) getView().findViewById(R.id.wp_idCard_no_card);
            noCardTextView.setVisibility(View.VISIBLE);
        } else {
            WebView webView = (WebView) getView().findViewById(R.id.wp_idCard);
            webView.setVisibility(View.VISIBLE);
            setupWebView(webView);
        }
    }

    private void setupWebView(WebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Manually handle link clicks (browser links & phone numbers).
                if(url.toLowerCase(Locale.US).startsWith("tel:")){
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    if (IntentUtil.isIntentSafe(host, callIntent)) {
                        startActivity(callIntent);
                    } else {
                        Toast.makeText(host, R.string.wp_generic_toast_nophoneavailable, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    WebUtil.launchBrowser(getActivity(), url);
                }
                return true;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // The HTML passes through WebUtil.safeEncode before loadData, with a null encoding
        // argument.
        webView.loadData(WebUtil.safeEncode(htmlContent), "text/html", null);
    }
}
