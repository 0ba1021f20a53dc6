/*
 * Builds the springboard row for one alert. It inflates the item layout, caches its color bar,
 * icons and title, fills them from the alert and the session's patients, and adds the click
 * listener only when the alert's type allows it. The constructor's order matters: subview lookup
 * runs first because initialization writes through the cached fields. The alert is stored on the
 * row under KEY_TAG_ALERT, so a listener shared by many rows can recover it from the clicked view.
 * Patient alerts use that patient's color; alerts with a negative patient index use the
 * organization tint color.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.alerts.models.Alert;
import epic.mychart.android.library.alerts.models.TelemedicineAlert;
import epic.mychart.android.library.customobjects.PortraitBitmapDrawable;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.utilities.AndroidApi;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.UiUtil;

/**
 * A reusable view representing an alert in the Springboard.
 */
class AlertView {

    /**
     * A keyed setTag needs an id resource as its key, which is why this holds an R.id value and
     * not an arbitrary integer.
     */
    static int KEY_TAG_ALERT = R.id.wp_key_tag_alert;

    private View _view;
    private ImageView _colorBar;
    private ImageView _icon;
    private ImageView _secondaryIcon;
    private TextView _title;

    AlertView(Context context, LayoutInflater inflater, ViewGroup container, Alert alert, View.OnClickListener clickListener) {
        // With attachToRoot set to false, the container only supplies layout params, and the
        // caller is responsible for adding the returned view.
        View alertView = inflater.inflate(R.layout.wp_spr_main_alert_item_fragment, container, false);
        // This must come before initializeViewForAlert, which dereferences _icon, _secondaryIcon,
        // _colorBar and _title.
        setSubviewReferences(alertView);
        initializeViewForAlert(context, alert);

        // Rows that are not clickable get no listener, so tapping them does nothing.
        if (shouldAlertBeClickable(alert)) {
            alertView.setOnClickListener(clickListener);
        }

        // The tag is set whether or not the row is clickable.
        alertView.setTag(KEY_TAG_ALERT, alert);
    }

    /**
     * @return The configured alert view
     */
    public View getView(){
        return _view;
    }

    private void setSubviewReferences(View alertView){
        // Save references to alert subviews
        _colorBar = (ImageView) alertView.findViewById(R.id.wp_fragment_main_alert_item_colorbar);
        _icon = (ImageView) alertView.findViewById(R.id.wp_fragment_main_alert_item_icon);
        _secondaryIcon = (ImageView) alertView.findViewById(R.id.wp_fragment_main_alert_item_secondaryicon);
        _title = (TextView) alertView.findViewById(R.id.wp_fragment_main_alert_item_title);

        _view = alertView;
    }

    /**
     * Sets dynamic fields for alert view
     *
     * @param alert Alert for alert view
     */
    private void initializeViewForAlert(Context context, Alert alert){
        // Set up colorBar and icons for alert
        int patientIndex = alert.getPatientIndex();
        int barColor;
        Drawable alertIcon;
        Drawable alertSecondaryIcon = null; // Only if we're in Org View
        // An index of 0 or more resolves a session patient. A negative index skips the patient
        // lookup entirely.
        if (patientIndex >= 0){
            // Alert for specific patient
            String patientWprId = Session.getWprId(patientIndex);
            barColor = UiUtil.getUserColor(context, patientWprId);
            // With two or more patients, the main icon shows the patient's picture and the alert
            // icon moves to the small badge. With one patient, the badge stays null and is hidden.
            if (Session.getPatientCount() > 1) {
                // Org View, multiple proxy accounts
                alertIcon = UiUtil.getPatientImage(context, Session.getPatientAtIndex(patientIndex));
                alertSecondaryIcon = getSmallCircularAlertDrawable(context, alert);
            }
            else {
                // Single proxy account
                alertIcon = getAlertDrawable(context, alert);
            }
        }
        else {
            // Universal alert
            barColor = ContextProvider.getThemeForCurrentOrganization().getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR);
            alertIcon = getAlertDrawable(context, alert);
        }
        // A null drawable hides its view, so each icon slot always ends up either filled or
        // invisible.
        setDrawableForIcon(alertIcon);
        setDrawableForSecondaryIcon(alertSecondaryIcon);
        setBarColor(barColor);

        // Set alert title
        _title.setText(alert.getDisplayString(context));

