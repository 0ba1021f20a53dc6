package epic.mychart.android.library.personalize;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.api.patient.IWPPatient;
import epic.mychart.android.library.api.patient.WPAPIPatientManager;
import epic.mychart.android.library.custominterfaces.IServiceStreamWriter;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.CustomXmlSerializer;
import epic.mychart.android.library.utilities.IAsyncListener;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.UiUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Service class that handles callouts related to setting
 * personal preferences.
 */
public final class LegacyPersonalizeService
{
    ///////////////////////////////////////////////////////////////////////////////
    // Event listener interfaces
    ///////////////////////////////////////////////////////////////////////////////

    /**
     * An interface for the result of a {@link #setPatientNickname} callout.
     */
    public interface IOnChangeNicknameListener
    {
        /**
         * To be run on the success of a {@link #setPatientNickname} callout.
         */
        void onSucceeded();

        /**
         * To be run on the failure of a {@link #setPatientNickname} callout.
         */
        void onFailed();
    }

    /**
     * An interface for the result of a {@link #setPatientPhoto} callout.
     */
    public interface IOnChangePhotoListener
    {
        /**
         * To be run on the success of a {@link #setPatientPhoto} callout.
         */
        void onSucceeded();

        /**
         * To be run on the failure of a {@link #setPatientPhoto} callout.
         */
        void onFailed();
    }

    /**
     * An interface for the result of a {@link #setPatientColor} call.
     */
    public interface IOnChangeColorListener
    {
        /**
         * To be run on the success of a {@link #setPatientColor} call.
         */
        void onSucceeded();

        /**
         * To be run on the failure of a {@link #setPatientColor} call.
         */
        void onFailed();
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Constructor(s)
    ///////////////////////////////////////////////////////////////////////////////

