/*
 * Lets the user edit each session patient's nickname, photo and color on one card per patient,
 * then saves the edits to the server. Edits are tracked by patient index in three change sets and
 * in the per-patient arrays _newImages, _nicknameIds and _colorIndices, all of which go into the
 * saved-state bundle and are restored from it. A photo goes through these steps: add/edit button,
 * options dialog, source choice, camera or gallery activity, optional conversion to a file, crop
 * activity, and finally changePatientImageUri. saveChanges starts one service call per recorded
 * change. Each callback bumps a shared counter, and when the counter reaches the total, the
 * fragment either reports the changed indices and finishes the activity or shows an error alert.
 */
package epic.mychart.android.library.personalize;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.SmartGridLayout;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.custominterfaces.IOnMediaConvertedToFileListener;
import epic.mychart.android.library.customobjects.ExternalFile;
import epic.mychart.android.library.customobjects.MediaFile;
import epic.mychart.android.library.customobjects.PortraitBitmapDrawable;
import epic.mychart.android.library.dialogs.ProgressDialogBuilder;
import epic.mychart.android.library.fragments.CustomDialogFragment;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.AccessStatus;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.messages.Attachment;
import epic.mychart.android.library.utilities.AndroidApi;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.IntentUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.Storage;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.UiUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *  Fragment to display the legacy patient personalization screen
 */
public class LegacyPersonalizeFragment extends MyChartFragment implements DialogInterface.OnClickListener, View.OnClickListener, FileUtil.FileChooserTypeSelectionListener
{
    /**
     * Request codes passed to startActivityForResult and matched in onPostLoginActivityResult;
     * capture and select share one handling path, while crop is handled on its own.
     */
    private static final int REQUEST_CODE_CAPTURE_PICTURE = 1;
    private static final int REQUEST_CODE_SELECT_PICTURE = 2;
    private static final int REQUEST_CODE_IMAGE_CROP = 3;
    /**
     * Bundle keys written by onSaveInstanceState and read back by initializeState; each key must
     * be the same in both places or that piece of state is lost on recreation.
     */
    private static final String STATE_PT_NDX_NICK_NAME = ".springboard.LegacyPersonalizeFragment#_ptNdxChangedNickname";
    private static final String STATE_PT_NDX_IMAGE = ".springboard.LegacyPersonalizeFragment#_ptNdxChangedImage";
    private static final String STATE_PT_NDX_COLOR = ".springboard.LegacyPersonalizeFragment#_ptNdxChangedColor";
    private static final String STATE_IS_FINISH_AFTER_SAVE = ".springboard.LegacyPersonalizeFragment#_isFinishAfterSave";
    private static final String STATE_SELECTED_PATIENT = ".springboard.LegacyPersonalizeFragment#_selectedPt";
    private static final String STATE_PATIENT_ACCESS_LIST = ".springboard.LegacyPersonalizeFragment#_patientAccessList";
    private static final String STATE_NEW_IMAGES = ".springboard.LegacyPersonalizeFragment#_newImages";
    private static final String STATE_NICKNAME_IDS = ".springboard.LegacyPersonalizeFragment#_nicknameIds";
    private static final String STATE_COLOR_INDICES = ".springboard.LegacyPersonalizeFragment#_colorIndices";
    private static final String STATE_DIALOG_ADDED = ".springboard.LegacyPersonalizeFragment#_isDialogAdded";
    private static final String STATE_PROGRESS_ADDED = ".springboard.LegacyPersonalizeFragment#_isProgressAdded";
    private static final String STATE_EXTERNAL_FILE_MAP = ".springboard.LegacyPersonalizeFragment#_uriExternalFileMap";
    /**
     * Tags under which the dialog fragments are added to the activity's fragment manager;
     * initializeState looks up the options and progress dialogs by these tags to reattach them
     * after recreation.
     */
    private static final String TAG_FRAGMENT_SAVE = ".springboard.LegacyPersonalizeFragment#saveDialog";
    private static final String TAG_FRAGMENT_DIALOG = ".springboard.LegacyPersonalizeFragment#_dialogFragment";
    private static final String TAG_FRAGMENT_PROGRESS = ".springboard.LegacyPersonalizeFragment#_progressFragment";
    public static final String OUT_EXTRA_CHANGED_PATIENT_INDICES = ".springboard.LegacyPersonalizeFragment#changedPtNdxs";

    //views
    private LinearLayout _containerView;

    //instance variables
    private IPatientInfoListener _listener;
    /**
     * Patient indices whose nickname, image or color was edited. saveChanges adds their sizes to
     * get the number of service calls, and hasUnsavedChange checks whether any of them is
     * non-empty. Being sets, they count repeated edits of the same patient and property only once.
     */
    private final Set<Integer> _ptNdxChangedNickname = new HashSet<>(Session.getPatientCount());
    private final Set<Integer> _ptNdxChangedImage = new HashSet<>(Session.getPatientCount());
    private final Set<Integer> _ptNdxChangedColor = new HashSet<>(Session.getPatientCount());
    /**
     * Option labels loaded in initializeState; onClick(DialogInterface, int) compares the chosen
     * item's text against these strings, so the three labels need to differ from one another.
     */
    private String _takeItem;
    private String _chooseItem;
    private String _deleteItem;
    /**
     * Number of service calls started by the current save; incrementCompletedTasks compares the
     * completion counter against it.
     */
    private int _numOfTotalTasks;
    /**
     * _takingCapable is true only with a camera and an SD card. _deletingCapable is recomputed on
     * every add/edit click. Together they decide which of the four option arrays makeItems builds.
     */
    boolean _takingCapable;
    boolean _deletingCapable;
    /**
     * Patient whose add/edit button was tapped last; changePatientImageUri applies the returned
     * photo to this patient. It is written to the bundle so the choice survives recreation while
     * the camera or crop activity is in front.
     */
    private PatientAccess _selectedPatient;
    /**
     * The options dialog and the save-progress dialog. The two flags record whether each was
     * showing when state was saved, so onStart can show it again.
     */
    private CustomDialogFragment _dialogFragment;
    private CustomDialogFragment _progressFragment;
    private boolean _dialogAdded = false;
    private boolean _progressAdded = false;

