/*
 * Holds the outcome of an add-device request: an authentication token and a Status mapped from a
 * numeric code. An instance is filled either by parse, which reads child elements of an XML
 * response until the terminating tag, or by the Parcel constructor, which reads the token string
 * and then the status int in the same order writeToParcel writes them. CREATOR lets Android
 * rebuild instances from a Parcel, and the getters and setters expose both fields.
 */
package epic.mychart.android.library.accountsettings;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as a container for all of the information contained within the AddDevice response.
 *
 */

public class AddDeviceResponse implements IParcelable {
    private String _authenticationToken;

  //region 'Status' Enum
  public enum Status {
      /**
       * Each constant carries the numeric code used in the response and in the parcel; the numbers
       * are not contiguous, so lookups go through toStatus rather than ordinal().
       */
      UNKNOWN(0),
      AUTHENTICATION_SUCCEEDED(1),
      AUTHENTICATION_FAILED(2),             // Tried to add a device with wrong username and password.
      PASSWORD_EXPIRED(3),
      ACCOUNT_DEACTIVATED(4),
      ACCOUNT_DOES_NOT_EXIST(5),
      ACCOUNT_EXPIRED(6),
      UNAUTHORIZED_WEBSITE(7),
      NON_HOME_ACCESS(8),
      RE_HOME_OR_MERGE_IN_PROGRESS(9),
      POINTER_MISMATCH(14),
      proxy_ONLY(15),
      MAX_ATTEMPTS_EXCEEDED(16),
      APP_VERSION_TOO_LOW(60),
      ADD_DEVICE_SUCCEEDED(300),
      ADD_DEVICE_FAILED(301),
      INVALID_INPUT(302),                   // Invalid, for example: Empty password.
      USER_MISMATCH(303),
      ;

    private final int mStatus;

    Status(final int status) {
      mStatus = status;
    }

    public int getStatus() {
      return mStatus;
    }

    /**
     * Linear search over all constants; a code with no match, for example 10 or 61, yields UNKNOWN
     * rather than failing.
     */
    public static Status toStatus(int status) {
      for (Status e : values()) {    // "values()" creates a new "Status[] " with each call
        if (e.getStatus() == status)
          return e;
      }
      return UNKNOWN;
    }
  } //endregion

  private Status _status;


    public AddDeviceResponse() {
    }

    /**
     * Field order must match writeToParcel exactly, or the token and status would be read from the
     * wrong positions.
     */
    public AddDeviceResponse(Parcel in) {
        _authenticationToken = in.readString();
        _status = AddDeviceResponse.Status.toStatus(in.readInt());
    }


    @Override
    public void parse(XmlPullParser xpp, String terminatingTag)
        throws XmlPullParserException, IOException
        {
            int eventType = -1;

            eventType = xpp.next();
            while (epic.mychart.android.library.utilities.XmlUtil.checkParseLoop(xpp,eventType,terminatingTag))
            {
                // Lowercasing with Locale.US makes the match case-insensitive, so
                // "AuthenticationToken" and "authenticationtoken" both hit the first branch.
                String elementName = XmlUtil.getElementNameWithoutNamespace(xpp).toLowerCase(Locale.US);
                if (elementName.equals("authenticationtoken")) {
                    String token = xpp.nextText();
                    // A missing or empty token is stored as "" so later callers see an empty
                    // string instead of null.
                    if (StringUtil.isNullOrEmpty(token)) {
                        token = "";
                    }
                    setAuthenticationToken(token);
                } else if (elementName.equals("status")) {
                    // Integer.parseInt throws NumberFormatException for empty or non-numeric text,
                    // which ends the parse.
                    setStatus(Status.toStatus(Integer.parseInt(xpp.nextText())));
                }

                eventType = xpp.next();
            }
        }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_authenticationToken);
        // _status must be set before writing, since its code is read from the enum.
        dest.writeInt(_status.getStatus());
    }

    public static final Parcelable.Creator<AddDeviceResponse> CREATOR = new Parcelable.Creator<AddDeviceResponse>() {

        @Override
        public AddDeviceResponse createFromParcel(Parcel source) {
            return new AddDeviceResponse(source);
        }

        @Override
        public AddDeviceResponse[] newArray(int size) {
            return new AddDeviceResponse[size];
        }
    };

    //region Getters and Setters

    public String getAuthenticationToken() { return _authenticationToken; }
    public void setAuthenticationToken(String authenticationToken) {_authenticationToken = authenticationToken; }

    public AddDeviceResponse.Status getStatus() { return _status; }
    public void setStatus(AddDeviceResponse.Status status) { _status = status; }

    //endregion
}
