/*
 * Reads the query parameters carried by the launching intent, then picks one launch path in a
 * fixed priority order: an FDI feature by Android ID (or the web ID in its absence), an app by
 * package name, an app by URI, or a web URL after the user confirms. When none applies, or a
 * launch fails, it shows a toast and finishes. A flag set through finishOnResume, and kept in the
 * saved state, makes the activity close itself once it is resumed after a launch. The data-loading
 * hooks of the base activity are left empty, because the screen only shows a loading layout.
 */
package epic.mychart.android.library.general;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.custominterfaces.IActivityFinishOnResume;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.FdiContextItem;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Launches an activity on the go and then finishes.  This is useful when there is no other place on the back stack
 * to quickly handle an intent, such as for shortcuts or deep links.
 */
public class FDILauncherActivity extends TitledMyChartActivity implements IActivityFinishOnResume, CustomFeature.ILaunchListener {

    /**
     * Query parameter names are matched against these keys ignoring case, so "WebID" and "webid"
     * both fill the web ID.
     */
    private static final String ANDROID_ID_KEY = "androidid";
    private static final String WEB_ID_KEY = "webid";
    private static final String PACKAGE_KEY = "package";
    private static final String URL_KEY = "url";
    private static final String APP_URI = "appuri";
    private static final String APP_STORE_URL = "appstoreurl";

    /**
     * Set by the first failure so later failure callbacks neither toast nor call finish again.
     */
    private boolean _closingActivity;
    /**
     * Saved in onSaveInstanceState, so a recreated activity finishes instead of running the launch
     * a second time.
     */
    private boolean _finishOnResume = false;
    private static final String FINISH_ON_RESUME_KEY = "finishonresume";
    private static final String DOCUMENT_ID = "documentid";
    private static final String CSN = "csn";
    private static final String NOW_ENCOUNTER_UCI = "nowencounteruci";
    private static final String NOW_ENCOUNTER_CSN = "nowencountercsn";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String fdiTopicId = null;
        String nugAndroidApp = null;
        String packageId = null;
        String url = null;
        String appStoreUrl = null;
        String openEpicUri = null;
        String documentId = null;
        String csn = null;
        String nugEncounterCsn = null;
        String nugEncounterUci = null;

