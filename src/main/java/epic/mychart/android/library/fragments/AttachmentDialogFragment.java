/*
 * Builds an attachment menu dialog whose entries depend on four flags kept in the fragment
 * arguments: capture, image, video and file. onCreateDialog adds each allowed entry in a fixed
 * order and stores its option in _itemMap at the same position, so a tapped index maps back to an
 * option. Tapping an entry requests the needed camera or storage permissions through
 * PermissionUtil, handing over the matching listener from the host's FileUploadCallback. The host
 * activity must implement that callback, which onAttach checks, and cancelling the dialog calls
 * its doCancel.
 */
package epic.mychart.android.library.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.utilities.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * AttachmentDialogFragment.java
 *
 * Controls the dialog that pops up when you want to add
 * an attachment.
 */
public class AttachmentDialogFragment extends DialogFragment
{
    /**
     * Kinds of attachment action; None fills unused slots of _itemMap and is ignored on click.
     */
    public enum AttachmentOption
    {
        ImagePick,
        ImageTake,
        VideoPick,
        VideoTake,
        FilePick,
        None
    }

    /**
     * Argument keys for the four flags that newInstance stores and onCreateDialog reads back.
     */
    private static final String ALLOW_CAPTURE_KEY = "canCapture";
    private static final String ALLOW_IMAGE_KEY = "allowImage";
    private static final String ALLOW_VIDEO_KEY = "allowVideo";
    private static final String ALLOW_FILE_KEY = "allowFile";

    /**
     * Request codes, a distinct value from 1 to 5 for each take or select action.
     */
    public static final int REQUEST_CODE_CAPTURE_PICTURE = 1;
    public static final int REQUEST_CODE_SELECT_PICTURE = 2;
    public static final int REQUEST_CODE_CAPTURE_VIDEO = 3;
    public static final int REQUEST_CODE_SELECT_VIDEO = 4;
    public static final int REQUEST_CODE_SELECT_FILE = 5;

    /**
     * Host activity, cast in onAttach and cleared in onDetach; supplies the permission listeners
     * and the cancel action.
     */
    private FileUploadCallback _callback;

    /*
     * Map of the position of the item to the option. Lets us remove
     * options based on the arguments.
     */
    private final AttachmentOption[] _itemMap = {AttachmentOption.None, AttachmentOption.None, AttachmentOption.None, AttachmentOption.None, AttachmentOption.None};

    /**
     * Contract the host activity must implement; each getter supplies the listener passed to
     * PermissionUtil for one menu action.
     */
    public interface FileUploadCallback
    {
        PermissionUtil.IRequestPermissionListener getPhotoTakeListener();

        PermissionUtil.IRequestPermissionListener getPhotoSelectListener();

        PermissionUtil.IRequestPermissionListener getVideoTakeListener();

        PermissionUtil.IRequestPermissionListener getVideoSelectListener();

        PermissionUtil.IRequestPermissionListener getDocumentSelectListener();

        void doCancel();
    }

