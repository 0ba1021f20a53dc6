package epic.mychart.android.library.personalize;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.general.MyChartBrandingConfiguration;

/**
 * Class that contains information about a patient and updated
 * personalization preferences for the patient (nickname, photo, etc.).
 */
public class PersonalPreferences {
    /**
     * Transient keeps Gson from serializing the person; only the fields tagged with SerializedName
     * are written out.
     */
    private transient IPEPerson _person;
    @SerializedName("PatientIndex")
    private int _patientIndex;
    @SerializedName("DisplayName")
    private String _updatedNickname;
    @SerializedName("ColorIndex")
    private Integer _updatedColorIndex;
    @SerializedName("Photo")
    private PersonalPhoto _updatedPhoto;
    @SerializedName("PhotoStatus")
    private PersonalPhotoStatus _photoStatus;

    public PersonalPreferences(Context context, IPEPerson person) {
        // The patient index is -1 when the person is not an IPEPatientIndex.
        _patientIndex = person instanceof IPEPatientIndex ? ((IPEPatientIndex) person).getPatientIndex() : -1;
        _person = person;

        // On read, set the photo enum to PHOTO_SET if the IPEPerson has a photo
        if (_person.getPhoto(context, false) != null) {
            // The starting status reflects only whether the person already has a photo; later
            // calls to updatePhoto or deletePhoto change it.
            _photoStatus = PersonalPhotoStatus.PHOTO_SET;
        } else {
            _photoStatus = PersonalPhotoStatus.NO_PHOTO;
        }
    }

    /**
     * Gets the underlying IPEPerson.
     *
     * @return the IPEPerson.
     */
    public IPEPerson getPerson() {
        return _person;
    }

    /**
     * @return status of the photo.
     */
    public PersonalPhotoStatus getPhotoStatus() {
        return _photoStatus;
    }

    /**
     * Gets the IPEPerson's nickname, or the updated nickname if there is one.
     *
     * @return the nickname.
     */
    public String getNickname() {
        if (_updatedNickname != null) {
            return _updatedNickname;
        } else {
            return _person.getNickname();
        }
    }

    /**
     * Gets the IPEPerson's color, or the updated color if there is one.
     *
     * @param context an Android Context.
     * @return the color as an int.
     */
    public int getColor(Context context) {
        if (_updatedColorIndex != null) {
            return MyChartBrandingConfiguration.getColorForPersonAtColorIndex(context, _updatedColorIndex);
        } else {
            return _person.getColor(context);
        }
    }

    /**
     * Gets the IPEPerson's photo, or the updated photo if there is one.
     *
     * @param context an Android Context.
     * @return the photo as a Bitmap.
     */
    public Bitmap getPhoto(Context context) {
        // Newly deleted photo - gotta return null
        if (_photoStatus == PersonalPhotoStatus.PHOTO_DELETED) {
            // A pending delete hides both any new photo and the person's current photo until it is
            // committed.
            return null;
        }

        // Pending update but not updated into IPEPerson
        if (_updatedPhoto != null) {
            return _updatedPhoto.getBitmap();
        }

        // Nothing and original in IPEPerson
        return _person.getPhoto(context, false);
    }

    /**
     * Indicates whether any of the nickname, color, or photo has been updated.
     */
    public boolean hasUpdates(Context context) {
        // A nickname or color counts only when it differs from the person's current value, but a
        // set or deleted photo always counts.
        return hasUpdatedNickname() || hasUpdatedColorIndex(context) || hasUpdatedOrDeletedPhoto();
    }

    /**
     * Updates the nickname with a new value.
     *
     * @param newNickname the updated nickname.
     */
    public void updateNickname(String newNickname) {
        // If the updated nickname is blank, fall back to the full name
        if (StringUtils.isNullOrWhiteSpace(newNickname.trim())) {
            // newNickname must not be null because trim() is called on it. A blank entry stores
            // the full name rather than null, so clearing the field still leaves a pending
            // nickname.
            _updatedNickname = _person.getFullname();
        } else {
            _updatedNickname = newNickname.trim();
        }
    }

    /**
     * Updates the color with a new value.
     *
     * @param newColorIndex the updated colorIndex.
     */
    public void updateColorIndex(@Nullable Integer newColorIndex) {
        _updatedColorIndex = newColorIndex;
    }

    /**
     * Updates the photo with a new value.
     *
     * @param newPhoto the updated photo.
     */
    public void updatePhoto(Bitmap newPhoto) {
        _updatedPhoto = new PersonalPhoto(newPhoto);
        // Setting a photo replaces an earlier PHOTO_DELETED status.
        _photoStatus = PersonalPhotoStatus.PHOTO_SET;
    }

    /**
     * Deletes the photo
     */
    public void deletePhoto() {
        // The pending photo must be cleared here because commitUpdates checks it before the delete
        // status, so a leftover photo would be committed instead of the deletion.
        _updatedPhoto = null;
        _photoStatus = PersonalPhotoStatus.PHOTO_DELETED;
    }

    /**
     * Commits updates to the underlying IPEPerson.
     */
    public void commitUpdates() {
        // A null field means no change for that value. Committing does not clear the pending
        // values.
        if (_updatedNickname != null) {
            _person.updateNickname(_updatedNickname);
        }

        if (_updatedColorIndex != null) {
            _person.updateColorIndex(_updatedColorIndex);
        }

        // A pending photo takes precedence over the delete status. Photo and status are only set
        // together through updatePhoto or deletePhoto.
        if (_updatedPhoto != null) {
            _person.updatePhoto(_updatedPhoto.getBitmap());
        } else if (_photoStatus == PersonalPhotoStatus.PHOTO_DELETED){
            _person.updatePhoto(null);
        }
    }

    /**
     * @return the patient index.
     */
    public int getPatientIndex() {
        return _patientIndex;
    }

    private boolean hasUpdatedNickname() {
        if (_updatedNickname == null) {
            return false;
        } else {
            // Entering the person's current nickname again does not count as an update.
            return !_updatedNickname.equals(_person.getNickname());
        }
    }

    private boolean hasUpdatedColorIndex(Context context) {
        if (_updatedColorIndex == null) {
            return false;
        } else {
            return _updatedColorIndex != MyChartBrandingConfiguration.getColorIndexForPersonColor(context, _person.getColor(context));
        }
    }

    private boolean hasUpdatedOrDeletedPhoto() {
        boolean isSet = _updatedPhoto != null;
        boolean isDeleted = _photoStatus == PersonalPhotoStatus.PHOTO_DELETED;

        return isSet || isDeleted;
    }
}