    //state variables:
    private ArrayList<PatientAccess> _patientAccessList;
    /**
     * Per-patient arrays indexed by patient index. In _newImages, null means no new photo and
     * Uri.EMPTY means the photo was deleted. In _nicknameIds, 0 means no view id has been
     * generated yet. _colorIndices holds the selected position in the color palette.
     */
    private Uri[] _newImages;
    private int[] _nicknameIds;
    private int[] _colorIndices;
    /**
     * _finishAfterSave is set by the Save button of the unsaved-changes dialog and kept across
     * recreation. _saveFailed is set by any failing callback and read once every save call has
     * finished.
     */
    private boolean _finishAfterSave = false;
    private boolean _saveFailed = false;
    /**
     * Maps a content URI string to the ExternalFile created for a captured or selected image, so
     * the result handler and the crop intent can find the backing file from its URI; it is
     * serialized into the bundle.
     */
    private HashMap<String, ExternalFile> _uriExternalFileMap = new HashMap<>();

    /**
     * Count of finished save calls, whether they succeeded or failed. Because incrementAndGet is
     * atomic, each completion gets a distinct value and exactly one completion sees the total.
     */
    private final AtomicInteger _numOfCompletedTasks = new AtomicInteger();

    /**
     * Static factory used to generate a new personalize fragment
     *
     * @return Brand new personalize fragment, ready to be set up
     */
    public static LegacyPersonalizeFragment newInstance()
    {
        //make a new bundle to set arguments
        Bundle arguments = new Bundle();

        //build a new personalize fragment
        LegacyPersonalizeFragment newFragment = new LegacyPersonalizeFragment();

        //set up the arguments
        newFragment.setArguments(arguments);
        // Retaining the instance keeps fields such as the change sets and the counter alive when
        // the host activity is recreated.
        newFragment.setRetainInstance(true);

        return newFragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The host activity must implement IPatientInfoListener; attaching to any other context
        // throws, so _listener is non-null for as long as the fragment is attached.
        if (context instanceof IPatientInfoListener)
        {
            _listener = (IPatientInfoListener) context;
        }
        else
        {
            throw new IllegalArgumentException(context.toString() + " must implement " + IPatientInfoListener.class.getName());
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so no callback reaches a detached activity; incrementCompletedTasks checks it
        // for null before notifying.
        _listener = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Permission results are passed to FileUtil only when a user context exists for the
        // current server and user; otherwise they are dropped.
        UserContext context = ContextProvider.get().getContext(Session.getServer(), Session.getUser());
        if (context != null)
        {
            FileUtil.onRequestPermissionsResultForFragment(requestCode, permissions, grantResults, this, context);
        }
    }

    @Override
    public void onPostLoginActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onPostLoginActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, so the card keeps whatever photo it showed
        // before.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case REQUEST_CODE_CAPTURE_PICTURE:
                case REQUEST_CODE_SELECT_PICTURE:
                {
                    // Both the selected copy and the captured photo live in external files, so
                    // writeable external storage is required; without it the user gets a toast and
                    // nothing else happens.
                    if (!DeviceUtil.isExternalStorageWriteable())
                    {
                        Toast.makeText(getContext(), R.string.wp_generic_toast_extstoragenotavailable, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    ExternalFile file = null;
                    if (requestCode == REQUEST_CODE_SELECT_PICTURE)
                    {
                        // Copy the selected photo
                        Uri selectedImageUri = data.getData();

                        // Set location to remember the selection in recreation
                        file = ExternalFile.copyFromUri(getContext(), ExternalFile.FileType.PERMANENT, selectedImageUri);

                        // Only a copy that was actually created is recorded, keyed by its content
                        // URI string, the same key form that onUserChoseType uses for camera
                        // files.
                        if (file != null && file.isCreated())
                        {
                            _uriExternalFileMap.put(file.contentUri(getContext()).toString(), file);
                        }
                    }
                    else
                    {
                        // Find the remembered external file in the UriExternalFileMap
                        String fileName = Storage.getApplicationString("usericonlocation", "");
                        // Before launching the camera, onUserChoseType stored the content URI
                        // string under "usericonlocation". Here it is read back, used as the map
                        // key, and then removed so a later result cannot reuse it. An empty value
                        // leaves file null and nothing happens.
                        if (!StringUtil.isNullOrEmpty(fileName))
                        {
                            file = _uriExternalFileMap.get(fileName);
                            Storage.removeApplicationSetting("usericonlocation");
                        }
                    }

                    // A missing or uncreated file stops here without changing the card.
                    if (file != null && file.isCreated())
                    {
                        final MediaFile mediaFile = new MediaFile(getContext(), file);
                        mediaFile.setType(Attachment.AttachmentType.IMAGE);
                        // Media without a file path is converted first. Conversion reports back
                        // through the listener: on success it crops, on failure it shows a toast,
                        // and the UI-thread callback does nothing here.
                        if (StringUtil.isNullOrEmpty(mediaFile.getFilePath())) //needs conversion to a file before it can be cropped
                        {
                            DeviceUtil.convertMediaToFile(getActivity(), mediaFile, false, new IOnMediaConvertedToFileListener()
                            {
                                @Override
                                public void onConverted(MediaFile mediaFile)
                                {
                                    cropMediaFile(mediaFile);
                                }

                                @Override
                                public void onFailConverted(IOException e)
                                {
                                    Toast.makeText(getContext(), R.string.wp_main_toast_couldntretrieveimage, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onConvertedOnUi(MediaFile mediaFile)
                                {
                                }
                            });
                        }
                        else
                        {
                            cropMediaFile(mediaFile);
                        }
                    }
                    break;
                }
                case REQUEST_CODE_IMAGE_CROP:
                {
                    // Output URI that cropMediaFile stored when it launched the crop activity; it
                    // is read back, applied to the selected patient, and then removed.
                    Uri croppedImageUri = Uri.parse(Storage.getApplicationString("croppedusericonlocation", ""));

                    changePatientImageUri(croppedImageUri);

                    Storage.removeApplicationSetting("croppedusericonlocation");

                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Requests a square crop with wp_croppedpatientside on both sides. If no crop intent is
     * available, or launching it throws, the uncropped file URI is applied to the patient directly
     * instead.
     */
    private void cropMediaFile(final MediaFile mediaFile)
    {
        Resources resources = getContext().getResources();
        // Want a square picture.
        int _photo_height = resources.getInteger(R.integer.wp_croppedpatientside);
        int _photo_width = resources.getInteger(R.integer.wp_croppedpatientside);

        boolean startedActivity = false;
        Intent intent = IntentUtil.getCropIntent(getContext(), mediaFile, _photo_width, _photo_height, _uriExternalFileMap, false);
        if (intent != null)
        {
            try
            {
                startActivityForResult(intent, REQUEST_CODE_IMAGE_CROP);

                // Set location to remember in recreation
                Storage.setApplicationString("croppedusericonlocation", intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());

                startedActivity = true;
            }
            catch (Exception e) //couldn't start activity
            {
                startedActivity = false;
            }

        }

        //Couldn't start crop activity so just set uri
        if (!startedActivity)
        {
            changePatientImageUri(mediaFile.getFileUri());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The save menu item starts saveChanges; every other item goes to the superclass.
        if (item.getItemId() == R.id.wp_menu_personalize_save)
        {
            saveChanges();
            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * One handler serves every card: add and edit both open the photo options dialog, and color
     * swatches go to onColorItemClick; views are told apart by id.
     */
    @Override
    public void onClick(View view)
    {
        // Note that on click of the add button we are calling onAddOrEditClick() which is the same as edit button.
        if(view.getId() == R.id.wp_fragment_personalize_item_btnadd || view.getId() == R.id.wp_fragment_personalize_item_btnedit)
        {
            onAddOrEditClick(view);
        }
        else if(view.getId() == R.id.wp_fragment_personalize_item_color)
        {
            onColorItemClick(view);
        }
    }

    /**
     * Each swatch carries its patient and color index as tags set in setUpColors. Tapping the
     * current color does nothing. Otherwise the change is recorded and the two swatches swap their
     * looks. For example, with old index 2 and a tap on index 5, _colorIndices is set to 5, swatch
     * 5 expands and grid child 2 contracts, and the portrait is rebuilt in the new color.
     */
    private void onColorItemClick(View view)
    {
        PatientAccess patientAccess = (PatientAccess)view.getTag(R.id.wp_key_tag_patient);
        int newIndex = (int)view.getTag(R.id.wp_key_tag_colorindex);
        int oldIndex = _colorIndices[patientAccess.getPatientIndex()];
        if (newIndex != oldIndex)
        {
            int newColor = UiUtil.getColorAtIndex(getContext(), newIndex);
            int oldColor = UiUtil.getColorAtIndex(getContext(), oldIndex);

            //set tracking flags accordingly
            _ptNdxChangedColor.add(patientAccess.getPatientIndex());
            _colorIndices[patientAccess.getPatientIndex()] = newIndex;

            //generate new photo
            ViewHolder holder = ViewHolder.viewHolderFromView(_containerView.getChildAt(patientAccess.getPatientIndex()));
            ImageView oldColorView = (ImageView) holder._gridColors.getChildAt(oldIndex);
            ImageView newColorView = (ImageView)view;
            setColorAsSelected(newColorView, newColor);
            setColorAsUnselected(oldColorView, oldColor);

            // The portrait initials come from the patient's stored nickname, not from text being
            // edited in the field.
            PortraitBitmapDrawable newPhoto = UiUtil.getPatientImage(getContext(), getImageForPt(patientAccess), UiUtil.getColorAtIndex(getContext(), newIndex), patientAccess.getNickname());
            holder._ptPhoto.setImageDrawable(newPhoto);
        }
    }

    /**
     * Records the tapped patient, works out whether delete is offered, and shows the option list
     * through a CustomDialogFragment. The fragment is added under TAG_FRAGMENT_DIALOG so
     * initializeState can find it again after recreation; the chosen item comes back to
     * onClick(DialogInterface, int).
     */
    private void onAddOrEditClick(View view)
    {
        PatientAccess patient = (PatientAccess) view.getTag(R.id.wp_key_tag_patient); //gets the associated patient

        _selectedPatient = patient; //takes a reference to the patient associated with this view
        // Delete is offered only when getImageForPt returns a bitmap, whether that is a pending
        // new photo or the stored one.
        _deletingCapable = getImageForPt(_selectedPatient) != null; //can delete if we have an image for the patient... only way we could get this is if a user has a photo already

        //Init and build the dialog
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setItems(makeItems(), this);

        //Associate the dialog with a fragment so it handles operations
        _dialogFragment = CustomDialogFragment.newInstance();
        _dialogFragment.setBuilder(dialog);

        //Commit the dialog's display to occur at a later time
        getActivity().getSupportFragmentManager().beginTransaction().add(_dialogFragment, LegacyPersonalizeFragment.TAG_FRAGMENT_DIALOG).commit();
    }

    /**
     * Returns the bitmap of the pending new photo if one was picked for this patient, and
     * otherwise the patient's stored photo; the index into _newImages is the patient index.
     */
    private Bitmap getImageForPt(PatientAccess ptAccess)
    {
        int ptNdx = ptAccess.getPatientIndex();

        if(_newImages[ptNdx] == null)
        {
            return ptAccess.getPhoto(getContext(), false);
        }
        else
        {
            Uri newPhotoPath = _newImages[ptNdx]; //gets the newly chosen image

            return GenericUtil.getPtBitmapFromUri(getContext(), newPhotoPath);
        }
    }

    private void incrementCompletedTasks()
    {
        // Called once for each finished service call. Only the call that brings the count to
        // _numOfTotalTasks runs the completion step; for example, with 2 color changes and 1
        // nickname change the third completion does it, in whatever order they arrive.
        if(_numOfCompletedTasks.incrementAndGet() == _numOfTotalTasks) //atomically checks to see if we're all sync'd, and then does the work if so... otherwise increments
        {
            // On success: show a toast, close the progress dialog, tell the listener which
            // patients changed, clear the change sets so hasUnsavedChange turns false, and finish
            // the activity.
            if(!_saveFailed)
            {
                //show fragment that completed
                Toast.makeText(getContext(), R.string.wp_fragment_personalize_changessaved, Toast.LENGTH_SHORT).show();

                if(_progressFragment != null && _progressFragment.isAdded())
                {
                    _progressFragment.dismiss();
                }

                if(_listener != null)//let the activity know so it can update those that changes happened in LegacyPersonalizeFragment
                {
                    //gets the patient indices that changed
                    HashSet<Integer> ptNdxsChanged = new HashSet<>();
                    ptNdxsChanged.addAll(_ptNdxChangedColor);
                    ptNdxsChanged.addAll(_ptNdxChangedImage);
                    ptNdxsChanged.addAll(_ptNdxChangedNickname);

                    //notify the listener
                    _listener.didUpdatePatients(ptNdxsChanged);

                    //clear active tracking flags
                    _ptNdxChangedColor.clear();
                    _ptNdxChangedNickname.clear();
                    _ptNdxChangedImage.clear();
                }

                //finish this activity
                getActivity().finish();
            }
            else
            {
                // On failure the change sets are left as they are, so the edits still count as
                // unsaved and saving can be tried again.
                if(_progressFragment != null && _progressFragment.isAdded())
                {
                    _progressFragment.dismiss();
                }

                displayOkAlertForFragment(R.string.wp_personalize_error_failed_save, 0, false, new Object[0]);
            }
        }
    }

    /**
     * Resets the failure flag and the counter, then computes the total. With nothing to save it
     * finishes at once; otherwise it shows the progress dialog and starts one service call per
     * changed index of each kind. All three listeners go through incrementCompletedTasks, and a
     * failure sets _saveFailed first.
     */
    private void saveChanges()
    {
        //clean switches
        _saveFailed = false;

        //now work on persisting to the server
        _numOfTotalTasks = _ptNdxChangedColor.size() + _ptNdxChangedNickname.size() + _ptNdxChangedImage.size();
        _numOfCompletedTasks.set(0);

        //don't do anything if we have no work to do
        if(_numOfTotalTasks == 0)
        {
            // With no changes there is nothing to send, so the activity closes without contacting
            // the server.
            getActivity().finish();
            return;
        }

        //show our special processing message
        showSavingDialog();

        //start saving changes
        LegacyPersonalizeService.IOnChangePhotoListener imageListener = new LegacyPersonalizeService.IOnChangePhotoListener()
        {
            @Override
            public void onSucceeded()
            {
                incrementCompletedTasks();
            }

            @Override
            public void onFailed()
            {
                _saveFailed = true;
                incrementCompletedTasks();
            }
        };
        //launch calls to save & set newly changed patient images
        for(int ndxToChange : _ptNdxChangedImage)
        {
            // The patient object comes from Session by index, not from _patientAccessList.
            PatientAccess patToChange = Session.getPatientAtIndex(ndxToChange);
            // May be Uri.EMPTY when the user chose to delete the photo.
            Uri newPhotoUri = _newImages[ndxToChange];
            LegacyPersonalizeService.setPatientPhoto(getContext(), patToChange, newPhotoUri, imageListener);
        }

        //launch calls to save & set newly changed nicknames
        LegacyPersonalizeService.IOnChangeNicknameListener nicknameListener = new LegacyPersonalizeService.IOnChangeNicknameListener()
        {
            @Override
            public void onSucceeded()
            {
                incrementCompletedTasks();
            }

            @Override
            public void onFailed()
            {
                _saveFailed = true;
                incrementCompletedTasks();
            }
        };
        for (int ndxChangedNickname : _ptNdxChangedNickname)
        {
            PatientAccess currentPatient = Session.getPatientAtIndex(ndxChangedNickname);
            // The nickname is read from the card's text field at save time, falling back to the
            // patient name when the field is empty.
            String changeToNickname = getNicknameForPtNdx(ndxChangedNickname);
            LegacyPersonalizeService.setPatientNickname(currentPatient, changeToNickname, nicknameListener);
        }

        //call save & set newly changed patient colors
        LegacyPersonalizeService.IOnChangeColorListener colorListener = new LegacyPersonalizeService.IOnChangeColorListener()
        {
            @Override
            public void onSucceeded()
            {
                incrementCompletedTasks();
            }

            @Override
            public void onFailed()
            {
                _saveFailed = true;
                incrementCompletedTasks();
            }
        };
        for(int ndxToChange : _ptNdxChangedColor)
        {
            PatientAccess patToChange = Session.getPatientAtIndex(ndxToChange);
            // The stored palette index is turned back into the actual color value before it is
            // sent.
            int colorToChangeToInt = UiUtil.getColorAtIndex(getContext(), _colorIndices[ndxToChange]);
            LegacyPersonalizeService.setPatientColor(patToChange, colorToChangeToInt, colorListener);
        }
    }

    /**
     * Builds the options in the fixed order take, choose, delete, leaving out the ones not
     * available. onClick rebuilds the same array to map a position back to its label, so the flags
     * must not change in between. For example, with no camera but an existing photo the result is
     * {choose, delete}, and position 1 means delete.
     */
    private CharSequence[] makeItems()
    {
        CharSequence[] items;

        if(_takingCapable)
        {
            if(_deletingCapable) //all three options are available
            {
                items = new CharSequence[]{_takeItem, _chooseItem, _deleteItem};
            }
            else //only take & choose available
            {
                items = new CharSequence[]{_takeItem, _chooseItem};
            }
        }
        else
        {
            if(_deletingCapable)
            {
                items = new CharSequence[]{_chooseItem, _deleteItem};
            }
            else
            {
                items = new CharSequence[]{_chooseItem};
            }
        }

        return items;
    }

    private void showSavingDialog()
    {
        // The progress dialog is built once and reused, and may already exist from the tag lookup
        // in initializeState; it cannot be cancelled by the user.
        if (_progressFragment == null)
        {
            //creates the dialog fragment to generate the progress dialog
            _progressFragment = CustomDialogFragment.newInstance();

            ProgressDialogBuilder personalizeSaveInProgress = new ProgressDialogBuilder(getContext());
            personalizeSaveInProgress.setCancelable(false);

            //associate the saving process dialog with the progress manager
            _progressFragment.setBuilder(personalizeSaveInProgress);
        }

        //show the saving dialog
        _progressFragment.show(getActivity().getSupportFragmentManager(), LegacyPersonalizeFragment.TAG_FRAGMENT_PROGRESS);
    }

    /**
     * The unselected outline is tinted with the swatch color, and the contract animation keeps its
     * end state because fill-after is enabled.
     */
    private void setColorAsUnselected(ImageView image, int color)
    {
        Drawable outerCircleUnselected = getContext().getDrawable(R.drawable.wp_legacy_personalize_item_color_unselected);
        image.setImageDrawable(UiUtil.makeTintedDrawable(outerCircleUnselected, color));
        image.setSelected(false);
        Animation contract = AnimationUtils.loadAnimation(getContext(), R.anim.wp_contract);
        contract.setFillEnabled(true);
        contract.setFillAfter(true);
        image.setAnimation(contract);
    }

    /**
     * Handles two dialogs: the photo options list, where which is an item position, and the
     * unsaved-changes dialog, where which is a button constant.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        CharSequence[] items = makeItems();

        // List positions run from 0 to length minus 1, while DialogInterface button constants are
        // negative, so this range check tells the two dialogs apart.
        if(which >= 0 && which < items.length)
        {
            // The option is matched by its label rather than its position because each option's
            // position depends on the availability flags.
            String item = items[which].toString();

            if (item.equals(_takeItem))
            {
                // The fragment is passed as the FileChooserTypeSelectionListener; its
                // onUserChoseType launches the camera or gallery for the chosen type.
                FileUtil.getFileChooserTypeSelectionForFragment(this, Collections.singleton(FileChooserType.ImageTaker));
            }
            else if (item.equals(_chooseItem))
            {
                FileUtil.getFileChooserTypeSelectionForFragment(this, Collections.singleton(FileChooserType.ImageChooser));
            }
            else if (item.equals(_deleteItem))
            {
                // Uri.EMPTY marks a deleted photo; it is tracked and saved through setPatientPhoto
                // like any newly chosen image.
                changePatientImageUri(Uri.EMPTY); // removes patient image by replacing current image with empty URI
            }
        }
        else if (which == DialogInterface.BUTTON_POSITIVE) // saves
        {
            // Save from the unsaved-changes dialog; on success incrementCompletedTasks finishes
            // the activity.
            _finishAfterSave = true; //fired from UI, so set a flag for later
            saveChanges();
        }
        else if (which == DialogInterface.BUTTON_NEGATIVE) // discards
        {
            // Discard closes the activity without saving any tracked change.
            getActivity().finish(); //fired from UI, so discard all changes and finish activity w/o caring how far changes went
        }

        // The dialog is dismissed after every choice, whether from the list or from a button.
        dialog.dismiss();
    }

    /**
     * Applies a new photo URI to _selectedPatient: it rebuilds the portrait, updates the add and
     * edit buttons, records the change and stores the URI. _selectedPatient must be set
     * beforehand; it is set by onAddOrEditClick and restored from the bundle.
     */
    private void changePatientImageUri(Uri newUri)
    {
        Bitmap newPatientImage = GenericUtil.getPtBitmapFromUri(getContext(), newUri); //get bitmap for the view eventually to load

        //constant viewholder access
        ViewHolder holder = ViewHolder.viewHolderFromView((CardView) _containerView.getChildAt(_selectedPatient.getPatientIndex()));

        //set selected patient image
        int ptColor = UiUtil.getColorAtIndex(getContext(), _colorIndices[_selectedPatient.getPatientIndex()]);
        PortraitBitmapDrawable patientNewImage = UiUtil.getPatientImage(getContext(), newPatientImage, ptColor, _selectedPatient.getNickname());
        holder._ptPhoto.setImageDrawable(patientNewImage);//changes the image view drawable to reflect the newly taken/chosen photo

        //handle photo options, etc.
        handlePtPhotoVisibility(holder, newPatientImage);

        //set tracking flags accordingly
        if (!_ptNdxChangedImage.contains(_selectedPatient.getPatientIndex())) //prevents double entries from being added
        {
            // Records the patient as having a changed image; the set keeps the index only once
            // however many photos are picked.
            _ptNdxChangedImage.add(_selectedPatient.getPatientIndex());
        }
        // Stores the URI so getImageForPt, setUpPatientCard and saveChanges all use the new photo.
        _newImages[_selectedPatient.getPatientIndex()] = newUri; //assigns the new photo path to the right patient
    }

    /**
     * Returns the trimmed nickname text. When it is empty, it falls back to the patient name shown
     * on the card, cut to 20 characters and trimmed again, the same limit the LengthFilter puts on
     * the nickname field. For example, a 25-character name keeps its first 20 characters, minus
     * any trailing space.
     */
    private String getNicknameForPtNdx(int patNdx)
    {
        String nickVal = ViewHolder.viewHolderFromView(_containerView.getChildAt(patNdx))._txtNickname.getText().toString().trim();

        // If a nickname isn't entered, name cannot be longer than 20.
        // We enter into the code below only if nickVal is empty.
        if(nickVal.isEmpty())
        {
            nickVal = ViewHolder.viewHolderFromView(_containerView.getChildAt(patNdx))._txtPatientName.getText().toString().trim();

            nickVal = nickVal.length() > 20 ? nickVal.substring(0, 20).trim() : nickVal;
        }

        return nickVal;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Inflates the save item and applies the current organization's theme to the menu items.
        inflater.inflate(R.menu.wp_personalize, menu);

        //Handle theming of menu items
        IPETheme currentTheme = ContextProvider.getThemeForCurrentOrganization();
        com.brivitra.patientengagement.core.utilities.UiUtil.applyThemeToMenuItems(getContext(), menu, currentTheme);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returns true when the host may finish now. With unsaved changes it shows a Save/Discard
     * dialog whose buttons are handled by onClick(DialogInterface, int), and returns false.
     */
    public boolean tryToFinish()
    {
        //notify the user if there are unsaved changes
        if(hasUnsavedChange())
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            dialog
                    .setMessage(R.string.wp_personalize_unsaved_updates_message)
                    .setPositiveButton(R.string.wp_personalize_unsaved_updates_save_button, this)
                    .setNegativeButton(R.string.wp_personalize_unsaved_updates_discard_button, this);

            CustomDialogFragment saveDialog = CustomDialogFragment.newInstance();
            saveDialog.setBuilder(dialog);
            saveDialog.show(getActivity().getSupportFragmentManager(), TAG_FRAGMENT_SAVE);

            return false;
        }

        return true;
    }

    public boolean hasUnsavedChange()
    {
        // True when any change set is non-empty; the nickname set is filled by any text edit, even
        // one that restores the original text.
        return !(_ptNdxChangedColor.isEmpty() && _ptNdxChangedImage.isEmpty() && _ptNdxChangedNickname.isEmpty());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The options menu supplies the save item handled in onOptionsItemSelected.
        super.onCreate(savedInstanceState);

        //sets this fragment to be able to impact the settings menu
        setHasOptionsMenu(true);
        //varaible initialization
        _dialogAdded = false;

        //initializing the state
        initializeState(savedInstanceState);
    }

    /**
     * Restores state from the bundle written by onSaveInstanceState, or builds it fresh from
     * Session. In both cases it then loads the option labels and reattaches any surviving dialog
     * fragments by tag.
     */
    private void initializeState(Bundle inState)
    {
        //initialization of simple values
        if(inState != null)
        {
            //set switch states
            _dialogAdded = inState.getBoolean(STATE_DIALOG_ADDED);
            // Dialog flags saved by onSaveInstanceState; onStart uses them to show the dialogs
            // again.
            _progressAdded = inState.getBoolean(STATE_PROGRESS_ADDED);

            //set basic objects
            _selectedPatient = inState.getParcelable(STATE_SELECTED_PATIENT);

            //handle lists curation
            _ptNdxChangedColor.clear(); //clear active trackers
            _ptNdxChangedImage.clear();
            _ptNdxChangedNickname.clear();
            //restore trackers
            _ptNdxChangedColor.addAll(inState.<Integer>getIntegerArrayList(STATE_PT_NDX_COLOR));
            _ptNdxChangedNickname.addAll(inState.<Integer>getIntegerArrayList(STATE_PT_NDX_NICK_NAME));
            _ptNdxChangedImage.addAll(inState.<Integer>getIntegerArrayList(STATE_PT_NDX_IMAGE));

            // The card list is restored as saved, so cards are rebuilt for the same patients in
            // the same order.
            _patientAccessList = inState.getParcelableArrayList(STATE_PATIENT_ACCESS_LIST);

            //handle state arrays
            Parcelable[] states = inState.getParcelableArray(STATE_NEW_IMAGES);
            // The bundle returns Parcelable[], so its elements are copied into a Uri array; if the
            // array is missing, a fresh all-null array sized to the patient count is used.
            if(states != null)
            {
                _newImages = new Uri[states.length];
                System.arraycopy(states, 0, _newImages, 0, states.length);
            }
            else
            {
                _newImages = new Uri[Session.getPatientCount()];
            }

            _nicknameIds = inState.getIntArray(STATE_NICKNAME_IDS);
            _colorIndices = inState.getIntArray(STATE_COLOR_INDICES);
            _uriExternalFileMap = (HashMap<String, ExternalFile>) inState.getSerializable(STATE_EXTERNAL_FILE_MAP);

            //handle switches
            _finishAfterSave = inState.getBoolean(STATE_IS_FINISH_AFTER_SAVE);
        }
        else
        {
            // Fresh start: copies the session's patient list, and sizes every array by patient
            // count, indexed by patient index. Nickname ids start at 0, meaning not yet generated,
            // and color indices come from each account's current color.
            _patientAccessList = new ArrayList<>(Session.getPatientList());
            _newImages = new Uri[Session.getPatientCount()];
            _nicknameIds = new int[Session.getPatientCount()];
            Arrays.fill(_nicknameIds, 0);
            _colorIndices = new int[Session.getPatientCount()];
            for(PatientAccess patAccess : Session.getPatientList())
            {
                // The account's current color is mapped back to its position in the palette, which
                // is what the swatches and _colorIndices use.
                int userColor = UiUtil.getUserColor(getContext(), patAccess.getAccountId());
                _colorIndices[patAccess.getPatientIndex()] = UiUtil.getIndexFromColor(getContext(), userColor);
            }
            _uriExternalFileMap = new HashMap<>();
        }

        //handle dialog inits
        _takingCapable = DeviceUtil.hasCamera(getContext()) && DeviceUtil.hasSDCard();
        // The labels are reloaded on every creation, including after recreation, because they are
        // not kept in the bundle.
        _takeItem = getString(R.string.wp_titledmychartactivity_iconmenuphoto);
        _chooseItem = getString(R.string.wp_titledmychartactivity_iconmenuchoose);
        _deleteItem = getString(R.string.wp_fragment_patientinfo_deletephoto);

        //insert retain instanceable objects
        _dialogFragment = (CustomDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_DIALOG);
        // Finds dialog fragments that outlived recreation under their tags; the result is null
        // when none exists.
        _progressFragment = (CustomDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_PROGRESS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflates the screen; onCreateView then appends one card per patient to the container in
        // list order, and other methods use that child order as the patient index.
        View view = inflater.inflate(R.layout.wp_legacy_personalize_fragment, container, false);

        //container for the patient cards
        _containerView = (LinearLayout)view.findViewById(R.id.wp_fragment_personalize_container);

        IPETheme currentTheme = ContextProvider.getThemeForCurrentOrganization();
        // The background is themed only when a theme exists for the current organization.
        if(currentTheme != null)
        {
            View root = view.findViewById(R.id.wp_fragment_personalize_root);
            root.setBackgroundColor(currentTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        //add a card for each patient
        for (PatientAccess pa : _patientAccessList)
        {
            setUpPatientCard(_containerView, inflater, pa);
        }

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Shows a dialog again if it was showing when state was saved but is not attached now.
        if(_dialogFragment != null && _dialogAdded && !_dialogFragment.isAdded())
        {
            //Commit the dialog's display to occur at a later time
            _dialogFragment.show(getActivity().getSupportFragmentManager(), LegacyPersonalizeFragment.TAG_FRAGMENT_DIALOG);
        }

        if(_progressFragment != null && _progressAdded && !_progressFragment.isAdded())
        {
            // Commit the progress dialog's display to occur at a later time
            _progressFragment.show(getActivity().getSupportFragmentManager(), LegacyPersonalizeFragment.TAG_FRAGMENT_PROGRESS);
        }
    }

    /**
     * Builds one patient card: the nickname field with a stable id, input filters and change
     * tracking; the name, refusal label and theme tint; a portrait from the pending or stored
     * image; the add and edit buttons tagged with the patient; the color picker; and the expiry
     * warning.
     */
    private void setUpPatientCard(LinearLayout parent, LayoutInflater inflater, final PatientAccess pt)
    {
        //gets a new view hierarchy to populate
        CardView item = (CardView) inflater.inflate(R.layout.wp_legacy_patient_preference_item, parent, false);
        ViewHolder holder = ViewHolder.viewHolderFromView(item);

        // Ensure that nicknames have the same id across configuration changes
        int id = _nicknameIds[pt.getPatientIndex()];
        if (id == 0)
        {
            id = AndroidApi.generateViewId(getActivity());
        }
        holder._txtNickname.setId(id);
        _nicknameIds[pt.getPatientIndex()] = id;

        //sets up nickname control
        holder._txtNickname.setFilters(new InputFilter[]{new CharacterSetInputFilter(getContext()), new InputFilter.LengthFilter(20)});
        if(LegacyPersonalizeService.isPreferencesEditEnabled())
        {
            holder._txtNickname.setVisibility(View.VISIBLE);
            // The text is set before the watcher is added, so filling in the current nickname does
            // not mark it as changed.
            holder._txtNickname.setText(pt.getNickname());
            holder._txtNickname.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    // Any later edit marks the nickname as changed, even if the text ends up
                    // matching the original.
                    _ptNdxChangedNickname.add(pt.getPatientIndex());
                }
            });
        }
        else
        {
            holder._txtNickname.setVisibility(View.GONE);
        }

        //set up patient name control
        holder._txtPatientName.setText(pt.getName());

        // The refusal label is shown only when getRefusalPatientMessage returns non-blank text.
        String selfProxyMessage = getRefusalPatientMessage(pt);
        if(!StringUtils.isNullOrWhiteSpace(selfProxyMessage))
        {
            holder._txtRefusalPatientLabel.setVisibility(View.VISIBLE);
            holder._txtRefusalPatientLabel.setText(selfProxyMessage);
        }
        else
        {
            holder._txtRefusalPatientLabel.setVisibility(View.GONE);
        }

        // Apply theme color
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if(theme != null)
        {
            int tintColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
            holder._btnEdit.setTextColor(tintColor);
        }

        //manages the patient photo and its associated display
        Bitmap patientImage;
        // Display preview image for newly chosen patient picture
        if(_newImages[pt.getPatientIndex()] != null)
        {
            // A photo picked earlier but not yet saved is shown as a preview, for example after
            // recreation.
            Uri uri = _newImages[pt.getPatientIndex()];
            patientImage = GenericUtil.getPtBitmapFromUri(getContext(), uri);
        }
        else
        {
            // With no pending photo, the stored bitmap for this patient index is loaded.
            patientImage = GenericUtil.loadUserBitmap(getContext(), pt.getPatientIndex());
        }
        PortraitBitmapDrawable ptPortrait = UiUtil.getPatientImage(getContext(), patientImage, UiUtil.getColorAtIndex(getContext(), _colorIndices[pt.getPatientIndex()]), pt.getNickname());
        holder._ptPhoto.setImageDrawable(ptPortrait);
        // Button visibility and opacity depend on whether the portrait holds a bitmap.
        handlePtPhotoVisibility(holder, ptPortrait.getBitmap());
        holder._btnAdd.setOnClickListener(this);
        holder._btnEdit.setOnClickListener(this);
        holder._txtNickname.clearFocus();

        //associates the patient to its buttons for later retrieval
        holder._btnAdd.setTag(R.id.wp_key_tag_patient, pt);
        // Tags read by onAddOrEditClick to find which patient's button was tapped.
        holder._btnEdit.setTag(R.id.wp_key_tag_patient, pt);

        //setup the color picker to pick from the color array
        setUpColors(holder, inflater, pt);

        // setup patient access
        if(pt.getStatus() == AccessStatus.EXPIRING_SOON)
        {
            // The expiry warning and date appear only for access that is EXPIRING_SOON.
            holder._rlPatientAccess.setVisibility(View.VISIBLE);
            holder._txtPatientAccess.setText(getContext().getString(R.string.wp_personalize_access_expiration_message, pt.getProxyExpirationDate(getContext())));
        }
        else
        {
            holder._rlPatientAccess.setVisibility(View.GONE);
        }

        //finally, add the view to the viewGroup
        parent.addView(item);
    }

    /**
     * Builds one swatch per non-zero palette color and hides the picker and its label when the
     * palette has exactly one entry. Each swatch is tagged with its patient and its position among
     * the added swatches, and the content description reports the position out of the palette
     * length.
     */
    private void setUpColors(ViewHolder holder, LayoutInflater inflater, PatientAccess pt)
    {
        int colorCount = UiUtil.getColorArray(getContext()).length();
        //if there is only one available color, hide the picker as it is pointless
        if (colorCount == 1)
        {
            holder._gridColors.setVisibility(View.GONE);
            holder._txtColorLabel.setVisibility(View.GONE);
        }
        else //otherwise there are multiple colors, so set up the picker
        {
            holder._gridColors.setItemWidth(Math.round(getResources().getDimension(R.dimen.wp_personalize_button_size)));

            TypedArray colors = UiUtil.getColorArray(getContext()); //get the array of colors to work through
            List<Integer> colorList = new ArrayList<>(colorCount);

            //load the returned colors array into an integer list for easy addition capabilities
            for(int i = 0; i < colorCount; i++)
            {
                int color = colors.getColor(i, 0);
                // getColor returns the default 0 for an entry that is not a color; such entries
                // are skipped, so swatch positions count only the colors that were added.
                if(color != 0) //0 means the color wasn't actually found, so don't add it to the list if it wasn't found.
                {
                    colorList.add(color);
                }
            }

            // The patient's current palette index decides which swatch starts out selected.
            int selectedIndex = _colorIndices[pt.getPatientIndex()];

            //now build a view for each color we have
            int idx = 0;
            for(int color : colorList)
            {
                ImageView colorImageView = (ImageView) inflater.inflate(R.layout.wp_legacy_patient_preference_colorpicker, holder._gridColors, false);
                colorImageView.setTag(R.id.wp_key_tag_patient, pt); //associates the patient so that we know who this is for
                colorImageView.setTag(R.id.wp_key_tag_colorindex, idx); //also sets the index of the color, so we know which color it is and can select/de-select it, etc.
                colorImageView.setOnClickListener(this); //click listener to pick a new color
                colorImageView.setContentDescription(getContext().getString(R.string.wp_personalize_color_accessibility_label, String.valueOf(idx + 1), String.valueOf(colorCount)));

                //set its state based on the patient color index
                if(idx == selectedIndex)
                {
                    setColorAsSelected(colorImageView, color);
                }
                else
                {
                    setColorAsUnselected(colorImageView, color);
                }

                //add it to the layout
                holder._gridColors.addView(colorImageView);

                // idx matches the swatch's child position in the grid, which onColorItemClick
                // relies on to find the old swatch.
                idx++; //increment the index
            }
        }
    }

    /**
     * The selected outline is tinted with the swatch color and expands with an overshoot of 4;
     * fill-after keeps the expanded size once the animation ends.
     */
    private void setColorAsSelected(ImageView image, int color)
    {
        Drawable outerCircleSelected = getContext().getDrawable(R.drawable.wp_legacy_personalize_item_color_selected);
        Drawable tinted = UiUtil.makeTintedDrawable(outerCircleSelected, color);

        image.setSelected(true);
        image.setImageDrawable(tinted);

        Animation expand = AnimationUtils.loadAnimation(getContext(), R.anim.wp_expand);
        expand.setFillEnabled(true);
        expand.setFillAfter(true);
        expand.setInterpolator(new OvershootInterpolator(4f));
        image.startAnimation(expand);
    }

    /**
     * Sets the portrait's opacity and which photo button appears. Upload counts as allowed when
     * PHOTOUPLOAD is enabled or redesign features are unavailable. Without a photo: opacity 0.75,
     * and Add is shown if allowed. With a photo: full opacity, and Edit is shown if allowed. The
     * other button is always gone.
     */
    private void handlePtPhotoVisibility(ViewHolder holder, Bitmap ptPhoto)
    {
        boolean isCapableOfUploadPhoto = Session.isFeatureEnabled("PHOTOUPLOAD", Session.getUserAccess());

        // Without the upload feature, the photo buttons are only hidden when redesign features are available
        if(!isCapableOfUploadPhoto && !Session.hasUiRedesignFeaturesAvailable())
        {
            isCapableOfUploadPhoto = true;
        }

        // set opacity and enable edit button for edit photo mode as before
        // Add option here to show "Add photo" button
        float isPhotoTransparent = 0.75f;
        int editVisibilityMode = View.GONE;
        int addVisibilityMode = isCapableOfUploadPhoto ? View.VISIBLE : View.GONE;

        if(ptPhoto != null)
        {
            isPhotoTransparent = 1f;
            addVisibilityMode = View.GONE;
            editVisibilityMode = isCapableOfUploadPhoto ? View.VISIBLE : View.GONE;
        }

        //sets the transparency of the image view
        holder._ptPhoto.setAlpha(isPhotoTransparent);
        holder._btnEdit.setVisibility(editVisibilityMode);
        holder._btnAdd.setVisibility(addVisibilityMode);
    }

    private String getRefusalPatientMessage(PatientAccess pa)
    {
        // Empty unless the patient is a refusal patient; an empty result hides the label on the
        // card.
        String selfProxyMessage = "";

        if(pa != null)
        {
            if (pa.isRefusalPatient())
            {
                String serviceAreaText = GenericUtil.getDisplayableServiceAreaString(getContext(), pa);

                // The message includes the displayable service-area text for the patient.
                selfProxyMessage = getContext().getString(R.string.wp_personalize_refusal_message, serviceAreaText);
            }
        }
        return selfProxyMessage;
    }

    /**
     * Writes everything initializeState reads back; the dialog flags record whether each dialog is
     * attached at this moment.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        //saves simple flags and values
        outState.putBoolean(STATE_DIALOG_ADDED, _dialogFragment != null && _dialogFragment.isAdded());
        outState.putBoolean(STATE_PROGRESS_ADDED, _progressFragment != null && _progressFragment.isAdded());
        //store objects
        outState.putParcelable(STATE_SELECTED_PATIENT, _selectedPatient);
        //store patient ndx lists
        outState.putIntegerArrayList(STATE_PT_NDX_COLOR, new ArrayList<>(_ptNdxChangedColor));
        outState.putIntegerArrayList(STATE_PT_NDX_IMAGE, new ArrayList<>(_ptNdxChangedImage));
        outState.putIntegerArrayList(STATE_PT_NDX_NICK_NAME, new ArrayList<>(_ptNdxChangedNickname));
        //handle array lists
        outState.putParcelableArrayList(STATE_PATIENT_ACCESS_LIST, _patientAccessList);
        //handle state arrays
        outState.putParcelableArray(STATE_NEW_IMAGES, _newImages);
        outState.putIntArray(STATE_NICKNAME_IDS, _nicknameIds);
        outState.putIntArray(STATE_COLOR_INDICES, _colorIndices);
        //handles switches
        outState.putBoolean(STATE_IS_FINISH_AFTER_SAVE, _finishAfterSave);
        outState.putSerializable(STATE_EXTERNAL_FILE_MAP, _uriExternalFileMap);
    }

    /**
     * Launches the activity for the chosen image source, and does nothing if the fragment is
     * detached. Camera: creates a permanent jpg file, records it in the map under its content URI
     * string, and launches the camera; if the file could not be created, a toast is shown.
     * Gallery: launches the picker when an intent is available.
     */
    @Override
    public void onUserChoseType(FileChooserType type)
    {
        if (getContext() == null)
        {
            return;
        }

        if (type == FileChooserType.ImageTaker)
        {
            ExternalFile file = new ExternalFile(getContext(), ExternalFile.FileType.PERMANENT, "jpg");
            if (file.isCreated())
            {
                Uri imageUri = file.contentUri(getContext());
                String imageUriString = imageUri.toString();
                _uriExternalFileMap.put(imageUriString, file); // Map the external file by URI string in UriExternalFileMap
                // Keep track of where the image will be stored in order to save it later
                Storage.setApplicationString("usericonlocation", imageUriString);

                Intent i = FileUtil.getImageTakerIntent(getContext(), imageUri);
                startActivityForResult(i, REQUEST_CODE_CAPTURE_PICTURE);
            }
            else
            {
                Toast.makeText(getContext(), R.string.wp_generic_toast_extstoragenotavailable, Toast.LENGTH_SHORT).show();
            }
        }
        else if (type == FileChooserType.ImageChooser)
        {
            Intent i = FileUtil.getImageChooserIntent(new String[0]);
            if (i != null)
            {
                startActivityForResult(i, REQUEST_CODE_SELECT_PICTURE);
            }
        }
    }

    /**
     * Cancelling leaves everything unchanged.
     */
    @Override
    public void onUserCanceledTypeSelection()
    {
        // Do nothing
    }

    /**
     * Hook for listeners to save data for patient info changes
     */
    public interface IPatientInfoListener
    {
        /**
         * Returns a set of integers that indicate what patients got updated
         *
         * @param changedPtNdxs The set of patient indices that got changed
         */
        void didUpdatePatients(HashSet<Integer> changedPtNdxs);
    }

    /**
     * Holds the child views of one patient card, found once and cached as a tag on the card view.
     */
    private static class ViewHolder
    {
        private final TextView _txtPatientName;
        private final ImageView _ptPhoto;
        private final Button _btnEdit;
        private final TextView _txtNickname;
        private final TextView _txtRefusalPatientLabel;
        private final SmartGridLayout _gridColors;
        private final TextView _txtColorLabel;
        private final View _btnAdd;
        private final RelativeLayout _rlPatientAccess;
        private final TextView _txtPatientAccess;

        private ViewHolder(View view)
        {
            _ptPhoto = (ImageView) view.findViewById(R.id.wp_fragment_personalize_item_ptphoto);
            _btnAdd = view.findViewById(R.id.wp_fragment_personalize_item_btnadd);
            _btnEdit = (Button) view.findViewById(R.id.wp_fragment_personalize_item_btnedit);
            _txtNickname = (TextView) view.findViewById(R.id.wp_fragment_personalize_item_nickname);
            _txtPatientName = (TextView) view.findViewById(R.id.wp_fragment_personalize_item_patientname);
            _txtRefusalPatientLabel = (TextView) view.findViewById(R.id.wp_fragment_personalize_item_selfproxymessage);
            _gridColors = (SmartGridLayout) view.findViewById(R.id.wp_fragment_personalize_item_colors);
            _txtColorLabel = (TextView) view.findViewById(R.id.wp_fragment_personalize_item_colorlabel);
            _rlPatientAccess = (RelativeLayout) view.findViewById(R.id.wp_patient_access_warning);
            _txtPatientAccess = (TextView) view.findViewById(R.id.wp_patient_access_expires_text);
        }

        /**
         * Returns the cached holder for a card, or creates one and caches it; onColorItemClick,
         * changePatientImageUri and getNicknameForPtNdx use it on container children to reach a
         * card's views.
         */
        private static ViewHolder viewHolderFromView(View view)
        {
            ViewHolder holder = (ViewHolder) view.getTag(R.id.wp_key_tag_viewholder);
            if(holder == null)
            {
                holder = new ViewHolder(view);
                view.setTag(R.id.wp_key_tag_viewholder, holder);
            }

            return holder;
        }
    }
}
