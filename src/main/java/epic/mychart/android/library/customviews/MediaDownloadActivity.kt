package epic.mychart.android.library.customviews

import android.app.Activity
import android.app.DownloadManager
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.widget.Toast
import java.io.FileNotFoundException

import com.brivitra.patientengagement.core.utilities.ToastUtil

import epic.mychart.android.library.R
import epic.mychart.android.library.customactivities.TitledMyChartActivity
import epic.mychart.android.library.utilities.DeviceUtil
import epic.mychart.android.library.utilities.NotificationUtil

/***
 * A subclass of TitledMyChartActivity that provides support functionality for downloading files to a
 * location chosen by the user.
 */
abstract class MediaDownloadActivity : TitledMyChartActivity() {
    /***
     * The bytes that should be downloaded to a file.
     */
    @JvmField
    protected var data: ByteArray? = null

    /**
     * Other request codes, or a cancelled picker, leave data unchanged.
     */
    override fun onPostLoginActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onPostLoginActivityResult(requestCode, resultCode, intent)
        // 733 is the request code used when asking the user for a file to write.
        if (requestCode == DeviceUtil.DOWNLOAD_FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The user has given us access to a file to write.
            val uri: Uri? = intent?.getData()
            // Without both a target uri and bytes, the result is ignored silently, with no file,
            // toast or notification.
            if (uri != null && data != null) {
                // Mode "w" opens the chosen document for writing; a null descriptor is passed on
                // as is.
                // If it cannot be opened, the failed download is reported and nothing is written.
                val parcelFileDescriptor: ParcelFileDescriptor? = try {
                    contentResolver.openFileDescriptor(uri, "w")
                } catch (e: FileNotFoundException) {
                    ToastUtil.makeErrorText(this, R.string.wp_file_download_error, Toast.LENGTH_SHORT).show()
                    return
                } catch (e: SecurityException) {
                    ToastUtil.makeErrorText(this, R.string.wp_file_download_error, Toast.LENGTH_SHORT).show()
                    return
                }
                // data is a mutable property, so it is not smart-cast after the null check; the
                // assertion relies on nothing clearing it before this call.
                DeviceUtil.writeDataToFile(parcelFileDescriptor, data!!)
                ToastUtil.makeText(this, R.string.wp_file_download_success_message, Toast.LENGTH_SHORT).show()

                val viewDownloadsIntent = Intent(DownloadManager.ACTION_VIEW_DOWNLOADS)
                NotificationUtil.postGeneralNotificationWithIntent(
                    this, getString(R.string.app_name), getString(R.string.wp_file_download_success_message),
                    NotificationUtil.NOTIFICATION_ID_DOWNLOAD_SUCCESS, viewDownloadsIntent, PendingIntent.FLAG_UPDATE_CURRENT
                )
            }
        }
    }

    /***
     * Downloads the file.
     */
    protected abstract fun downloadFile()

    protected override fun setupBasicLayout() {
        // no-op
    }

    protected override fun doLoad() {
        // no-op
    }

    protected override fun isDataDisplayed(): Boolean {
        return false
    }

    protected override fun packInstanceState(savedInstanceState: Bundle?) {
        // no-op
    }

    protected override fun unpackInstanceState(savedInstanceState: Bundle?) {
        // no-op
    }

    protected override fun isDataReady(): Boolean {
        return false
    }

    protected override fun displayData() {
        // no-op
    }

    /**
     * data is not carried across configuration changes.
     */
    protected override fun packNonConfigurationInstance(): Any? {
        return null
    }

    protected override fun unpackNonConfigurationInstance(data: Any?): Boolean {
        return false
    }
}
