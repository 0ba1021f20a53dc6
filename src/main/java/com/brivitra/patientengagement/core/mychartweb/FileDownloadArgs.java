/*
 * Holds what the web view's download callback reported for one file: the address, user agent,
 * content disposition and MIME type. It is parceled into a dialog's arguments and later turned
 * into a DownloadManager request. getFileName derives the name with URLUtil.guessFileName.
 * getDownloadRequest uses that one name both as the notification title and as the file name in the
 * shared Downloads folder.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.CookieManager;
import android.webkit.URLUtil;

import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * A file that a web page asked to download, as the web view's download listener reported it.
 */
public class FileDownloadArgs implements Parcelable {

    private final Uri _uri;
    private final String _userAgent;
    private final String _contentDisposition;
    private final String _mimeType;

    public FileDownloadArgs(Uri uri, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        _uri = uri;
        _userAgent = userAgent;
        _contentDisposition = contentDisposition;
        _mimeType = mimeType;
    }

    /**
     * Reads the four fields in exactly the order writeToParcel writes them, so any change to one
     * must be made to the other.
     */
    protected FileDownloadArgs(Parcel in) {
        _uri = in.readParcelable(Uri.class.getClassLoader());
        _userAgent = in.readString();
        _contentDisposition = in.readString();
        _mimeType = in.readString();
    }

    public Uri getUri() {
        return _uri;
    }

    /**
     * @return the file's name, from the content disposition or the address.
     */
    public String getFileName() {
        // The name is guessed again on each call rather than cached. _uri must be non-null here,
        // since toString is called on it.
        return URLUtil.guessFileName(_uri.toString(), _contentDisposition, _mimeType);
    }

    /**
     * Builds a download into the public Downloads folder that sends the web view's cookies, so a
     * file behind the web session downloads too. The organization's name describes it.
     */
    public DownloadManager.Request getDownloadRequest(Context context, OrganizationContext organizationContext) {
        String fileName = getFileName();
        DownloadManager.Request request = new DownloadManager.Request(_uri);
        // Uses the cookies that CookieManager holds for this exact address, so the download
        // request carries the same web session the web view used. A null or blank cookie string
        // means no Cookie header is added.
        String cookies = CookieManager.getInstance().getCookie(_uri.toString());
        if (!StringUtils.isNullOrWhiteSpace(cookies)) {
            request.addRequestHeader("Cookie", cookies);
        }
        // The user agent and MIME type are each set only when non-blank; otherwise DownloadManager
        // keeps its own defaults.
        if (!StringUtils.isNullOrWhiteSpace(_userAgent)) {
            request.addRequestHeader("User-Agent", _userAgent);
        }
        if (!StringUtils.isNullOrWhiteSpace(_mimeType)) {
            request.setMimeType(_mimeType);
        }
        request.setTitle(fileName);
        // The description is set only when both the organization context and its organization
        // exist; otherwise the download has no description.
        if (organizationContext != null && organizationContext.getOrganization() != null) {
            request.setDescription(organizationContext.getOrganization().getMyChartBrandName());
        }
        // The notification stays visible while downloading and after the download completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The destination is relative to the shared Downloads directory and reuses the guessed
        // file name from the first line of this method.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        return request;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Uri is written as a Parcelable with the caller's flags; the Parcel constructor reads
        // it back with Uri's class loader.
        dest.writeParcelable(_uri, flags);
        dest.writeString(_userAgent);
        dest.writeString(_contentDisposition);
        dest.writeString(_mimeType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileDownloadArgs> CREATOR = new Creator<FileDownloadArgs>() {
        @Override
        public FileDownloadArgs createFromParcel(Parcel in) {
            return new FileDownloadArgs(in);
        }

        @Override
        public FileDownloadArgs[] newArray(int size) {
            return new FileDownloadArgs[size];
        }
    };
}
