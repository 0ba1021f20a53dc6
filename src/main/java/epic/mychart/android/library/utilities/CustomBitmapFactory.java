package epic.mychart.android.library.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public final class CustomBitmapFactory
{
    /**
     * Used as the maximum bitmap dimension when no EGL config is found or the query reports 0.
     */
    private static final int DEVICE_MIN_BITMAP_SIZE = 1024;

    private CustomBitmapFactory()
    {

    }

    /**
     * When preambleData carries a sample size, the bounds pass is skipped and the stream is
     * decoded directly. Otherwise the stream is read twice and must be resettable. If reset fails,
     * the result holds only the sample size and a null bitmap, which the caller can pass back with
     * a fresh stream. Returns null when the bounds cannot be read.
     */
    public static DecodedBitmap decodeBitmapStream(InputStream is, int desiredWidth, int desiredHeight, DecodedBitmap preambleData) throws IOException
    {
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

        //Do basic check to see if we already have retrieved the decode options, so do not retrieve the substream again.
        if (preambleData != null && preambleData.hasSampleSize())
        {
            decodeOptions.inSampleSize = preambleData.getSampleSize();
        }
        else
        {
            int sampleSize = 1;

            //Mark the stream to see if we are able to reset
            if (is.markSupported())
            {
                // The read limit is the bytes available() reports now. If the bounds pass reads
                // beyond it, reset may fail.
                is.mark(is.available());
            }

            //Only fetch bitmap size to get the correct decode options
            decodeOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, decodeOptions);

            //Invalid bitmap
            if (decodeOptions.outHeight == -1 || decodeOptions.outWidth == -1)
            {
                // BitmapFactory reports -1 dimensions when the data could not be decoded.
                return null;
            }

            //Calculate max desired decode size
            if (desiredWidth > 0 || desiredHeight > 0)
            {
                if (desiredWidth > 0) {
                    sampleSize = getMaxSampleSize(decodeOptions.outWidth, desiredWidth);
                } else {
                    // With no desired width, starting at MAX_VALUE lets the height result alone
                    // decide through the min below.
                    sampleSize = Integer.MAX_VALUE;
                }

                if (desiredHeight > 0) {
                    // The smaller sample size keeps both dimensions at or above their desired
                    // sizes. With neither dimension given, sampleSize stays 1.
                    sampleSize = Math.min(getMaxSampleSize(decodeOptions.outHeight, desiredHeight), sampleSize);
                }
            }

            //Calculate min allowed decode size
            int maxBitmapSize = getMaxBitmapSize();
            // The texture limit can only raise the sample size, never lower it. A desired-size
            // result of 2 on a 5000-pixel-wide image with a 2048 limit becomes 4.
            int minSampleSize = Math.max(getMinSampleSize(decodeOptions.outWidth, maxBitmapSize), sampleSize);
            minSampleSize = Math.max(getMinSampleSize(decodeOptions.outHeight, maxBitmapSize), minSampleSize);
            sampleSize = minSampleSize;

            preambleData = new DecodedBitmap(sampleSize, null);

            try
            {
                is.reset();
            }
            catch (IOException ex)
            {
                //This stream cannot be reset. Return only the sample size
                return preambleData;
            }

            // Must be cleared, or the second decode would again return no pixels.
            decodeOptions.inJustDecodeBounds = false;
        }

        //Decode the image with the sample size specified in preambleData
        decodeOptions.inSampleSize = preambleData.getSampleSize();

        return new DecodedBitmap(preambleData.getSampleSize(),
                BitmapFactory.decodeStream(is, null, decodeOptions));
    }

    /**
     * Largest power of two that keeps outOfGLMaxSize / sampleSize at or above desiredMaxSize. For
     * example, 4000 and 500: the half is 2000, giving 2, 4, then 8, and stopping at 250; 4000 / 8
     * = 500.
     */
    private static int getMaxSampleSize(int outOfGLMaxSize, int desiredMaxSize)
    {
        int sampleSize = 1;
        if (desiredMaxSize > 0 && outOfGLMaxSize > desiredMaxSize)
        {
            //Keep doubling the sample size while half of the out size divided by the sample size still reaches the desired size
            int maxOutSize = outOfGLMaxSize / 2;

            while (maxOutSize / sampleSize >= desiredMaxSize)
            {
                //Continue doubling, this is fast
                sampleSize *= 2;
            }
        }

        return sampleSize;
    }

    /**
     * Smallest power of two that brings outOfGLMaxSize / sampleSize to or under minAllowedSize.
     * For example, 5000 and 2048: 5000 gives 2, 2500 gives 4, and 1250 fits, so the result is 4.
     */
    private static int getMinSampleSize(int outOfGLMaxSize, int minAllowedSize)
    {
        int sampleSize = 1;
        if (minAllowedSize > 0 && outOfGLMaxSize > minAllowedSize)
        {
            //Keep doubling the sample size until the sampled size fits within the allowed size
            int maxOutSize = outOfGLMaxSize;

            while (maxOutSize / sampleSize > minAllowedSize)
            {
                //Continue doubling, this is fast
                sampleSize *= 2;
            }
        }

        return sampleSize;
    }

    /**
     * glGetIntegerv needs a current GL context, so a temporary 64 by 64 pbuffer surface and
     * context are created, queried and torn down. This runs on every decode that computes a sample
     * size.
     */
    private static int getMaxBitmapSize() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] version = new int[2];
        egl.eglInitialize(display, version);

        int[] configAttributes =
                {
                        EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                        EGL10.EGL_LEVEL, 0,
                        EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                        EGL10.EGL_NONE
                };

        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfig = new int[1];
        egl.eglChooseConfig(display, configAttributes, configs, configs.length, numConfig);

        if (numConfig[0] == 0) {
            // TROUBLE! No config found.
            egl.eglTerminate(display);
            return DEVICE_MIN_BITMAP_SIZE;
        }

        EGLConfig config = configs[0];

        int[] surfaceAttributes = {
                EGL10.EGL_WIDTH, 64,
                EGL10.EGL_HEIGHT, 64,
                EGL10.EGL_NONE
        };

        EGLSurface surface = egl.eglCreatePbufferSurface(display, config, surfaceAttributes);

        int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
        // Client version 1 matches the GLES10 call used for the query.
        int[] contextAttributes = {
                EGL_CONTEXT_CLIENT_VERSION, 1,
                EGL10.EGL_NONE
        };

        EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttributes);

        //Attach the surface to the context.
        egl.eglMakeCurrent(display, surface, surface, context);

        //Finally, query the device.
        int[] maxSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);

        //Release
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        // The context is unbound before the surface and context are destroyed and the display is
        // terminated.
        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);

        //Fall back to the minimum size if the device reports nothing
        if (maxSize[0] == 0) {
            return DEVICE_MIN_BITMAP_SIZE;
        }

        return maxSize[0];
    }

    public static class DecodedBitmap
    {
        private final int _sampleSize;
        private final Bitmap _bitmap;

        public DecodedBitmap(int sampleSize, Bitmap associatedBitmap)
        {
            _sampleSize = sampleSize;
            _bitmap = associatedBitmap;
        }

        public boolean hasSampleSize()
        {
            // A sample size below 1 means none was computed.
            return _sampleSize >= 1;
        }

        public int getSampleSize()
        {
            return _sampleSize;
        }

        public Bitmap getBitmap()
        {
            return _bitmap;
        }

        public boolean hasBitmap()
        {
            return _bitmap != null;
        }
    }
}
