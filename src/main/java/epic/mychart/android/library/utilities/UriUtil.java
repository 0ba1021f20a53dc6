package epic.mychart.android.library.utilities;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

/**
 * The purpose of this class is to provide methods to manipulate URIs (ie content providers, local files, etc.)
 */
public final class UriUtil
{
    //===========================================
    // Private constructor to avoid initialization
    //===========================================
    private UriUtil(){}
    //=======

    /**
     * Method that will determine the file type given the Uri.  If the type cannot be determined, it will use the
     * last path segment for the file extension.
     * @param context Context
     * @param uri Uri to get the mime type from
     * @return Lower case file extension, or empty string
     */
    public static String getFileExtension(Context context, Uri uri)
    {
        // Starts empty so each fallback below runs only while no extension has been found.
        String strFileExt = "";
        Cursor cursor = DeviceUtil.getMediaCursor(uri, context);    //get the cursor to query
        int index;

        //If we were able to get the cursor, let's check for mime_type
        if(cursor != null)
        {
            //If we can find mime type, use it
            if((index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE)) >= 0)
            {
                String strMimeType = cursor.getString(index);
                // An unmapped MIME type yields no extension, so the display name is tried next.
                strFileExt = MimeTypeMap.getSingleton().getExtensionFromMimeType(strMimeType);
            }

            //If the strFileExt is still empty, let's check the display name
            if(StringUtil.isNullOrEmpty(strFileExt) && (index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME)) >= 0)
            {
                String strDisplayName = cursor.getString(index);
                if(StringUtil.isNullOrEmpty(strDisplayName) == false)
                {
                    int intLastPeriodIndex = strDisplayName.lastIndexOf(".");
                    // The period must be neither the first nor the last character: "scan.PDF"
                    // gives "PDF", while ".hidden" and "scan." give nothing.
                    if(intLastPeriodIndex > 0 && intLastPeriodIndex < strDisplayName.length() - 1)
                    {
                        strFileExt = strDisplayName.substring(intLastPeriodIndex + 1);
                    }
                }
            }

            // The cursor is closed only after both columns have been read.
            cursor.close();
        }

        //If we don't know the type, try using the last segment in the path
        if(StringUtil.isNullOrEmpty(strFileExt))
            strFileExt = MimeTypeMap.getFileExtensionFromUrl(uri.toString());

        // The extension is lower-cased and trimmed, so "PNG" becomes "png".
        strFileExt = StringUtil.usLowerCase(strFileExt).trim();

        return strFileExt;
    }

    /**
     * Method that will parse the Id from the Uri. It uses the ContentUris.parseId(), and as a back up, uses the
     * last segment of the Uri and attempts to parse the Id. If the Id cannot be parsed from either of these sources,
     * this method will return a value of -1.
     * @param uri Uri to get the Id from
     * @return The Id value, or -1
     */
    public static long parseId(Uri uri)
    {
        long lId;
        try
        {
            // Succeeds only when the last path segment is a plain number, e.g. ".../images/42"
            // gives 42.
            lId = ContentUris.parseId(uri);
        }
        catch(NumberFormatException e)
        {
            /* In MyChart, we have some images that are URI's, but don't follow the /Id format. We instead
            * should try to use the last segment and attempt to parse the id from its value, and as a
            * fail-safe, pass in a -1 as the Id
            */
            lId = -1;
            String strLastSegment = uri.getLastPathSegment();
            if(StringUtil.isNullOrEmpty(strLastSegment) == false)
            {
                // The extension is dropped before parsing: "1234.jpg" gives 1234, while
                // "photo.jpg", "1.2.jpg" and ".jpg" all leave -1.
                int intLastSegmentExtIndex = strLastSegment.lastIndexOf(".");
                if(intLastSegmentExtIndex > 0)
                {
                    try
                    {
                        lId = Long.parseLong(strLastSegment.substring(0, intLastSegmentExtIndex));
                    }
                    catch(NumberFormatException e2)
                    {
                        //If we were unable to get a logical Id, use a -1 to allow us to at least load the image
                        lId = -1;
                    }
                }
            }
        }

        return lId;
    }

    /**
     * Method to convert this query param (no encoding will be applied) to the Url
     * @param strUrl The url to append the parameter to
     * @param strParam The query parameter name
     * @param strVal The query parameter value
     * @return The url with the query parameter appended
     */
    public static String addQueryParamToUrl(String strUrl, String strParam, String strVal)
    {
        //If there are already query parameters for this url, we will need to append it, otherwise just add it
        String strAppendedUrl = strUrl;
        // Any "?" in the string counts. "a?x=1" plus y=2 becomes "a?x=1&y=2", and "a" becomes
        // "a?y=2". strUrl must not be null.
        if(strUrl.contains("?"))
        {
            strAppendedUrl += ("&" + strParam + "=" + strVal);
        }
        else
        {
            strAppendedUrl += ("?" + strParam + "=" + strVal);
        }

        return strAppendedUrl;
    }
}
