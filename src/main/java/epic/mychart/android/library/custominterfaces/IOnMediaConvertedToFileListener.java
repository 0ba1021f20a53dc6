package epic.mychart.android.library.custominterfaces;

import epic.mychart.android.library.customobjects.MediaFile;

import java.io.IOException;

/**
 * Notifies the listener when the media has been
 * downloaded and stored as a temporary file on the device.
 */
public interface IOnMediaConvertedToFileListener
{
    /**
     * Notifies the listener that the media has been downloaded to a file.
     *
     * This may not be done on the UI thread. Any views being
     * updated must update on the UI thread.
     *
     * @param mediaFile The MediaFile that has been downloaded.
     */
    void onConverted(MediaFile mediaFile);

    /**
     * Notifies the listener that the media has been downloaded to a file.
     *
     * This is done on the UI thread. Any views being updated may be updated in this function.
     *
     * @param mediaFile The MediaFile that has been downloaded.
     */
    void onConvertedOnUi(MediaFile mediaFile);

    /**
     * Notifies the listener that the media could not be converted to a file.
     * @param error  The IOException that was fired
     */
    void onFailConverted(IOException error);
}
