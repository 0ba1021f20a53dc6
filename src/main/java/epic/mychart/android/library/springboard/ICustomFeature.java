package epic.mychart.android.library.springboard;

import android.graphics.Bitmap;

import epic.mychart.android.library.api.patient.IWPPatient;

interface ICustomFeature extends IFeature
{
    /**
     * The URL and version describe the button image; the bitmap, once set, is held on the feature.
     */
    String getImageUrl();
    int getImageVersion();
    Bitmap getFeatureImage();
    void setFeatureImage(Bitmap bitmap);
    boolean isValidFeature();

    /**
     * Determine if the logged in user has the given patient's access to the feature.
     * @return True if the feature is accessible for the given patient.
     */
    boolean hasSecurityForPatient(IWPPatient patient);
}