    /**
     * Flags go into the argument Bundle rather than fields so they are available again when the
     * framework recreates the fragment.
     */
    public static AttachmentDialogFragment newInstance(boolean allowCapture, boolean allowImage, boolean allowVideo, boolean allowFile)
    {
        AttachmentDialogFragment dialogFragment = new AttachmentDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(ALLOW_CAPTURE_KEY, allowCapture);
        args.putBoolean(ALLOW_IMAGE_KEY, allowImage);
        args.putBoolean(ALLOW_VIDEO_KEY, allowVideo);
        args.putBoolean(ALLOW_FILE_KEY, allowFile);

        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Fails fast with a ClassCastException naming the host and the interface when the host
        // does not implement FileUploadCallback.
        if (!(context instanceof FileUploadCallback))
        {
            throw new ClassCastException(context.toString() + " must implement " + FileUploadCallback.class.getName());
        }

        _callback = (FileUploadCallback) context;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        if (_callback != null)
        {
            _callback = null;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Missing arguments default to false, so an absent flag hides its entries.
        boolean canCapture = getArguments().getBoolean(ALLOW_CAPTURE_KEY, false);
        boolean allowImage = getArguments().getBoolean(ALLOW_IMAGE_KEY, false);
        boolean allowVideo = getArguments().getBoolean(ALLOW_VIDEO_KEY, false);
        boolean allowFile = getArguments().getBoolean(ALLOW_FILE_KEY, false);

        // itemCount is both the next free _itemMap slot and the index the next item gets in the
        // list, keeping the two aligned; at most five entries can be added, matching the five
        // slots.
        int itemCount = 0;
        List<CharSequence> items = new ArrayList<>();

        // Capture entries need canCapture together with the media flag, and canCapture alone adds
        // nothing. For example, canCapture=false, allowImage=true, allowVideo=false,
        // allowFile=true gives the items choose photo and choose document with _itemMap
        // [ImagePick, FilePick, None, None, None], so tapping index 1 selects FilePick.
        if (canCapture && allowImage)
        {
            items.add(getString(R.string.wp_attach_addmenuphoto));
            _itemMap[itemCount++] = AttachmentOption.ImageTake;
        }

        if (allowImage)
        {
            items.add(getString(R.string.wp_attach_addmenuchoosephoto));
            _itemMap[itemCount++] = AttachmentOption.ImagePick;
        }

        if (canCapture && allowVideo)
        {
            items.add(getString(R.string.wp_attach_addmenuvideo));
            _itemMap[itemCount++] = AttachmentOption.VideoTake;
        }

        if (allowVideo)
        {
            items.add(getString(R.string.wp_attach_addmenuchoosevideo));
            _itemMap[itemCount++] = AttachmentOption.VideoPick;
        }

        if (allowFile)
        {
            items.add(getString(R.string.wp_attach_addmenuchooserdocument));
            _itemMap[itemCount++] = AttachmentOption.FilePick;
        }

        // If every flag is false the list is empty and the dialog shows only its title.
        CharSequence[] itemArray = items.toArray(new CharSequence[items.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.wp_attach_addmenutitle);
        builder.setItems(itemArray, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int which)
            {
                // which is the tapped position, looked up in _itemMap to get the option placed
                // there.
                switch (_itemMap[which])
                {
                    case ImageTake:
                        // Taking a photo asks for camera and write-storage permission; the cast
                        // requires the host to be a MyChartActivity, otherwise a
                        // ClassCastException is thrown.
                        PermissionUtil.checkAndRequestForPermissions((MyChartActivity) getActivity(),
                                new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN,
                                R.string.wp_permissions_photo_error_title,
                                R.string.wp_permissions_photo_take_error_message,
                                _callback.getPhotoTakeListener());
                        break;

                    case ImagePick:
                        // Picking a photo asks only for write-storage permission, with its own
                        // error title and message.
                        PermissionUtil.checkAndRequestForPermissions((MyChartActivity) getActivity(),
                                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN,
                                R.string.wp_permissions_photo_select_error_title,
                                R.string.wp_permissions_photo_select_error_message,
                                _callback.getPhotoSelectListener());
                        break;

                    case VideoTake:
                        // Video capture asks for the same two permissions as photo capture but
                        // uses the video error strings and listener.
                        PermissionUtil.checkAndRequestForPermissions((MyChartActivity) getActivity(),
                                new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN,
                                R.string.wp_permissions_video_error_title,
                                R.string.wp_permissions_video_error_message,
                                _callback.getVideoTakeListener()
                        );
                        break;

                    case VideoPick:
                        PermissionUtil.checkAndRequestForPermissions((MyChartActivity) getActivity(),
                                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN,
                                R.string.wp_permissions_video_select_error_title,
                                R.string.wp_permissions_video_select_error_message,
                                _callback.getVideoSelectListener()
                        );
                        break;

                    case FilePick:
                        PermissionUtil.checkAndRequestForPermissions((MyChartActivity) getActivity(),
                                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN,
                                R.string.wp_permissions_file_select_error_title,
                                R.string.wp_permissions_file_select_error_message,
                                _callback.getDocumentSelectListener()
                        );
                        break;

                    // None only fills unused slots and has no item, so it does nothing.
                    case None:
                    default:
                        break;
                }
            }
        });

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        // Tells the host through doCancel that the menu was cancelled.
        _callback.doCancel();
    }
}
