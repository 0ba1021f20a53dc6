package epic.mychart.android.library.personalize;

/**
 * The state of a person's photo while personal preferences are edited.
 */
public enum PersonalPhotoStatus {
    PHOTO_SET,
    NO_PHOTO,
    PHOTO_DELETED
}
