/*
 * Shows an introductory screen: a title and an optional subtitle taken from the intent extras that
 * makeIntent writes, branded colors when the current organization has a theme, a header image
 * scaled to half size, and a grid of six fixed feature tiles. All view setup happens in
 * setupBasicLayout. displayData only dismisses the onboarding alert and marks the new-feature
 * alert as read, and only when the external-accounts feature is unavailable. Nothing is loaded or
 * kept across state changes: the load and state hooks are empty, and isDataReady always returns
 * true.
 */
package epic.mychart.android.library.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.SmartGridLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.ThisDevice;

public class CommunityOnboardingActivity extends TitledMyChartActivity {

    /**
     * Assigned in setupFeatureGrid before createFeatureItem inflates tiles against it, so the grid
     * must be set up before any tile is created.
     */
    private SmartGridLayout _gridLayout = null;

    /**
     * The array order is the tile order in the grid.
     */
    private final BaseFeatureType[] H2G_ENABLED_FEATURES = new BaseFeatureType[] {
            BaseFeatureType.TEST_RESULTS_LIST,
            BaseFeatureType.MESSAGES_LIST,
            BaseFeatureType.APPOINTMENTS_LIST,
            BaseFeatureType.MEDICATIONS_LIST,
            BaseFeatureType.HEALTH_SUMMARY,
            BaseFeatureType.CARE_TEAM
    };

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected void packInstanceState(Bundle outState) {

    }

    @Override
    protected int layoutID() {
        return R.layout.wp_community_onboarding;
    }

    @Override
    protected void setupBasicLayout() {
        Bundle b = getIntent().getExtras();
        // Expects the extras that makeIntent writes, under the same key strings. A subtitle of 0
        // means none; the generic title applies only when the title extra is absent.
        int subTitleResID = b.getInt("epic.mychart.android.library.utilities.COMMUNITY_ONBOARDING_SUBTITLE", 0);
        int titleResID = b.getInt("epic.mychart.android.library.utilities.COMMUNITY_ONBOARDING_TITLE", R.string.wp_community_onboarding_title_generic);

        // Only a nonzero id fills and shows the subtitle; otherwise the view is left as the layout
        // defines it.
        if (subTitleResID != 0) {
            TextView subTitleTextView = (TextView) findViewById(R.id.wp_community_onboarding_subtitle);
            subTitleTextView.setText(subTitleResID);
            subTitleTextView.setVisibility(View.VISIBLE);
        }
        TextView titleTextView = (TextView) findViewById(R.id.wp_community_onboarding_title);
        titleTextView.setText(titleResID);


        // Branding Update
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // Without a theme, the layout's own background and title colors remain.
        if (theme != null) {
            ScrollView scrollView = (ScrollView) findViewById(R.id.wp_community_onboarding_container);
            scrollView.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
            titleTextView.setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
        }

        // The window title is left empty because the on-screen title view carries the heading.
        setTitle("");
        // In order to scale down the image, we use resize method.
        setupTitleImage();
        setupFeatureGrid();
    }

    @Override
    protected void displayData() {
        // The alert is dismissed and the new-feature alert is recorded as read only when external
        // account management is unavailable; otherwise this method does nothing.
        if (!Session.isFeatureAvailable2018(AuthenticateResponse.Available2018Features.COMMUNITY_MANAGE_EXTERNAL_ACCOUNTS)) {
            CommunityUtil.dismissOnboardingAlert(this);
            ThisDevice.writeNewFeatureAlertRead(String.valueOf(AuthenticateResponse.Available2017Features.H2G_ENABLED));
        }
    }

    @Override
    protected void doLoad() {

    }

    @Override
    protected boolean isDataReady() {
        // Nothing is loaded, so the data counts as ready at once.
        return true;
    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected boolean hasProfileImage() {
        return false;
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object retainedData) {
        return false;
    }

    /**
     * Both extras are always written, so a titleId of 0 reaches setupBasicLayout as 0 and does not
     * fall back to the generic title.
     */
    public static Intent makeIntent(Context context, int titleId, int subTitleId) {
        Intent intent = new Intent(context, CommunityOnboardingActivity.class);
        intent.putExtra("epic.mychart.android.library.utilities.COMMUNITY_ONBOARDING_SUBTITLE", subTitleId);
        intent.putExtra("epic.mychart.android.library.utilities.COMMUNITY_ONBOARDING_TITLE", titleId);
        return intent;
    }

    /**
     * populates the grid layout with corresponding quicklinks
     */
    private void setupFeatureGrid() {
        _gridLayout = (SmartGridLayout) findViewById(R.id.wp_community_onboarding_activities_item_grid);

        // Setup grid layout
        _gridLayout.setItemWidth(Math.round(getResources().getDimension(R.dimen.wp_community_onboarding_feature_list_item_width)));

        // Each feature becomes one tile inflated from the same item layout and added in array
        // order.
        for (BaseFeatureType feature : H2G_ENABLED_FEATURES) {
            View view = createFeatureItem(R.layout.wp_community_onboarding_feature_list_item, feature);
            _gridLayout.addView(view);
        }
        _gridLayout.setVisibility(View.VISIBLE);
    }

    private View createFeatureItem(int layoutID, BaseFeatureType feature) {
        // Passing the grid as parent with attachToRoot false gives the view the grid's layout
        // params; setupFeatureGrid adds it itself.
        View view = LayoutInflater.from(this).inflate(layoutID, _gridLayout, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.wp_community_onboarding_activities_item_image);
        imageView.setImageDrawable(feature.getIcon(this));
        TextView textView = (TextView) view.findViewById(R.id.wp_community_onboarding_activities_item_label);
        textView.setText(feature.getName(this));
        return view;
    }

    private void setupTitleImage() {
        ImageView titleImageView = (ImageView) findViewById(R.id.wp_community_onboarding_introduction_image);
        Drawable titleImage = ContextCompat.getDrawable(this, R.drawable.wp_happy_together_intro);
        Drawable resized = resize(titleImage);
        titleImageView.setImageDrawable(resized);
    }

    /**
     * Returns a copy of the drawable scaled to half its size
     */
    private Drawable resize(Drawable image) {
        // The cast assumes the drawable is a BitmapDrawable; any other drawable type throws
        // ClassCastException.
        Bitmap imageBitmap = ((BitmapDrawable) image).getBitmap();
        // Each side is halved and truncated, e.g. 301x200 becomes 150x100; false turns off
        // filtering while scaling.
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(imageBitmap, (int)(imageBitmap.getWidth()*0.5), (int)(imageBitmap.getHeight()*0.5), false);
        // The scaled bitmap is wrapped with this activity's resources so it gets the display's
        // density.
        return new BitmapDrawable(getResources(), resizedBitmap);
    }
}