        Intent intent = getIntent();
        if (intent != null) {
            ArrayList<Parameter> queryParams = intent.getParcelableArrayListExtra("queryparameters");
            // Every parameter is checked against every key, so a name given twice keeps its last
            // value; for example "webid=A" followed by "WEBID=B" leaves fdiTopicId as B.
            for (Parameter parameter : queryParams) {
                if (WEB_ID_KEY.equalsIgnoreCase(parameter.getName())) {
                    fdiTopicId = parameter.getValue();
                }

                if (ANDROID_ID_KEY.equalsIgnoreCase(parameter.getName())) {
                    nugAndroidApp = parameter.getValue();
                }

                if (PACKAGE_KEY.equalsIgnoreCase(parameter.getName())) {
                    packageId = parameter.getValue();
                }

                if (URL_KEY.equalsIgnoreCase(parameter.getName())) {
                    url = parameter.getValue();
                }

                if (DOCUMENT_ID.equalsIgnoreCase(parameter.getName())) {
                    documentId = parameter.getValue();
                }

                if (CSN.equalsIgnoreCase(parameter.getName())) {
                    csn = parameter.getValue();
                }

                if (NOW_ENCOUNTER_CSN.equalsIgnoreCase(parameter.getName())) {
                    nugEncounterCsn = parameter.getValue();
                }

                if (NOW_ENCOUNTER_UCI.equalsIgnoreCase(parameter.getName())) {
                    nugEncounterUci = parameter.getValue();
                }

                if (APP_URI.equalsIgnoreCase(parameter.getName())) {
                    openEpicUri = parameter.getValue();
                }

                if (APP_STORE_URL.equalsIgnoreCase(parameter.getName())) {
                    appStoreUrl = parameter.getValue();
                }
            }
            // Fall back to the web ID when no Android ID was given
            if (StringUtils.isNullOrWhiteSpace(nugAndroidApp)) {
                nugAndroidApp = fdiTopicId;
            }

            // A restored instance whose flag is set returns here before any launch; onResume then
            // finishes it.
            if (savedInstanceState != null) {
                _finishOnResume = savedInstanceState.getBoolean(FINISH_ON_RESUME_KEY, false);
                if (_finishOnResume) {
                    return;
                }
            }

            // Only the first non-empty source in this chain is used, so an Android or web ID wins
            // over package, app URI and URL even when all of them are present.
            if (!StringUtil.isNullOrEmpty(nugAndroidApp)) {

                // Pass the CSN as context if applicable
                List<FdiContextItem> contextInfo = null;
                // The CSN travels as a single context item with id "1" and name "CSN"; without a
                // CSN, null context is passed.
                if (!StringUtil.isNullOrEmpty((csn))) {
                    contextInfo = new ArrayList<>();
                    contextInfo.add(new FdiContextItem("1", "CSN", csn));
                }

                // Launch the NUG FDI Feature
                CustomFeature customFeature = CustomFeature.createFDIFeature(nugAndroidApp, true, documentId, nugEncounterCsn, nugEncounterUci);
                // This activity is passed as the launch listener, so failure and success come back
                // through onFailedToGetIntent and onLaunchedIntent.
                customFeature.generateAndLaunchFDIIntent(this, contextInfo, null, this, true);
            } else if (!StringUtil.isNullOrEmpty(packageId)) {
                Intent appIntent = GenericUtil.makeIntentFromPackageAndClassName(this, packageId, null);
                // When the helper returns no intent for the package, the failure path shows the
                // unsupported-link toast and finishes.
                if (appIntent != null) {
                    GenericUtil.launchIntentOrPlayStore(this, appIntent, null, false, 423, CustomFeature.WPFeatureType.APP, true);
                } else {
                    onFailedToGetIntent(true);
                }
            } else if (!StringUtil.isNullOrEmpty(openEpicUri)) {
                // Only this path forwards appStoreUrl; the package path passes nothing extra.
                GenericUtil.launchIntentOrPlayStore(this, new Intent(Intent.ACTION_VIEW, Uri.parse(openEpicUri)), null, false, 423, CustomFeature.WPFeatureType.APP, true, appStoreUrl);
            } else if (!StringUtil.isNullOrEmpty(url)) {
                // Reached only when no ID, package or app URI was supplied, so a bare URL always
                // goes through the confirmation dialog.
                launchURLRequest(url);
            } else {
                onFailedToGetIntent(true);
            }
        } else {
            // A missing intent takes the same error-and-finish path as a link with no usable
            // parameter.
            onFailedToGetIntent(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Finish once we return after the launch
        if (_finishOnResume) {
            finish();
        }
    }

    @Override
    public void finishOnResume() {
        // Only sets the flag; the actual finish happens in the next onResume.
        _finishOnResume = true;
    }

    @Override
    protected int layoutID() {
        return R.layout.wp_loading_dialog;
    }

    @Override
    protected void doLoad() {

    }

    @Override
    protected void displayData() {

    }

    /**
     * Returns false because this activity loads no data of its own; the overrides around it are
     * empty for the same reason.
     */
    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected void unpackInstanceState(Bundle in) {

    }

    @Override
    protected void packInstanceState(Bundle out) {

    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object cfg) {
        return false;
    }

    @Override
    protected void setupBasicLayout() {

    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        // The flag is written before calling super so it is part of the state passed on for
        // recreation.
        out.putBoolean(FINISH_ON_RESUME_KEY, _finishOnResume);
        super.onSaveInstanceState(out);
    }

    @Override
    public void onFailedToGetIntent(boolean showError) {
        // Guards against a second call, which would otherwise show a second toast and call finish
        // again.
        if (_closingActivity) return;
        _closingActivity = true;

        if (showError) {
            Toast.makeText(FDILauncherActivity.this, getString(R.string.wp_deeplink_notsupported), Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    @Override
    public void onLaunchedIntent() {
    }

    /**
     * Every way out of the dialog ends the activity: the yes button opens the browser and then
     * finishes, the no button finishes, and a dismissal (for example a back press) finishes
     * through the dismiss listener.
     */
    private void launchURLRequest(final String urlValue) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(com.brivitra.patientengagement.core.R.string.wp_mychart_custom_feature_external_launch_title)
                .setPositiveButton(com.brivitra.patientengagement.core.R.string.wp_mychart_custom_feature_external_launch_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The browser is launched before finish so the launch still uses this
                        // activity as its context.
                        WebUtil.launchBrowser(FDILauncherActivity.this, urlValue);
                        FDILauncherActivity.this.finish();
                    }
                })
                .setNegativeButton(com.brivitra.patientengagement.core.R.string.wp_mychart_custom_feature_external_launch_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        FDILauncherActivity.this.finish();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        FDILauncherActivity.this.finish();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
