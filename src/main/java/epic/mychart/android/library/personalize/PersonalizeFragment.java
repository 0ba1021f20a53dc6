/*
 * Shows an editable card for each person in the fragment's UserContext and saves the changed ones
 * through the personalize web service. onCreate builds one PersonalPreferences per person. The
 * adapter binds them to cards, and the card listener starts the photo prompt, the shortcuts deep
 * link or a menu refresh. A photo edit passes through a chooser type, a camera or picker activity,
 * an optional crop activity and then onPhotoCropped. Across these steps two fields are shared: the
 * preferences being edited and the temporary photo file, both kept through instance state. The
 * save button is enabled only while some preference reports updates; a successful save commits
 * them, broadcasts the change and finishes the activity.
 */
package epic.mychart.android.library.personalize;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.LoadingDialog;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ExternalFile;
import epic.mychart.android.library.customobjects.MediaFile;
import epic.mychart.android.library.fragments.CustomDialogFragment;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.messages.Attachment;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.IntentUtil;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PersonalizeFragment extends Fragment implements IComponentFragment, FileUtil.FileChooserTypeSelectionListener
{
    /**
     * Argument key under which getInstance stores the UserContext and getUserContext reads it
     * back.
     */
    private static final String ARG_KEY_USER_CONTEXT = "userContext";
    /**
     * Instance-state key for the list position of the preferences being edited, so a recreated
     * fragment can find it again.
     */
    private static final String INSTANCE_STATE_KEY_INDEX_FOR_PHOTO_UPDATE = "personalPreferencesIndexUndergoingPhotoUpdate";
    private static final String INSTANCE_STATE_KEY_TEMPORARY_FILE = "temporaryPhotoFile";

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to pick
     * the next step of the photo flow.
     */
    private static final int REQUEST_SELECT_EXISTING_PHOTO = 1;
    private static final int REQUEST_TAKE_NEW_PHOTO = 2;
    private static final int REQUEST_CROP_PHOTO = 3;

    /**
     * One entry per person, in person-list order; a position here is also the adapter position.
     */
    private ArrayList<PersonalPreferences> _personalPreferencesList = new ArrayList<>();
    /**
     * Set when the user picks take or select photo, and read later by onPhotoCropped to know whose
     * photo to replace.
     */
    private PersonalPreferences _personalPreferencesUndergoingPhotoUpdate;
    /**
     * Holds the taken or copied photo between activity results, and is parcelled in
     * onSaveInstanceState in case the fragment is recreated while another activity is in front.
     */
    private ExternalFile _temporaryPhotoFile;
    private RecyclerView _recyclerView;
    /**
     * Limits the photo disclaimer to one showing per fragment instance; it is not saved, so a
     * recreated fragment shows it again.
     */
    private boolean _hasDisplayedPhotoDisclaimer;
    /**
     * Stays null when the attached context is not an IComponentHost; the title and both dialogs
     * are then skipped.
     */
    private IComponentHost _componentHost;

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     * @param userContext The UserContext associated with the current user's organization.
     * @return A new instance of fragment PersonalizeFragment.
     */
    public static PersonalizeFragment getInstance(UserContext userContext){
        // The UserContext goes into the arguments Bundle rather than a field, so it survives
        // fragment recreation and getUserContext can always read it back.
        PersonalizeFragment fragment = new PersonalizeFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_KEY_USER_CONTEXT, userContext);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(context instanceof IComponentHost){
            _componentHost = (IComponentHost) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this flag the options-menu callbacks below are never invoked and the save item
        // would not appear.
        setHasOptionsMenu(true);
        // With no user context or person list the list stays empty and the grid shows zero cards.
        if(getUserContext() != null && getUserContext().getPersonList() != null) {
            for (IPEPerson person : getUserContext().getPersonList()) {
                PersonalPreferences preferences = new PersonalPreferences(getContext(), person);
                _personalPreferencesList.add(preferences);
            }
        }

        if(savedInstanceState != null){
            // Defaults to -1 when nothing was being edited. The index is looked up in the list
            // just rebuilt above, so it names the same person only if the person list keeps its
            // order.
            int indexOfPersonalPreferencesUndergoingPhotoUpdate = savedInstanceState.getInt(INSTANCE_STATE_KEY_INDEX_FOR_PHOTO_UPDATE, -1);
            if(indexOfPersonalPreferencesUndergoingPhotoUpdate != -1){
                _personalPreferencesUndergoingPhotoUpdate = _personalPreferencesList.get(indexOfPersonalPreferencesUndergoingPhotoUpdate);
            }

            // Null when no temporary file was saved.
            _temporaryPhotoFile = savedInstanceState.getParcelable(INSTANCE_STATE_KEY_TEMPORARY_FILE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view itself.
        View fragmentRootLayout = inflater.inflate(R.layout.wp_personalize_fragment, container, false);
        _recyclerView = (RecyclerView) fragmentRootLayout.findViewById(R.id.wp_recycler_view);

        // _recyclerView must be assigned before setupRecyclerView, which sets its adapter and
        // layout manager.
        setViewStrings();
        applyTheme(fragmentRootLayout);
        setupRecyclerView();

        return fragmentRootLayout;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.wp_personalize, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem saveMenuItem = menu.findItem(R.id.wp_menu_personalize_save);
        // Enabled only while at least one preference has updates. onPersonalPreferencesUpdated
        // invalidates the menu after each edit, so this check runs again.
        saveMenuItem.setEnabled(hasUpdatedPersonalPreferences());

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        UiUtil.applyThemeToMenuItems(getContext(), menu, theme);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the grid with one or two columns for the new orientation without recreating the
        // view.
        updateRecyclerViewLayoutForOrientation(newConfig.orientation);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.wp_menu_personalize_save){
            // The changed preferences are collected at tap time, so edits made just before the tap
            // are included.
            List<PersonalPreferences> updatedPersonalPreferencesList = getUpdatedPersonalPreferencesList();
            saveUpdatedPersonalPreferences(updatedPersonalPreferencesList);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(getUserContext() != null) {
            // Hands the permission result to FileUtil together with this fragment, which is its
            // FileChooserTypeSelectionListener. This is skipped when no user context exists.
            FileUtil.onRequestPermissionsResultForFragment(requestCode, permissions, grantResults, this, getUserContext());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results stop the flow here; the edit target and temporary file are
        // left as they are.
        if(resultCode != Activity.RESULT_OK){
            return;
        }

        switch(requestCode){
            case REQUEST_SELECT_EXISTING_PHOTO:{
                // The picker returns the chosen image's Uri as the intent data.
                onPhotoSelected(data.getData());
                break;
            }

            case REQUEST_TAKE_NEW_PHOTO:{
                // The camera wrote into the temporary file's content Uri given in takePhoto, so
                // the result intent is not read.
                onPhotoTaken();
                break;
            }

            case REQUEST_CROP_PHOTO:{
                // The cropper may return a Bitmap in the "data" extra, a Uri, or both. When the
                // bitmap is null, onPhotoCropped loads it from the Uri instead.
                Bitmap extractedPhoto = data.getExtras() != null ? (Bitmap) data.getExtras().getParcelable("data") : null;
                Uri photoUri = data.getData();
                onPhotoCropped(extractedPhoto, photoUri);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(_personalPreferencesUndergoingPhotoUpdate != null){
            // Saved as a position, not as the object. onCreate rebuilds the list and maps the
            // position back to an entry.
            int indexOfPersonalPreferencesUndergoingPhotoUpdate = _personalPreferencesList.indexOf(_personalPreferencesUndergoingPhotoUpdate);
            outState.putInt(INSTANCE_STATE_KEY_INDEX_FOR_PHOTO_UPDATE, indexOfPersonalPreferencesUndergoingPhotoUpdate);
        }

        if(_temporaryPhotoFile != null) {
            outState.putParcelable(INSTANCE_STATE_KEY_TEMPORARY_FILE, _temporaryPhotoFile);
        }
    }

    @Override
    public void onRetainedConfigurationChange() {

    }

    @Override
    public boolean handleBackNavigation() {
        // Returning true consumes the back press so the unsaved-changes dialog can decide between
        // saving and discarding; with no updates the host handles back normally.
        if(hasUpdatedPersonalPreferences()){
            promptForUnsavedUpdates();
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Sets the view's strings for the current instance of this fragment.
     */
    private void setViewStrings(){
        // The title is set only when a host is present.
        if(_componentHost != null){
            _componentHost.setComponentTitle(getString(R.string.wp_personalize_title));
        }
    }

    /**
     * Applies the theme of the Org to the given view.
     * @param view The root view of {@link PersonalizeFragment}.
     */
    private void applyTheme(View view){
        // Without an organization or theme the layout keeps its default background.
        if(getUserContext() == null || getUserContext().getOrganization() == null){
            return;
        }

        IPETheme theme = getUserContext().getOrganization().getTheme();
        if(theme == null){
            return;
        }

        // The organization's branded background colour is applied to the root view only; the cards
        // style themselves in their view holder.
        int backgroundColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR);
        view.setBackgroundColor(backgroundColor);
    }

    /**
     * Sets up a RecyclerView adapter with the current PersonalPreferences list.
     */
    private void setupRecyclerView(){
        // The adapter is a field created with the fragment and reads _personalPreferencesList
        // directly, so changes to the list show after a notify call.
        _recyclerView.setAdapter(_personalPreferencesViewAdapter);
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {

            // The dp values are converted to pixels once, when the decoration is created.
            private final int VERTICAL_SPACING = (int) UiUtil.convertDPtoPX(getContext(), 10);
            private final int HORIZONTAL_SPACING = (int) UiUtil.convertDPtoPX(getContext(), 20);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each side gets half the spacing, so two neighbouring cards together form the
                // full gap: with 10dp, each card has 5dp on its left and right, giving 10dp
                // between columns, and top and bottom each get 10dp of the 20dp value.
                outRect.left = VERTICAL_SPACING/2;
                outRect.right = VERTICAL_SPACING/2;

                outRect.bottom = HORIZONTAL_SPACING/2;
                outRect.top = HORIZONTAL_SPACING/2;
            }
        };

        _recyclerView.addItemDecoration(itemDecoration);
        // Sets the initial column count from the current orientation; later rotations reach
        // updateRecyclerViewLayoutForOrientation through onConfigurationChanged.
        if(getContext() != null){
            Configuration configuration = getContext().getResources().getConfiguration();
            updateRecyclerViewLayoutForOrientation(configuration.orientation);
        }
    }

    /**
     * Saves the given List of PersonalPreferences in storage and on the server.
     * @param personalPreferencesList A List of PersonalPreferences to save.
     */
    private void saveUpdatedPersonalPreferences(List<PersonalPreferences> personalPreferencesList){
        // The web service reports the result through this handler, and each path dismisses the
        // loading indicator shown below.
        IPersonalizeWebServiceAPI.PersonalizeWebServiceHandler savePersonalizeWebServiceHandler = new IPersonalizeWebServiceAPI.PersonalizeWebServiceHandler() {
            @Override
            public void onSuccess() {
                handleSaveSuccess();
            }

            @Override
            public void onFailure() {
                handleSaveFailure();
            }
        };

        // The request is started before the loading indicator is shown; both handler callbacks
        // dismiss it.
        IPersonalizeWebServiceAPI.PersonalizeWebService.savePersonalPreferences(personalPreferencesList, savePersonalizeWebServiceHandler);
        LoadingDialog.showLoadingIndicator(this);
    }

    /**
     * Handles the event that the network call that saves PersonalPreferences was successful.
     */
    private void handleSaveSuccess(){
        LoadingDialog.dismissLoadingIndicator(this);

        // The updated list is computed again here, not taken from the list sent to the server, and
        // each entry then commits its pending changes.
        List<PersonalPreferences> updatedPreferencesList = getUpdatedPersonalPreferencesList();
        if(updatedPreferencesList != null){
            for(PersonalPreferences personalPreferences: updatedPreferencesList){
                personalPreferences.commitUpdates();
            }
        }

        if(getContext() != null) {
            // Announces the change app-wide with the "personalPreferencesUpdated" action, for
            // receivers registered with LocalBroadcastManager.
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
            Intent intent = new Intent();
            intent.setAction("personalPreferencesUpdated");
            broadcastManager.sendBroadcast(intent);
        }

        if(getActivity() != null) {
            // After a successful save the whole screen closes.
            getActivity().finish();
        }
    }

    /**
     * Handles the event that the network call that saves PersonalPreferences failed.
     */
    private void handleSaveFailure(){
        LoadingDialog.dismissLoadingIndicator(this);
        // Nothing is committed on failure, so the edits stay pending and the user remains on the
        // screen to try again.
        String errorMessage = getString(R.string.wp_personalize_error_failed_save);
        ToastUtil.makeErrorText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * @return The UserContext within the fragment's arguments.
     */
    private UserContext getUserContext(){
        // Returns null when the arguments are missing or lack the key, and callers check for null
        // before using it.
        if(getArguments() != null && getArguments().containsKey(ARG_KEY_USER_CONTEXT)) {
            return ((UserContext) getArguments().getParcelable(ARG_KEY_USER_CONTEXT));
        }
        else{
            //No user context is available, we cannot initialize the fragment.
            return null;
        }
    }


    /**
     * Cards are created from _personalPreferencesList; getItemCount reads its current size.
     */
    private RecyclerView.Adapter<PersonalPreferencesViewHolder> _personalPreferencesViewAdapter = new RecyclerView.Adapter<PersonalPreferencesViewHolder>() {
        @Override
        public PersonalPreferencesViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            // Inflated with a null parent, so layout parameters on the item layout's root are not
            // applied by this inflate.
            final View personalPreferencesView = View.inflate(getContext(), R.layout.wp_personal_preferences_item, null);
            return new PersonalPreferencesViewHolder(getContext(), personalPreferencesView);
        }

        @Override
        public void onBindViewHolder(final PersonalPreferencesViewHolder holder, final int index) {
            // Binding is skipped while the fragment has no context, such as after detaching.
            if(getContext() == null){
                return;
            }

            PersonalPreferences personalPreferences = _personalPreferencesList.get(index);
            // The holder receives the user context along with the preferences, and the shared
            // event listener is attached on every bind.
            holder.setPersonalPreferences(getContext(), personalPreferences, getUserContext());
            holder.setListener(_personalPreferencesEventListener);
        }

        @Override
        public int getItemCount() {
            return  _personalPreferencesList.size();
        }
    };

    /**
     * Events from the cards, also called directly by onPhotoCropped and deletePhoto to refresh the
     * menu.
     */
    private OnPersonalPreferencesEventListener _personalPreferencesEventListener = new OnPersonalPreferencesEventListener() {

        @Override
        public void onBeginEditingPhoto(PersonalPreferences personalPreferences) {
            if(personalPreferences == null){
                return;
            }
            promptToEditPhoto(personalPreferences);
        }

        @Override
        public void onPersonalPreferencesUpdated() {
            if(getActivity() != null){
                // Invalidating the menu reruns onPrepareOptionsMenu, which re-evaluates whether
                // save is enabled.
                getActivity().invalidateOptionsMenu();
            }
        }

        @Override
        public void onBeginChangeShortcuts(PersonalPreferences personalPreferences) {
            IPEPerson person = personalPreferences.getPerson();
            if(person != null){
                // Opens the change-shortcuts screen through a deep link scoped to this card's
                // person; nothing happens when the preferences have no person.
                DeepLinkManager.tryLaunchActivityForEpicHttpDeepLink(getContext(), person, "epichttp://menu/changeshortcuts", null);
            }
        }
    };


    //region Photo editing methods

    private enum EditPhotoPromptItem{
        /**
         * Each constant carries the string resource for its row in the edit-photo prompt. Rows
         * appear in the order promptToEditPhoto adds them, not in declaration order.
         */
        TAKE_NEW_PHOTO(R.string.wp_personalize_take_photo_button),
        SELECT_EXISTING_PHOTO(R.string.wp_personalize_select_photo_button),
        DELETE_PHOTO(R.string.wp_personalize_delete_photo_button);

        int _stringResourceId;
        EditPhotoPromptItem(int stringResourceId){
            _stringResourceId = stringResourceId;
        }

        public String getString(Context context){
            return context.getString(_stringResourceId);
        }
    }

    /**
     * Prompt the user for an action that they want to make to the edit the photo associated with a PersonalPreferences.
     * @param personalPreferences The PersonalPreferences for which to change the image.
     */
    private void promptToEditPhoto(final PersonalPreferences personalPreferences){
        if(getContext() == null){
            return;
        }

        // The builder is handed to the dialog fragment first and filled in below; it must get its
        // items before the dialog is launched.
        final CustomDialogFragment dialogFragment = CustomDialogFragment.newInstance();
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        dialogFragment.setBuilder(builder);

        final List<EditPhotoPromptItem> availableEditPhotoActions = new ArrayList<>();

        // Find out which edit photo actions can be used
        builder.setNegativeButton(getString(R.string.wp_generic_cancel), null);

        // Taking a photo needs both a camera and an SD card, while selecting one needs only the SD
        // card. For example, on a device without a camera whose person already has a photo, the
        // list is [SELECT_EXISTING_PHOTO, DELETE_PHOTO].
        boolean canTakePhoto = DeviceUtil.hasCamera(getContext()) && DeviceUtil.hasSDCard();
        if(canTakePhoto){
            availableEditPhotoActions.add(EditPhotoPromptItem.TAKE_NEW_PHOTO);
        }

        boolean canSelectPhoto = DeviceUtil.hasSDCard();
        if(canSelectPhoto){
            availableEditPhotoActions.add(EditPhotoPromptItem.SELECT_EXISTING_PHOTO);
        }

        PersonalPhotoStatus photoStatus = personalPreferences.getPhotoStatus();
        // Delete is offered only when a photo is currently set.
        if(photoStatus == PersonalPhotoStatus.PHOTO_SET){
            availableEditPhotoActions.add(EditPhotoPromptItem.DELETE_PHOTO);
        }

        // Make the action list
        DialogInterface.OnClickListener onClickListener = (dialog, which) -> {

            // Determine what action the user picked
            EditPhotoPromptItem chosenEditPhotoPromptItem = availableEditPhotoActions.get(which);
            // which indexes availableEditPhotoActions, because itemArray is built from that same
            // list in the same order. In the earlier example, which = 1 means DELETE_PHOTO.
            switch(chosenEditPhotoPromptItem){
                case TAKE_NEW_PHOTO:{
                    // The edit target is stored before the chooser starts so the eventual activity
                    // result can be applied to it.
                    _personalPreferencesUndergoingPhotoUpdate = personalPreferences;
                    // Only ImageTaker is offered; onUserChoseType maps that type to takePhoto.
                    FileUtil.getFileChooserTypeSelectionForFragment(PersonalizeFragment.this, Collections.singleton(FileChooserType.ImageTaker));
                    break;
                }

                case SELECT_EXISTING_PHOTO: {
                    _personalPreferencesUndergoingPhotoUpdate = personalPreferences;
                    // Only ImageChooser is offered; onUserChoseType maps it to selectPhoto.
                    FileUtil.getFileChooserTypeSelectionForFragment(PersonalizeFragment.this, Collections.singleton(FileChooserType.ImageChooser));
                    break;
                }

                case DELETE_PHOTO: {
                    // Deleting needs no other activity and is applied to the card immediately.
                    deletePhoto(personalPreferences);
                    break;
                }
            }
        };

        // Store in list
        CharSequence[] itemArray = new CharSequence[availableEditPhotoActions.size()];
        // Labels are resolved in list order so row positions match indexes in
        // availableEditPhotoActions.
        for(int i=0; i< itemArray.length; i++){
            EditPhotoPromptItem item = availableEditPhotoActions.get(i);
            itemArray[i] = item.getString(getContext());
        }
        builder.setItems( itemArray, onClickListener);

        if(_componentHost != null){
            // The prompt is shown only through the host; without one the dialog is built but never
            // displayed.
            _componentHost.launchComponentFragment(dialogFragment, NavigationType.ALERT);
        }
    }

    /**
     * Starts an activity to get a photo from the user's existing photos.
     */
    private void selectPhoto(){
        // An empty MIME type array is passed to FileUtil's image chooser intent.
        String[] mimeTypes = new String[] {};
        Intent selectExistingPhotoIntent = FileUtil.getImageChooserIntent(mimeTypes);
        startActivityForResult(selectExistingPhotoIntent, REQUEST_SELECT_EXISTING_PHOTO);
    }

    /**
     * Handles the event that a selected photo was returned by the photo selection activity.
     * @param photoUri The Uri of the photo location.
     */
    private void onPhotoSelected(Uri photoUri){
        // A missing context or an empty result ends the flow without touching the edit target.
        if(getContext() == null || photoUri == null){
            return;
        }

        // The picked photo is copied into an app-owned TEMPORARY file. Cropping and the fallback
        // then read that copy, not the original Uri.
        _temporaryPhotoFile = ExternalFile.copyFromUri(getContext(), ExternalFile.FileType.TEMPORARY, photoUri);
        // Cropping reads the copied temporary file, just as it does for a taken photo.
        cropPhoto();
    }

    /**
     * Calls the photo taking activity.
     */
    private void takePhoto(){
        if(getContext() == null){
            return;
        }

        // A fresh temporary .jpg is created for the camera to write into, replacing any earlier
        // temporary file reference.
        _temporaryPhotoFile = new ExternalFile(getContext(), ExternalFile.FileType.TEMPORARY, "jpg");
        // When the file could not be created, an external-storage error toast is shown and no
        // camera is launched.
        if(!_temporaryPhotoFile.isCreated()){
            String errorMessage = getString(R.string.wp_generic_toast_extstoragenotavailable);
            ToastUtil.makeErrorText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
            return;
        }

        // The camera receives a content Uri for the file, and onPhotoTaken later relies on the
        // photo being there.
        Uri photoContentUri = _temporaryPhotoFile.contentUri(getContext());
        Intent takePhotoIntent = FileUtil.getImageTakerIntent(getContext(), photoContentUri);
        startActivityForResult(takePhotoIntent, REQUEST_TAKE_NEW_PHOTO);
    }

    /**
     * Handles the event that a photo was taken and returned by the photo taking activity.
     */
    private void onPhotoTaken(){
        // Taken and selected photos share the same crop step, since both now live in
        // _temporaryPhotoFile.
        cropPhoto();
    }

    /**
     * Calls the in-app photo cropper if available, or onPhotoCropped otherwise
     */
    private void cropPhoto(){
        if(getContext() == null) {
            return;
        }

        // The temporary file is wrapped as an image media file because the crop intent is built
        // from a MediaFile.
        MediaFile mediaFile = new MediaFile(getContext(), _temporaryPhotoFile);
        mediaFile.setType(Attachment.AttachmentType.IMAGE);
        Intent cropIntent = IntentUtil.getCropIntent(getContext(),
            mediaFile, 1024, 1024, null, true);
        // A null intent means no cropper is available. The uncropped temporary file's Uri is
        // passed on directly, and onPhotoCropped loads the bitmap from it.
        if (cropIntent == null) {
            onPhotoCropped(null, _temporaryPhotoFile.contentUri(getContext()));
        }
        else {
            startActivityForResult(cropIntent, REQUEST_CROP_PHOTO);
        }
    }

    /**
     * Handles the event that a photo was given the OK by the cropper.
     * @param bitmap The bitmap that was cropped down to fit within the given parameters.
     * @param photoUri The Uri of the photo.
     */
    private void onPhotoCropped(Bitmap bitmap, Uri photoUri){
        if(getContext() == null){
            return;
        }

        // Get the photo
        if (bitmap == null) {
            try {
                // Any loading error is swallowed, so bitmap can still be null when it is passed to
                // updatePhoto.
                bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), photoUri);
            } catch (Exception e) {
                //Do nothing
            }
        }

        // Display photo disclaimer if present and not yet seen
        String disclaimer = CustomStrings.get(getContext(), CustomStrings.StringType.PersonalizePhotoDisclaimer);
        // The disclaimer appears only when the custom string is non-empty and has not yet been
        // shown. It is a child dialog and does not hold back the photo update that follows.
        if (!_hasDisplayedPhotoDisclaimer && !StringUtil.isNullOrEmpty(disclaimer)){
            AlertUtil.AlertDialogFragment alertFragment = AlertUtil.makeAlertFragment(getContext(),
                ContextProvider.getThemeForCurrentOrganization(), null, disclaimer, true);
            alertFragment.addOKButton(getContext(), null);
            alertFragment.show(getChildFragmentManager(), null);
            _hasDisplayedPhotoDisclaimer = true;
        }

        //Update the photo
        _personalPreferencesUndergoingPhotoUpdate.updatePhoto(bitmap);

        // Update the UI
        int indexOfPersonalPreferencesUndergoingUpdate = _personalPreferencesList.indexOf(_personalPreferencesUndergoingPhotoUpdate);
        // Only the edited person's card is rebound, found by its position in the list.
        _personalPreferencesViewAdapter.notifyItemChanged(indexOfPersonalPreferencesUndergoingUpdate);
        _personalPreferencesEventListener.onPersonalPreferencesUpdated();
    }

    /**
     * Handles deleting the photo for the given PersonalPreferences
     * @param personalPreferences The PersonalPreferences whose photo to delete.
     */
    private void deletePhoto(PersonalPreferences personalPreferences){
        // The photo is removed from this preferences object as a pending change, and the save
        // button becomes enabled again through the menu refresh below.
        personalPreferences.deletePhoto();

        int indexOfPersonalPreferencesToApplyUpdate = _personalPreferencesList.indexOf(personalPreferences);
        // Rebinds just the affected card.
        _personalPreferencesViewAdapter.notifyItemChanged(indexOfPersonalPreferencesToApplyUpdate);
        _personalPreferencesEventListener.onPersonalPreferencesUpdated();
    }

    //endregion

    @Override
    public void onUserChoseType(FileChooserType chooserType) {
        // Called with the type the user chose in FileUtil's chooser. Each type starts its own
        // activity, and other types are ignored.
        switch (chooserType) {
            case ImageTaker:
                takePhoto();
                break;
            case ImageChooser:
                selectPhoto();
                break;
            default:
                break;
        }
    }

    /**
     * Cancelling does nothing; the edit target set in the prompt stays until the next choice
     * replaces it.
     */
    @Override
    public void onUserCanceledTypeSelection() {

    }

    /**
     * Returns the list of PersonalPreferences that have updates that need to be committed to storage and the server.
     * @return The list of updated PersonalPreferences, or null if a context is not available.
     */
    private List<PersonalPreferences> getUpdatedPersonalPreferencesList(){
        // Returns null, not an empty list, when no context is available; callers treat null as
        // having nothing to save.
        if(getContext() == null){
            return null;
        }

        List<PersonalPreferences> updatedPersonalPreferencesList = new ArrayList<>();
        for(PersonalPreferences personalPreferences: _personalPreferencesList){
            // Each entry decides for itself whether it holds unsaved changes.
            if(personalPreferences.hasUpdates(getContext())) {
                updatedPersonalPreferencesList.add(personalPreferences);
            }
        }

        return updatedPersonalPreferencesList;
    }

    /**
     * @return True if there are PersonalPreferences with updates that need to be committed, False otherwise on no updates or if a context to check the list is not available.
     */
    private boolean hasUpdatedPersonalPreferences(){
        // Null (no context) and an empty list both give false, so the save button stays disabled
        // and back navigation is not intercepted.
        List<PersonalPreferences> updatedPreferences = getUpdatedPersonalPreferencesList();
        if(updatedPreferences == null){
            return false;
        }
        else{
            // A size above zero means at least one person has unsaved changes.
            return (getUpdatedPersonalPreferencesList().size() > 0);
        }
    }

    /**
     * Prompts the user for a save action regarding unsaved updates currently in the Personalize view.
     */
    private void promptForUnsavedUpdates(){
        String alertTitle = getString(R.string.wp_personalize_unsaved_updates_title);
        String alertMessage = getString(R.string.wp_personalize_unsaved_updates_message);
        // Builds a cancellable alert themed from the user context, offering to save or to discard
        // the pending changes.
        AlertUtil.AlertDialogFragment alertDialogFragment = AlertUtil.makeAlertFragment(getContext(), getUserContext(), alertTitle, alertMessage, true);

        // Save follows the same path as the menu item, so the activity closes only when the server
        // call succeeds.
        DialogInterface.OnClickListener onPositiveClickListener = (dialogInterface, i) -> {
            List<PersonalPreferences> updatedPersonalPreferencesList = getUpdatedPersonalPreferencesList();
            saveUpdatedPersonalPreferences(updatedPersonalPreferencesList);
        };

        // Discard closes the activity without committing, so pending changes are dropped with the
        // fragment.
        DialogInterface.OnClickListener onNegativeClickListener = (dialogInterface, i) -> {
            if(getActivity() != null) {
                getActivity().finish();
            }
        };

        alertDialogFragment.addPositiveButton(getString(R.string.wp_personalize_unsaved_updates_save_button), onPositiveClickListener);
        alertDialogFragment.addNegativeButton(getString(R.string.wp_personalize_unsaved_updates_discard_button), onNegativeClickListener);
        // The alert is shown only through the host; without one, back is still consumed and
        // nothing appears.
        if(_componentHost != null){
            _componentHost.launchComponentFragment(alertDialogFragment, NavigationType.ALERT);
        }
    }

    /**
     * Updates the RecyclerView's LayoutManager depending on the current orientation of the device.
     * @param orientationMode The new orientation mode of the device.
     */
    private void updateRecyclerViewLayoutForOrientation(int orientationMode){
        // Portrait gives one column; landscape or any other orientation value gives two.
        int numberOfColumns = orientationMode == Configuration.ORIENTATION_PORTRAIT ? 1 : 2;
        // A new layout manager replaces the previous one on each call, so the grid is re-laid out
        // with the new column count.
        RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(numberOfColumns, StaggeredGridLayoutManager.VERTICAL);
        _recyclerView.setLayoutManager(layoutManager);
    }
}
