/*
 * Wraps a bitmap as a Gson-serializable photo, with its bytes re-encoded as JPEG plus a fixed
 * "JPG" file type. The live bitmap is kept for display but is not serialized.
 */
package epic.mychart.android.library.personalize;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.GenericUtil;

import java.io.ByteArrayOutputStream;

// class to help us with GSON serialization
class PersonalPhoto {
    @SerializedName("Data")
    private int[] _data;
    @SerializedName("FileType")
    private String _fileType;
    /**
     * Marked transient so Gson skips it and only Data and FileType are written.
     */
    private transient Bitmap _bitmap;

    public Bitmap getBitmap() {
        return _bitmap;
    }

    PersonalPhoto(Bitmap bm) {
        _bitmap = bm;
        _fileType = "JPG";
        // A null bitmap leaves `_data` null while FileType is still "JPG".
        if(bm != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, DeviceUtil.JPEG_COMPRESSION_QUALITY, bos);
            byte[] byteData = bos.toByteArray();
            GenericUtil.closeCloseable(bos);

            // byte data is int[] for GSON serialization
            _data = new int[byteData.length];
            for (int i = 0; i < byteData.length; ++i) {
                // Masking turns each signed byte into an unsigned value, so (byte) -56 becomes 200
                // and every entry falls in 0–255.
                _data[i] = byteData[i] & 0xFF;
            }
        }
    }
}
