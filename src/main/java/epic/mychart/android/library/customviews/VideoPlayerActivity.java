/*
 * Plays a local video file with media controls and can let the user save a copy. Callers build the
 * launch intent with makeVideoPlayerIntent, and onCreate reads those extras into fields. It then
 * loads the file's bytes into the inherited data field, starts playback and titles the screen with
 * the file name. When download is allowed, the options menu shows a save item that runs
 * downloadFile, and a successful save calls onDownloaded to audit patient documents.
 */
package epic.mychart.android.library.customviews;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.brivitra.patientengagement.core.utilities.ToastUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.GenericUtil;

import java.io.File;
import java.io.IOException;

public class VideoPlayerActivity extends MediaDownloadActivity {
    private static final String KEY_VIDEO_PATH = "keyvideopath";
    private static final String KEY_ALLOW_DOWNLOAD = "keyallowdownload";
    private static final String KEY_IS_PATIENT_DOCUMENT = "keyispatientdocument";
    private static final String KEY_DCS_ID = "keydcsid";

    private String _path;
    private boolean _allowDownload;
    private boolean _isPatientDocument;
    private String _dcsId;

    /**
     * Builds an intent with only the path, so onCreate reads the download and patient-document
     * flags as false and the id as null.
     */
    public static Intent makeVideoPlayerIntent(Context context, String videoPath) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(KEY_VIDEO_PATH, videoPath);
        return intent;
    }

    public static Intent makeVideoPlayerIntent(Context context, String videoPath,
                                               boolean allowDownload, boolean isPatientDocument, String dcsId) {
        Intent intent = makeVideoPlayerIntent(context, videoPath);
        intent.putExtra(KEY_ALLOW_DOWNLOAD, allowDownload);
        intent.putExtra(KEY_IS_PATIENT_DOCUMENT, isPatientDocument);
        intent.putExtra(KEY_DCS_ID, dcsId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VideoView videoView = (VideoView)findViewById(R.id.wp_video_view);
        _path= getIntent().getStringExtra(KEY_VIDEO_PATH);
        _allowDownload = getIntent().getBooleanExtra(KEY_ALLOW_DOWNLOAD, false);
        _isPatientDocument = getIntent().getBooleanExtra(KEY_IS_PATIENT_DOCUMENT, false);
        _dcsId = getIntent().getStringExtra(KEY_DCS_ID);

        // A read failure is ignored and leaves data unchanged; playback below uses the path
        // directly.
        File file = new File(_path);
        try {
            data = DeviceUtil.fileToByteArray(file);
        } catch (IOException e) { }

        MediaController mediaController = new MediaController(this);

        // set the video path
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(file.getAbsolutePath());
        videoView.requestFocus();

        // start video
        videoView.start();

        // Expects the path to contain '/' and '.': for /a/b/clip.mp4 the first substring is
        // /clip.mp4 and the title becomes clip.
        String fileName = _path.substring(_path.lastIndexOf("/"));
        final String title = fileName.substring(1, fileName.lastIndexOf('.'));
        setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The findItem check keeps a repeated call from adding a second save item.
        if (_allowDownload && menu.findItem(R.id.wp_menu_save) == null) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.wp_save_option, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.wp_menu_save) {
           downloadFile();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int layoutID() {
        return R.layout.wp_video_player;
    }


    @Override
    protected void downloadFile(){
        // For /a/b/clip.mp4, startPosition 4 becomes 5 and secondEnd is 9, giving the title clip
        // and the extension mp4; a path with no slash starts at 0.
        int startPosition = _path.lastIndexOf("/");
        int secondEnd = _path.lastIndexOf('.');
        if(startPosition < 0)
            startPosition = 0;
        else
            startPosition+=1;
        final String title =_path.substring(startPosition,secondEnd);
        DeviceUtil.tryDownloadFileWithPermissionCheck(this, title, _path.substring(secondEnd + 1),  new File(_path), new DeviceUtil.IOnDownloadFileListener() {
            @Override
            public void onSuccess() {
                onDownloaded();
            }

            @Override
            public void onFailure() {
                ToastUtil.makeErrorText(VideoPlayerActivity.this, R.string.wp_file_download_error,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNoClicked() {

            }
        });
    }
    /**
     * Audits the download with the stored id only when the intent marked the file as a patient
     * document.
     */
    protected void onDownloaded() {
        if (_isPatientDocument) {
            GenericUtil.auditDocumentDownload(_dcsId);
        }
    }
}
