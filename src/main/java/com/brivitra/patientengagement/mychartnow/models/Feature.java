package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.mychartnow.R;
import com.google.gson.annotations.SerializedName;

/**
 * One launchable tile parsed from feature JSON. The image set through setImage is transient and is
 * not written to the parcel. A Feature rebuilt from a parcel therefore falls back to its drawable
 * resource until setImage is called again.
 */
public class Feature implements Parcelable, ICacheableImageDataSource, IImageDataSource {
    @SerializedName("Name")
    private String _name;

    @SerializedName("Type")
    private FeatureType _type;

    @SerializedName("Activity")
    private MyChartNowFeatureType _activity;

    @SerializedName("ImageURL")
    private String _imageURL;

    @SerializedName("LaunchURI")
    private String _launchUri;

    @SerializedName("BadgeCount")
    private Integer _badgeCount;

    private transient BitmapDrawable _image;

    public enum FeatureType {
        /**
         * Gson maps the JSON type values "2" and "3" to these constants.
         */
        @SerializedName("2") EPIC_RELEASED,
        @SerializedName("3") CUSTOM
    }

    Feature() {
    }

    /**
     * Must mirror writeToParcel field by field. Enums travel as ordinals, with -1 for null, so
     * reordering the constants of FeatureType or MyChartNowFeatureType breaks parcels written
     * under the old order.
     */
    private Feature(Parcel p) {
        _name = p.readString();
        int typeOrd = p.readInt();
        _type = typeOrd == -1 ? null : FeatureType.values()[typeOrd];
        int activityOrd = p.readInt();
        _activity = activityOrd != -1 ? MyChartNowFeatureType.values()[activityOrd] : null;
        _imageURL = p.readString();
        _launchUri = p.readString();
        // The badge count travels as a Serializable so that null, meaning no explicit count,
        // survives the round trip.
        _badgeCount = (Integer) p.readSerializable();
    }

    /**
     * @param context The context.
     * @return The human readable name.
     */
    public String getName(Context context, PatientContext patientContext) {
        // A blank name falls back to the activity's default name, which requires a non-null
        // activity. Without a context or an activity the stored name is returned as is, even when it is blank.
        if(context == null || _activity == null || !StringUtils.isNullOrWhiteSpace(_name)) {
            return _name;
        } else {
            return _activity.getDefaultName(context, patientContext);
        }
    }

    /**
     * Gets an image to represent this feature.
     *
     * @param context The context to pull the image from as a drawable.
     * @return An image to represent this feature.
     */
    public Drawable getImage(Context context) {
        // An image set through setImage takes priority over the bundled resource. Without a
        // context the resource cannot be loaded, so null is returned.
        if (_image != null) {
            return _image;
        } else if (context != null) {
            return context.getDrawable((getIcon()));
        } else {
            return null;
        }
    }

    public Drawable getClassicImage(Context context) {
        if (_image != null) {
            return _image;
        } else if (context != null) {
            //noinspection ConstantConditions
            return context.getDrawable((getClassicIcon()));
        } else {
            return null;
        }
    }

    /**
     * Sets the image that represents this feature.
     *
     * @param image The image to set as this feature's image.
     */
    public void setImage(BitmapDrawable image) {
        _image = image;
    }

    public MyChartNowFeatureType getActivity() {
        return _activity;
    }

    /**
     * Returns the drawable resource we will use to represent this feature when a custom image is not provided in the feature JSON.
     * @return A resource number to a local drawable we can use as an image
     */
    public int getIcon() {
        if (_activity != null) {
            return _activity.getIcon();
        } else {
            return R.drawable.wp_now_icon_missing;
        }
    }

    /**
     * Returns the drawable resource we will use to represent this feature when a custom image is not provided in the feature JSON.
     * @return A resource number to a local drawable we can use as an image
     */
    private int getClassicIcon() {
        if (_activity != null) {
            return _activity.getClassicIcon();
        } else {
            return R.drawable.wp_now_icon_missing;
        }
    }
    /**
     * Returns the badge count that will be displayed on the feature. Without an explicit count, it is
     * derived from the encounter's alerts for this feature's activity.
     */
    public int getBadgeCount(EncounterContext context) {
        // An explicit count, including 0, wins over alerts. Otherwise the count comes from the
        // encounter's alerts of the activity's encounter-specific types. Only Results defines
        // those types; other activities pass null.
        if (_badgeCount != null) {
            return _badgeCount;
        } else if (_activity != null && context != null && context.getEncounter() != null) {
            return IPEAlert.PEAlertType.getEncounterBadgeCountForAlertTypes(context.getEncounter().getAlerts(context.getPatient()), _activity.getEncounterSpecificAlertTypes());
        } else {
            return 0;
        }
    }

    /**
     * Sets the badge count that will be displayed on the feature.
     */
    public void setBadgeCount (int newBadgeCount) {
        // After this call hasMCNBadge returns true and getBadgeCount no longer looks at alerts.
        _badgeCount = newBadgeCount;
    }

    /**
     * True only when a count came from JSON, a parcel or setBadgeCount. A count derived from
     * alerts does not make this true.
     */
    public boolean hasMCNBadge() {
        return _badgeCount != null;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_name);
        dest.writeInt(_type == null ? -1 : _type.ordinal());
        dest.writeInt(_activity != null ? _activity.ordinal() : -1);
        dest.writeString(_imageURL);
        dest.writeString(_launchUri);
        dest.writeSerializable(_badgeCount);
    }

    @Override
    public String getImageURL() {
        return _imageURL;
    }

    public String getLaunchUri() {
        return _launchUri;
    }

    public static final Creator<Feature> CREATOR = new Creator<Feature>() {
        @Override
        public Feature createFromParcel(Parcel p) {
            return new Feature(p);
        }

        @Override
        public Feature[] newArray(int size) {
            return new Feature[size];
        }
    };

    /**
     * Only features that are both CUSTOM type and Custom activity are checked; every other
     * combination counts as supported.
     */
    public boolean isFeatureSupported() {
        boolean isSupported = true;
        if (this._type == FeatureType.CUSTOM &&
                this._activity == MyChartNowFeatureType.Custom) {
            isSupported = isCustomFeatureSupported();
        }

        return isSupported;
    }

    private boolean isCustomFeatureSupported() {
        // Needs a non-blank webid or androidid query parameter. For example, "...?androidid=abc"
        // passes. A launch URI with neither parameter fails, and so does a blank launch URI.
        if (!StringUtils.isNullOrWhiteSpace(_launchUri)) {
            Uri uri = Uri.parse(_launchUri);
            String webid = uri.getQueryParameter("webid");
            String androidid = uri.getQueryParameter("androidid");
            return !StringUtils.isNullOrWhiteSpace(webid) || !StringUtils.isNullOrWhiteSpace(androidid);
        } else {
            return false;
        }
    }
}