    private LegacyPersonalizeService()
    {
        // prevent instantiation of this class
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Public API
    ///////////////////////////////////////////////////////////////////////////////

    /**
     * Returns true if the user is able to edit their preferences on the server.
     *
     * @return   boolean flag of whether the user is able to edit their preferences
     */
    public static boolean isPreferencesEditEnabled()
    {
        return Session.isFeatureAvailable2016(AuthenticateResponse.Available2016Features.PREFERENCES_EDIT);
    }

    /**
     * Returns true if the Personalize feature is enabled.
     *
     * @return   boolean flag of whether the Personalize feature is enabled
     */
    public static boolean isPersonalizeFeatureEnabled()
    {
        // True when PERSONALIZE is on, or whenever redesign features are not available at all, so
        // without the redesign this is always true.
        return Session.isFeatureEnabled("PERSONALIZE", Session.getUserAccess()) ||
                !Session.hasUiRedesignFeaturesAvailable();
    }

    /**
     * Returns true if we are able to set patient nicknames from the server.
     *
     * @return  A boolean indicating whether we can set patient nicknames from the server.
     */
    public static boolean canSetPatientNickname()
    {
        // Setting a nickname needs both server-side preference editing and the PERSONALIZE
        // feature.
        boolean isPreferencesEditingEnabled = isPreferencesEditEnabled();
        boolean isPersonalizeEnabled = Session.isFeatureEnabled("PERSONALIZE", Session.getUserAccess());
        return isPreferencesEditingEnabled && isPersonalizeEnabled;
    }

    /**
     * Returns true if we are able to set patient photos from the server.
     *
     * @return  A boolean indicating whether we can set patient photos from the server.
     */
    public static boolean canSetPatientPhoto()
    {
        boolean isPreferencesEditingEnabled = isPreferencesEditEnabled();
        boolean isPhotoUploadEnabled = Session.isFeatureEnabled("PHOTOUPLOAD", Session.getUserAccess());
        boolean isPersonalizeEnabled = Session.isFeatureEnabled("PERSONALIZE", Session.getUserAccess());
        // When server editing is off, photos are always allowed because they are then saved only
        // on the device. When it is on, PHOTOUPLOAD and PERSONALIZE are both required.
        return !isPreferencesEditingEnabled || (isPhotoUploadEnabled && isPersonalizeEnabled);
    }

    /**
     * Returns true if we are able to set patient colors.
     *
     * @return  A boolean indicating whether we can set patient colors.
     */
    public static boolean canSetPatientColor()
    {
        // Colors are stored only on the device, so no feature check limits them.
        return true;
    }

    /**
     * Sets the color of a patient on the UI.
     *
     * @param patient
     *              The patient for whom to set the color.
     * @param color
     *              The color value we are using
     * @param listener
     *              Callback to run upon the result.
     */
    public static void setPatientColor(IWPPatient patient, int color, IOnChangeColorListener listener)
    {
        // make sure we are allowed to modify the color
        if(!canSetPatientColor())
        {
            if(listener != null)
                listener.onFailed();

            return;
        }

        // Stored locally by account ID with no server call, so the listener runs synchronously
        // inside this call.
        boolean set = UiUtil.setPatientColor(color, patient.getAccountId());

        if(listener != null)
        {
            if(set)
                listener.onSucceeded();
            else
                listener.onFailed();
        }
    }

    /**
     * Sets the nickname of a patient on the UI and sends a callout to the server to store the nickname.
     *
     * @param patient
     *              The patient for whom to set the nickname.
     * @param nickname
     *              The new nickname to set
     * @param listener
     *              An {@link IOnChangeNicknameListener} to fire upon the completion of the callout.
     * @return An {@link AsyncTask} that was set to do the callout.
     */
    public static AsyncTask setPatientNickname(final IWPPatient patient, String nickname, final IOnChangeNicknameListener listener)
    {
        // make sure we are allowed to modify the nickname
        if(!canSetPatientNickname())
        {
            if(listener != null)
                listener.onFailed();

            // Every early exit returns null instead of a task, so callers must allow for a null
            // result.
            return null;
        }

        // check that nickname is not null
        if(StringUtils.isNullOrWhiteSpace(nickname))
        {
            if(listener != null)
                listener.onFailed();

            return null;
        }

        // truncate whitespace
        nickname = nickname.trim();

        // truncate nickname that is too long
        final String truncatedNickname;
        // Trim, cut to 20 characters, then trim again so the cut leaves no trailing space. For
        // example, a 25-character name with a space at position 20 ends up 19 characters long.
        if(nickname.length() > 20)
            truncatedNickname = nickname.substring(0, 20).trim();

        else
            truncatedNickname = nickname;

        // make sure we can successfully match the given patient to an index
        final int ndx = Session.getPatientIndex(patient);
        if(ndx < 0)
        {
            if(listener != null)
                listener.onFailed();

            return null;
        }

        // call the server to set the nickname
        return setPatientNicknameAtServer(ndx, truncatedNickname, new IOnChangeNicknameListener()
                                                                  {
                                                                      @Override
                                                                      public void onSucceeded()
                                                                      {
                                                                          // if a new nickname has been set, update the session to keep its value
                                                                          if(patient instanceof PatientAccess)
                                                                              ((PatientAccess)patient).setNickname(truncatedNickname);

                                                                          // update the UI store
                                                                          boolean added = UiUtil.setPatientNickname(truncatedNickname, patient.getAccountId());
                                                                          if(listener != null)
                                                                          {
                                                                              // If the server succeeds but the UI store update
                                                                              // fails, the result is still reported as a failure.
                                                                              if(added)
                                                                                  listener.onSucceeded();
                                                                              else
                                                                                  listener.onFailed();
                                                                          }
                                                                      }

                                                                      @Override
                                                                      public void onFailed()
                                                                      {
                                                                          if(listener != null)
                                                                              listener.onFailed();
                                                                      }
                                                                  });
    }

    /**
     * Sets the photo of a patient on the UI and sends a callout to the server to store the photo.
     *
     * @param patient
     *              The patient for whom to set the photo.
     * @param photo
     *              The URI of the photo to set
     * @param listener
     *              An {@link IOnChangePhotoListener} to fire upon the completion of the callout.
     * @return An {@link AsyncTask} that was set to do the callout.
     */
    public static AsyncTask setPatientPhoto(final Context context, final IWPPatient patient, final Uri photo, final IOnChangePhotoListener listener)
    {
        // make sure we are allowed to modify the photo
        if(!canSetPatientPhoto())
        {
            if(listener != null)
                listener.onFailed();

            return null;
        }

        // The patient must be in WPAPIPatientManager's list. Its position there is the index sent
        // to the server and used for the local image.
        int ndx = WPAPIPatientManager.getPatients().indexOf(patient);
        if(ndx < 0)
        {
            if(listener != null)
                listener.onFailed();

            return null;
        }

        // if userpreferencesedit isn't enabled
        if(!isPreferencesEditEnabled())
        {
            // no server call; set locally right away
            boolean imageSet;
            // Removal is requested by null or by the Uri.EMPTY instance itself, which is compared
            // by reference.
            if(photo == null || photo == Uri.EMPTY)
            {
                imageSet = UiUtil.removePatientImage(patient.getAccountId(), ndx);
                // The session image is cleared only after the UI store removal succeeds.
                if(imageSet)
                    Session.removePatientImage(ndx);
            }
            else
                imageSet = UiUtil.setPatientImage(photo, patient.getAccountId(), ndx);
            if(listener != null)
            {
                if(imageSet)
                    listener.onSucceeded();
                else
                    listener.onFailed();
            }

            // No task runs on this local path, so null is returned after the listener has already
            // fired.
            return null;
        }

        // make call to server to modify the photo
        final int finalNdx = ndx;
        if(photo != null && photo != Uri.EMPTY)
        {
            return changePatientPhotoAtServer(context, finalNdx, photo, new IOnChangePhotoListener()
                                                                        {
                                                                            @Override
                                                                            public void onSucceeded()
                                                                            {
                                                                                // The local image is set only after the server has
                                                                                // accepted the upload.
                                                                                boolean set = UiUtil.setPatientImage(photo, patient.getAccountId(), finalNdx);
                                                                                if(listener != null)
                                                                                {
                                                                                    if(set)
                                                                                        listener.onSucceeded();
                                                                                    else
                                                                                        listener.onFailed();
                                                                                }
                                                                            }

                                                                            @Override
                                                                            public void onFailed()
                                                                            {
                                                                                if(listener != null)
                                                                                    listener.onFailed();
                                                                            }
                                                                        });
        }

        // make the call to remove the photo from the server
        return removePatientPhotoAtServer(ndx, new IOnChangePhotoListener()
                                               {
                                                   @Override
                                                   public void onSucceeded()
                                                   {
                                                       // The local copy is removed only after the server
                                                       // confirms removal, and the session image only after
                                                       // the UI store removal succeeds.
                                                       boolean removed = UiUtil.removePatientImage(patient.getAccountId(), finalNdx);
                                                       if(removed)
                                                           Session.removePatientImage(finalNdx);
                                                       if(listener != null)
                                                       {
                                                           if(removed)
                                                               listener.onSucceeded();
                                                           else
                                                               listener.onFailed();
                                                       }
                                                   }

                                                   @Override
                                                   public void onFailed()
                                                   {
                                                       if(listener != null)
                                                           listener.onFailed();
                                                   }
                                               });
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Private helper method(s)
    ///////////////////////////////////////////////////////////////////////////////

    private static AsyncTask setPatientNicknameAtServer(int ndx, final String nickname, final IOnChangeNicknameListener listener)
    {
        // A Status of "0" in the response means failure. Any other value counts as success.
        final CustomAsyncTask task = new CustomAsyncTask<>(new IAsyncListener<String>()
                                                         {
                                                             @Override
                                                             public void onTaskCompleted(String responseStr)
                                                             {
                                                                 if(listener == null)
                                                                     return;

                                                                 if("0".equals(XmlUtil.getFirstInstanceOfTag(responseStr, "Status")))
                                                                     listener.onFailed();
                                                                 else
                                                                     listener.onSucceeded();
                                                             }

                                                             @Override
                                                             public void onTaskFailed(CallInformation callInfo)
                                                             {
                                                                 if(listener != null)
                                                                     listener.onFailed();
                                                             }
                                                         });
        // The task namespace matches the one the request XML is serialized with.
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
        try
        {
            // If building the XML throws, onFailed is reported here and the task is returned
            // anyway.
            task.post("preferences/setPatientDisplayName", xmlForSettingNickname(ndx, nickname));
        }
        catch(IOException e)
        {
            if(listener != null)
                listener.onFailed();
        }
        return task;
    }

    private static AsyncTask changePatientPhotoAtServer(final Context context, final int ndx, final Uri photo, final IOnChangePhotoListener listener)
    {
        final CustomAsyncTask task = new CustomAsyncTask<>(new IAsyncListener<String>()
                                                         {
                                                             @Override
                                                             public void onTaskCompleted(String responseStr)
                                                             {
                                                                 if(listener == null)
                                                                     return;

                                                                 // Putting the constant first keeps equals from
                                                                 // throwing when the tag lookup returns null.
                                                                 if("0".equals(XmlUtil.getFirstInstanceOfTag(responseStr, "Status")))
                                                                     listener.onFailed();
                                                                 else
                                                                     listener.onSucceeded();
                                                             }

                                                             @Override
                                                             public void onTaskFailed(CallInformation callInfo)
                                                             {
                                                                 if(listener != null)
                                                                     listener.onFailed();
                                                             }
                                                         });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
        // The body is streamed, so the image is written directly into the request instead of being
        // built into one string first.
        task.postDataStream("preferences/setMyChartPatientPhoto", new IServiceStreamWriter()
                                                                  {
                                                                      @Override
                                                                      public void writeToOuputStream(OutputStream outputStream)
                                                                      {
                                                                          try
                                                                          {
                                                                              xmlForSettingPhoto(context, outputStream, ndx, photo);
                                                                          }
                                                                          catch(IOException e)
                                                                          {
                                                                              // Errors while writing the body are reported from
                                                                              // inside the stream callback.
                                                                              if(listener != null)
                                                                                  listener.onFailed();
                                                                          }
                                                                      }
                                                                  },
                            -1);
        return task;
    }

    private static AsyncTask removePatientPhotoAtServer(int ndx, final IOnChangePhotoListener listener)
    {
        final CustomAsyncTask task = new CustomAsyncTask<>(new IAsyncListener<String>()
                                                         {
                                                             @Override
                                                             public void onTaskCompleted(String responseStr)
                                                             {
                                                                 if(listener == null)
                                                                     return;

                                                                 if("0".equals(XmlUtil.getFirstInstanceOfTag(responseStr, "Status")))
                                                                     listener.onFailed();
                                                                 else
                                                                     listener.onSucceeded();
                                                             }

                                                             @Override
                                                             public void onTaskFailed(CallInformation callInfo)
                                                             {
                                                                 if(listener != null)
                                                                     listener.onFailed();
                                                             }
                                                         });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
        try
        {
            task.post("preferences/removeMyChartPatientPhoto", xmlForRemovingPhoto(ndx), CustomAsyncTask.NO_PATIENT_INDEX);
        }
        catch(IOException e)
        {
            if(listener != null)
                listener.onFailed();
        }
        return task;
    }

    /**
     * The request holds only the patient index and the new display name.
     */
    private static String xmlForSettingNickname(int ndx, String nickname) throws IOException
    {
        CustomXmlSerializer xml = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2016_Service);
        xml.startDocument();
        xml.startTag("SetPatientDisplayNameRequest");
        xml.writeTag("PatientIndex", Integer.toString(ndx));
        xml.writeTag("DisplayName", nickname);
        xml.endTag("SetPatientDisplayNameRequest");
        xml.endDocument();
        return xml.toString();
    }

    private static void xmlForSettingPhoto(Context context, OutputStream outputStream, int ndx, Uri photo) throws IOException
    {
        CustomXmlSerializer xml = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2016_Service);
        // The serializer writes directly into the request stream as UTF-8, so nothing is returned.
        xml.setOutput(new OutputStreamWriter(outputStream, "UTF-8"));
        xml.startDocument();
        xml.startTag("SetPatientPhotoRequest");
        xml.writeTag("PatientIndex", Integer.toString(ndx));
        xml.startTag("Photo");
        xml.startTag("Data");
        // The image data goes inside Data. FileType is always sent as "JPG".
        xml.writeImageUri(context, photo, true);
        xml.endTag("Data");
        xml.writeTag("FileType", "JPG");
        xml.endTag("Photo");
        xml.endTag("SetPatientPhotoRequest");
        xml.endDocument();
    }

    /**
     * Removal sends only the patient index.
     */
    private static String xmlForRemovingPhoto(int ndx) throws IOException
    {
        CustomXmlSerializer xml = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2016_Service);
        xml.startDocument();
        xml.startTag("RemovePatientPhotoRequest");
        xml.writeTag("PatientIndex", Integer.toString(ndx));
        xml.endTag("RemovePatientPhotoRequest");
        xml.endDocument();
        return xml.toString();
    }
}
