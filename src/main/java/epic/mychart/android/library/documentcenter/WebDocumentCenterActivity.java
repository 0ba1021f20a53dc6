/*
 * Shows the Document Center in a JavaScript web view with a Close button and the feature's name as
 * its title. Links on the page that carry a dcsid query parameter are not loaded in the view. They
 * are rebuilt as in-app deep links to either a TIFF preview or the attachment viewer. Web view
 * downloads are turned off.
 */
package epic.mychart.android.library.documentcenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.models.Alert;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.HashMap;
import java.util.Set;

/**
 * Launch the Document Center Online Activity
 */
public class WebDocumentCenterActivity extends JavaScriptWebViewActivity {

    private static final String DOCUMENT_CENTER_KEY = "documentcenter";

    /**
     * Make the intent to launch the Document Center
     *
     * @param context           the context this was from
     * @param alert             information about the alert
     * @return the intent, or null if the feature is not available
     */
    public static Intent makeIntent(Context context, Alert alert) {
        // Returns null unless the feature is enabled for the alert's patient and the server
        // supports it.
        int patientIndex = alert.getPatientIndex();
        if (Session.areAnyOfFeaturesEnabled(BaseFeatureType.DOCUMENT_CENTER.getSecurityPointStrings(), patientIndex) &&
                BaseFeatureType.DOCUMENT_CENTER.isServerSupported()) {

            return new Intent(context, WebDocumentCenterActivity.class);
        }
        return null;
    }

    @Override
    protected void setupBasicLayout() {
        setTitle(_viewTitle);
    }

    @Override
    protected boolean shouldInterceptUrlLoading(Uri url) {
        Set<String> queryParamNames = url.getQueryParameterNames();

        String dcsId = url.getQueryParameter("dcsid");
        String docExt = url.getQueryParameter("docExt");

        // Only links with a dcsid parameter are intercepted. Its value is passed on under the key
        // dcsID, and a non-empty docExt is passed on as dcsExt.
        if (dcsId != null && queryParamNames.contains("dcsid")) {
            HashMap<String, String> params = new HashMap<>();
            params.put("dcsID", dcsId);
            if (!StringUtil.isNullOrEmpty(docExt)) {
                params.put("dcsExt", docExt);
            }
            //TIFF documents open in the TIFF preview when the licence allows it
            boolean isTiff = "tiff".equalsIgnoreCase(docExt) || "tif".equalsIgnoreCase(docExt);
            // The extension check ignores case, so "TIF" and "tiff" both match. A TIFF without the
            // licence falls to the attachment route; for example, docExt "TIF" with no licence
            // opens as an attachment.
            if (isTiff && Session.hasAcordexLicense()) {
                DeepLinkManager.launchActivityForEpicHttpDeepLink(this,
                        DeepLinkManager.constructEpicHttpDeepLinkUrl("previewtiff", params), null);
            } else {
                DeepLinkManager.launchActivityForEpicHttpDeepLink(this,
                        DeepLinkManager.constructEpicHttpDeepLinkUrl("attachment", params), null);
            }
            // Reports the link as handled here. Returning false for other links leaves them to
            // normal loading.
            return true;
        }
        return false;
    }

    @Override
    protected void onIntentReceive(Intent intent) {
        // Sets the Close button, the title that setupBasicLayout applies and the loading view,
        // then loads the Document Center page by its key.
        _buttonCode = BUTTON_CLOSE;
        _viewTitle = BaseFeatureType.DOCUMENT_CENTER.getName(this);
        _loader = findViewById(R.id.Loading_Container);

        loadAndLaunchMode(DOCUMENT_CENTER_KEY, null, true);
    }

    @Override
    protected boolean enableWebViewDownloads() {
        // Web view downloads are turned off. Document links are routed through
        // shouldInterceptUrlLoading.
        return false;
    }
}
