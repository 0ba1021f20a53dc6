/*
 * Carries one page address and the hosts the web view fragment may show alongside it, in a form
 * that fits into fragment arguments through a Parcel. The host list is copied when the object is
 * built, so later changes to the caller's collection do not reach it, and a null collection
 * becomes an empty list. writeToParcel writes the address and then the hosts, and the Parcel
 * constructor reads them back in that same order.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A web page that a {@link MyChartWebViewFragment} opens by its address, with the hosts it may
 * navigate to.
 */
public class DirectUrlArgs implements Parcelable {

    private final String _url;
    private final ArrayList<String> _allowedHosts;

    public DirectUrlArgs(String url, Collection<String> allowedHosts) {
        _url = url;
        _allowedHosts = allowedHosts == null ? new ArrayList<String>() : new ArrayList<>(allowedHosts);
    }

    /**
     * @param additionalAllowedHost another host the page may navigate to, such as the one it was
     *                              opened from
     */
    public DirectUrlArgs(String url, Collection<String> allowedHosts, String additionalAllowedHost) {
        this(url, allowedHosts);
        // Adds the extra host only when it is not already listed. The check uses String.equals, so
        // it is case-sensitive: passing "Example.org" when "example.org" is listed keeps both.
        if (additionalAllowedHost != null && !_allowedHosts.contains(additionalAllowedHost)) {
            _allowedHosts.add(additionalAllowedHost);
        }
    }

    protected DirectUrlArgs(Parcel in) {
        _url = in.readString();
        // Must read in the order writeToParcel writes: the address first, then the host list.
        _allowedHosts = in.createStringArrayList();
    }

    public String getUrl() {
        return _url;
    }

    public List<String> getAllowedHosts() {
        return _allowedHosts;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_url);
        dest.writeStringList(_allowedHosts);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DirectUrlArgs> CREATOR = new Creator<DirectUrlArgs>() {
        @Override
        public DirectUrlArgs createFromParcel(Parcel in) {
            return new DirectUrlArgs(in);
        }

        @Override
        public DirectUrlArgs[] newArray(int size) {
            return new DirectUrlArgs[size];
        }
    };
}
