package epic.mychart.android.library.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customviews.PdfViewerActivity;
import epic.mychart.android.library.customviews.PhotoViewerActivity;
import epic.mychart.android.library.customviews.VideoPlayerActivity;
import epic.mychart.android.library.utilities.DeviceUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Helpers shared by the message screens: opening an attachment and working out which message viewers
 * to show and send.
 */
public final class MessagesUtil {

    /**
     * Told whether an attachment was opened (a viewer started, or the save-file picker for a type
     * that can't be viewed).
     */
    public interface IMyChartFileOpenedListener {
        void onOpen(boolean successful);
    }

    private MessagesUtil() {
    }

    /**
     * Opens an attachment in the viewer for its type: photos and videos from their stored file, PDFs
     * from their bytes. Other types are offered for saving to a file the user picks (request code
     * {@link DeviceUtil#DOWNLOAD_FILE_REQUEST_CODE}, answered by the activity). The listener may be
     * null.
     */
    public static void openAttachment(Attachment attachment, Context context, final IMyChartFileOpenedListener listener) {
        if (attachment == null || context == null) {
            notifyOpened(listener, false);
            return;
        }

        String dcsId = attachment.getDcsId();
        boolean isPatientDocument = !StringUtils.isNullOrWhiteSpace(dcsId);
        Intent intent = null;

        switch (attachment.getType()) {
            case IMAGE:
            case VIDEO:
                if (StringUtils.isNullOrWhiteSpace(attachment.getPath())) {
                    attachment.storeData(context);
                }
                String path = attachment.getPath();
                if (!StringUtils.isNullOrWhiteSpace(path)) {
                    intent = attachment.getType() == Attachment.AttachmentType.IMAGE
                            ? PhotoViewerActivity.makePhotoViewerIntent(context, path, true, isPatientDocument, dcsId, attachment.getFileName())
                            : VideoPlayerActivity.makeVideoPlayerIntent(context, path, true, isPatientDocument, dcsId);
                }
                break;
            case PDF:
                byte[] pdf = attachment.getData();
                if (pdf != null && pdf.length > 0) {
                    intent = PdfViewerActivity.makeIntent(context, pdf, getDisplayName(attachment), true, isPatientDocument, dcsId);
                }
                break;
            default:
                saveAttachment(attachment, context, listener);
                return;
        }

        if (intent == null) {
            ToastUtil.makeErrorText(context, R.string.wp_file_download_error, Toast.LENGTH_SHORT).show();
            notifyOpened(listener, false);
            return;
        }

        context.startActivity(intent);
        notifyOpened(listener, true);
    }

    private static void saveAttachment(Attachment attachment, final Context context, final IMyChartFileOpenedListener listener) {
        byte[] data = attachment.getData();
        if (data == null || !(context instanceof Activity)) {
            ToastUtil.makeErrorText(context, R.string.wp_file_download_error, Toast.LENGTH_SHORT).show();
            notifyOpened(listener, false);
            return;
        }

        DeviceUtil.IOnDownloadFileListener callback = new DeviceUtil.IOnDownloadFileListener() {
            @Override
            public void onNoClicked() {
                notifyOpened(listener, false);
            }

            @Override
            public void onSuccess() {
                notifyOpened(listener, true);
            }

            @Override
            public void onFailure() {
                ToastUtil.makeErrorText(context, R.string.wp_file_download_error, Toast.LENGTH_SHORT).show();
                notifyOpened(listener, false);
            }
        };

        if (context instanceof MyChartActivity) {
            DeviceUtil.tryDownloadFileWithPermissionCheck((MyChartActivity) context, attachment.getLabel(), attachment.getExtension(), data, callback);
        } else {
            DeviceUtil.downloadFile((Activity) context, attachment.getLabel(), attachment.getExtension(), data, callback);
        }
    }

    private static String getDisplayName(Attachment attachment) {
        String label = attachment.getLabel();
        String extension = attachment.getExtension();
        if (StringUtils.isNullOrWhiteSpace(label)) {
            label = "";
        }
        return StringUtils.isNullOrWhiteSpace(extension) ? label : label + "." + extension.toLowerCase();
    }

    private static void notifyOpened(IMyChartFileOpenedListener listener, boolean successful) {
        if (listener != null) {
            listener.onOpen(successful);
        }
    }

    /**
     * The viewers to list on a received or sent message: none when the message's setting hides them
     * or when nobody but the user can see it; otherwise all of them, the user first, then the
     * patient, then the rest in server order.
     */
    public static ArrayList<MessageViewer> getDisplayableMessageViewersForDetails(Context context, List<MessageViewer> viewers,
                                                                                  GetMessageViewersResponse.MessageViewerSetting setting,
                                                                                  String userWPR, String patientWPR) {
        return getDisplayableViewers(viewers, setting, userWPR, patientWPR);
    }

    /**
     * The viewers the user may choose from when composing or replying, in the same order as on a
     * message, so that the first (the user) is the one that can't be deselected. Empty when the
     * setting hides viewers or nobody but the user could see the message.
     */
    public static Collection<MessageViewer> getDisplayableMessageViewersForComposeReply(Context context, ArrayList<MessageViewer> viewers,
                                                                                       GetMessageViewersResponse.MessageViewerSetting setting,
                                                                                       GetMessageViewersResponse.ConfidentialitySetting confidentiality,
                                                                                       String userWPR, String patientWPR) {
        return getDisplayableViewers(viewers, setting, userWPR, patientWPR);
    }

    private static ArrayList<MessageViewer> getDisplayableViewers(List<MessageViewer> viewers,
                                                                  GetMessageViewersResponse.MessageViewerSetting setting,
                                                                  String userWPR, String patientWPR) {
        if (viewers == null || viewers.size() <= 1 || setting == GetMessageViewersResponse.MessageViewerSetting.NO_VIEWERS) {
            return new ArrayList<>();
        }
        return GetMessageViewersResponse.sortedViewersArray(new ArrayList<>(viewers), userWPR, patientWPR);
    }

    /**
     * The comma-separated viewer IDs sent with a new message: the user and the patient, then each
     * selected viewer that is one of the message's viewers. Empty when the viewers are unknown, which
     * leaves the choice to the server.
     */
    public static String getMessageViewerIdsString(List<MessageViewer> selectedViewers, List<MessageViewer> viewers,
                                                   String userWPR, String patientWPR) {
        if (viewers == null || viewers.isEmpty()) {
            return "";
        }

        Set<String> ids = new LinkedHashSet<>();
        if (!StringUtils.isNullOrWhiteSpace(userWPR)) {
            ids.add(userWPR);
        }
        if (!StringUtils.isNullOrWhiteSpace(patientWPR)) {
            ids.add(patientWPR);
        }
        if (selectedViewers != null) {
            for (MessageViewer viewer : selectedViewers) {
                if (viewers.contains(viewer) && !StringUtils.isNullOrWhiteSpace(viewer.getId())) {
                    ids.add(viewer.getId());
                }
            }
        }

        StringBuilder builder = new StringBuilder();
        for (String id : ids) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(id);
        }
        return builder.toString();
    }
}