        // For RTL devices, we need to align the alert text to the right of the screen
        if (context.getResources().getBoolean(R.bool.wp_is_right_to_left) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            _title.setGravity(Gravity.RIGHT);
            _title.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        }
    }

    private Drawable getSmallCircularAlertDrawable(Context context, Alert alert) {
        // The alert's own bitmap wins. A resource id is decoded only when there is no bitmap, and
        // an id of 0 means there is no resource.
        Bitmap cachedBitmap = alert.getBitmapIcon();
        if (cachedBitmap == null) {
            int resId = alert.getIconDrawableRes();
            if (resId != 0) {
                cachedBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            }
        }

        // This stays null when there is neither a bitmap nor a resource, and the secondary icon is
        // then hidden.
        PortraitBitmapDrawable drawable = null;
        if (cachedBitmap != null) {
            int brandedColor = ContextProvider.getThemeForCurrentOrganization().getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR);
            int windowColor = com.brivitra.patientengagement.core.utilities.UiUtil.getColorFromAttribute(context, android.R.attr.windowBackground);
            // The drawable gets the organization tint color and the color read from the theme's
            // windowBackground attribute.
            drawable = new PortraitBitmapDrawable(context, brandedColor, windowColor);
            drawable.setBitmap(cachedBitmap);
        }

        return drawable;
    }

    /**
     *
     * @param context Activity context.
     * @param alert The alert associated with the drawable.
     * @return The registered bitmap image if there is one, otherwise the resource drawable.
     */
    @SuppressWarnings("deprecation")
    private Drawable getAlertDrawable(Context context, Alert alert) {
        Drawable returnDrawable;
        Bitmap bitmap = alert.getBitmapIcon();
        // The lookup order matches getSmallCircularAlertDrawable, but the result is a plain
        // BitmapDrawable or resource drawable instead of a PortraitBitmapDrawable.
        if (bitmap != null) {
            returnDrawable = new BitmapDrawable(context.getResources(), bitmap);
        } else {
            int resourceId = alert.getIconDrawableRes();
            if (resourceId != 0) {
                returnDrawable = AndroidApi.getDrawable(context, resourceId);
            } else {
                returnDrawable = null;
            }
        }

        return returnDrawable;
    }

    private void setDrawableForIcon(Drawable drawable) {
        if (drawable != null) {
            _icon.setImageDrawable(drawable);
            // INVISIBLE, unlike GONE, keeps the icon's space in the layout, so the title position
            // does not shift between rows.
            _icon.setVisibility(View.VISIBLE);
        }
        else {
            // If no icon image was found then hide it
            _icon.setVisibility(View.INVISIBLE);
        }
    }

    private void setDrawableForSecondaryIcon(Drawable drawable) {
        if (drawable != null) {
            _secondaryIcon.setImageDrawable(drawable);
            _secondaryIcon.setVisibility(View.VISIBLE);
        }
        else {
            // If no icon image was found then hide it
            _secondaryIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void setBarColor(int barColor) {
        // A color of 0 is taken as "no color" and hides the bar. The other branch does not set the
        // bar's visibility, so it keeps whatever the layout gave it.
        if (barColor != 0) {
            Drawable colorBarDrawable = new ColorDrawable(barColor);
            _colorBar.setImageDrawable(colorBarDrawable);
        } else {
            // If no color was found then hide the color bar
            _colorBar.setVisibility(View.INVISIBLE);
        }
    }

    private boolean shouldAlertBeClickable(Alert alert){
        AlertType alertType = alert.getAlertType();

        // Switching on an enum throws NullPointerException if getAlertType returns null.
        switch (alertType){
            case TELEMEDICINE:
                // The cast relies on every TELEMEDICINE alert being a TelemedicineAlert. Any other
                // class throws ClassCastException here.
                TelemedicineAlert telemAlert = (TelemedicineAlert) alert;
                // Cross-organization visits are clickable only when that feature is available.
                // Other telemedicine alerts are always clickable.
                if (telemAlert.isXOrg()){
                    return TelemedicineUtil.isXorgFeatureAvailable();
                }
                return true;
            case WEB_ONLY:
                // Web-only alerts depend on the WEB_ONLY_ALERT_JUMP feature flag from the
                // authenticate response.
                return Session.isFeatureAvailable2018(AuthenticateResponse.Available2018Features.WEB_ONLY_ALERT_JUMP);
            case PROXY_ACCESS_EXPIRATION:
                // Proxy access expiration alerts are never clickable.
                return false;
            default:
                // Any type not listed above is clickable.
                return true;
        }
    }
}
