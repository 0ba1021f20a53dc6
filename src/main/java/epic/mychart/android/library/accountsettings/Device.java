/*
 * Represents one device linked to the account: app, id, link and last-login times, model, name,
 * status, OS version and push-notification fields. Instances come from parse reading XML elements,
 * from the Parcel constructor mirroring writeToParcel, or from the three-argument constructor that
 * assembles the current device with defaults. Static helpers keep a push-notification status and a
 * "device saved" flag in Storage under keys built from the current device, app, org and user, so
 * each combination has its own values. Equality and hashing depend only on the id, compared
 * case-insensitively.
 */
package epic.mychart.android.library.accountsettings;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.Storage;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.ThisDevice;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as a container for all of the information contained within the Device response.
 */
public class Device implements IParcelable{

    private String mApp;
    private String mId;
    private Date mLastLoginInstantUtc;
    private Date mLinkedInstantUtc;
    private String mModel;
    private String mName;
    private Status mStatus;
    private String mOsVersion;
    /**
     * Defaults to OFF so a device parsed without a pnstatus element still has a non-null value for
     * writeToParcel.
     */
    private PnStatus mPnStatus = PnStatus.OFF;
    private String mPnToken;
    private String mSenderId;


  /**
   * Codes map to the parsed and parcelled integers; -1 is the value used when the status element
   * is empty.
   */
  public enum Status {
    UNKNOWN(-1),
    ACTIVE(0),
    PASSWORD_CHANGE(1),
    MULTIPLE_LINKS(2),
    DEVICE_LOGIN_FAIL(3),
    SECONDARY_VALIDATION_ONLY(4),
    ;

    private final int mStatus;

    Status(final int status) {
      mStatus = status;
    }

    public int getStatus() {
      return mStatus;
    }

    /**
     * Any code with no matching constant, for example 7, becomes UNKNOWN.
     */
    public static Status toStatus(int status) {
      for (Status e : values()) {
        if (e.getStatus() == status)
          return e;
      }
      return UNKNOWN;
    }

  }

    public enum PnStatus {
      UNKNOWN(-1),
      OFF(0),
      ON(1)
      ;

      private final int pnStatus;

      PnStatus(final int pnStatus) {
        this.pnStatus = pnStatus;
      }

      public int getPnStatus() {
        return pnStatus;
      }

      /**
       * An unmatched code such as 5 falls back to OFF, while -1 matches UNKNOWN exactly and
       * returns it.
       */
      public static PnStatus toPnStatus(int pnStatus) {
        for (PnStatus e : values()) {
          if (e.getPnStatus() == pnStatus)
            return e;
        }

        return OFF;
      }
    }

  /**
   * Retrieves the PN Status of this device from android storage.
   * @return The PN Status of this device.
   */
  public static PnStatus getPnStatusFromStorage() {
    // The fallback passed to Storage is -1, which toPnStatus turns into UNKNOWN, so a key never
    // written reads back as UNKNOWN rather than OFF.
    return PnStatus.toPnStatus(Storage.getApplicationInteger(getPnStatusStorageString(), PnStatus.UNKNOWN.getPnStatus()));
  }

  /**
   * Sets the PN status of this device to android storage.
   * @param status The PN Status of this device.
   */
  public static void setPnStatusToStorage(PnStatus status) {
    Storage.setApplicationInteger(getPnStatusStorageString(), status.getPnStatus());
  }

  /**
   * Retrieves the storage string for saving the device's PN status.
   * @return A string for use in storage.
   */
  private static String getPnStatusStorageString() {
    // Joins the parts with carets; with device id "d1", app "A", org "O" and user "U" the key is
    // "d1^A^O^U^pnstatus", so switching user or org reads a different stored value.
    return ThisDevice.getInstance().getId() + "^" + ThisDevice.getInstance().getApp() + "^" +
            CustomStrings.getOrgId() + "^" + Session.getUserWprId() + "^" + "pnstatus";
  }

  /**
   * Checks whether the current device has been saved in android storage or not.
   * @return True if a device has been saved in storage, false otherwise.
   */
  public static boolean getDeviceSavedFromStorage() {
    return Storage.getApplicationBoolean(getDeviceSavedStorageString());
  }

  /**
   * Sets the flag in storage as to whether a device has been saved.
   * @param saved The saved state for this device. True to signify that it has been saved, otherwise false.
   */
  public static void setDeviceSavedToStorage(boolean saved) {
    Storage.setApplicationBoolean(getDeviceSavedStorageString(), saved);
  }

  /**
   * Retrieves the storage string for saving the device's saved state.
   * @return A string for use in storage.
   */
  private static String getDeviceSavedStorageString() {
    // Same key layout as the PN status key but with a "devicesaved" suffix, so the two values
    // never share a storage slot.
    return ThisDevice.getInstance().getId() + "^" + ThisDevice.getInstance().getApp() + "^" +
            CustomStrings.getOrgId() + "^" + Session.getUserWprId() + "^" + "devicesaved";
  }

  public Device(){
    //no-op
  }

  /**
   * Reads in exactly the order writeToParcel writes; dates arrive as millisecond longs where -1
   * means null.
   */
  public Device(Parcel in){
    mApp = in.readString();
    mId = in.readString();
    mLastLoginInstantUtc = longToDate(in.readLong());
    mLinkedInstantUtc = longToDate(in.readLong());
    mModel = in.readString();
    mName = in.readString();
    mStatus = Status.toStatus(in.readInt());
    mOsVersion = in.readString();
    mPnStatus = PnStatus.toPnStatus(in.readInt());
    mPnToken = in.readString();
    mSenderId = in.readString();
  }

  /**
   * This is used when we are creating 'this device' object, not using the API but just assembling
   * something we want to send to the API.
   * @param id The device id.
   * @param name The device name.
   * @param model The device model.
   */
  public Device(String id, String name, String model) {
    mId = id;
    mName = name;
    mModel = model;
    mApp = MyChartManager.getAppId();
    Calendar cal = Calendar.getInstance();
    // Both timestamps refer to the same Date object, set to the moment of construction.
    mLinkedInstantUtc = mLastLoginInstantUtc = cal.getTime();
    mStatus = Status.ACTIVE;
    mOsVersion = Build.VERSION.RELEASE;
    mPnStatus = PnStatus.OFF;
    mPnToken = "";
    mSenderId = "";
  }

  /**
   * Copies every field except mApp and mId, so the receiver keeps its identity and therefore its
   * equals and hashCode results.
   */
  public void copy(Device obj) {
    mLastLoginInstantUtc = obj.getLastLoginInstantUtc();
    mLinkedInstantUtc = obj.getLinkedInstantUtc();
    mModel = obj.getModel();
    mName = obj.getName();
    mStatus = obj.getStatus();
    mOsVersion = obj.getOsVersion();
    mPnStatus = obj.getPnStatus();
    mPnToken = obj.getPnToken();
    mSenderId = obj.getSenderId();
  }

  @Override
  public void parse(XmlPullParser xpp, String terminatingTag) throws XmlPullParserException, IOException
    {
        int eventType = -1;

        eventType = xpp.next();
        while (epic.mychart.android.library.utilities.XmlUtil.checkParseLoop(xpp,eventType,terminatingTag))
        {
            // Only start tags are examined; text and end events just advance the parser.
            if (eventType == XmlPullParser.START_TAG) {
                String elementName = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(xpp));
                if (elementName.equals("app") || elementName.equals("appid")) {
                    String val = xpp.nextText().trim(); // app
                    // An empty app value takes the current app id from MyChartManager, and the
                    // value "2" is replaced by a fixed app name string.
                    if (val.isEmpty()) {
                        mApp = MyChartManager.getAppId();
                    } else if (val.equals("2")) {
                        setApp("EpicMyChart-Android");
                    } else {
                        setApp(val);
                    }

                } else if (elementName.equals("id")) {
                    setId(xpp.nextText().trim());
                } else if (elementName.equals("lastlogininstantutc")) {
                    String val = xpp.nextText().trim();
                    // An empty timestamp stores null rather than passing an empty string to
                    // DateUtil.
                    setLastLoginInstantUtc(StringUtil.isNullOrEmpty(val) ? null : DateUtil.stringToDate(val));
                } else if (elementName.equals("linkedinstantutc")) {
                    String val = xpp.nextText().trim();
                    setLinkedInstantUtc(StringUtil.isNullOrEmpty(val) ? null : DateUtil.stringToDate(val));
                } else if (elementName.equals("model")) {
                    setModel(xpp.nextText().trim());
                } else if (elementName.equals("name")) {
                    setName(xpp.nextText().trim());
                } else if (elementName.equals("status")) {
                    String val = xpp.nextText().trim();
                    // An empty status becomes -1 and so UNKNOWN; non-numeric text makes
                    // Integer.valueOf throw NumberFormatException.
                    setStatus(Status.toStatus(StringUtil.isNullOrEmpty(val) ? -1 : Integer.valueOf(val)));
                } else if (elementName.equals("osversion")) {
                    String val = xpp.nextText().trim();
                    mOsVersion = val;
                } else if (elementName.equals("pnstatus")) {
                    String val = xpp.nextText().trim();
                    // An empty pnstatus leaves the current value untouched, which is OFF unless
                    // set earlier.
                    if (!val.isEmpty()) {
                        mPnStatus = PnStatus.toPnStatus(Integer.valueOf(val));
                    }
                } else if (elementName.equals("pntoken")) {
                    String val = xpp.nextText().trim();
                    mPnToken = val;
                } else if (elementName.equals("senderid")) {
                    String val = xpp.nextText().trim();
                    mSenderId = val;
                }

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
        dest.writeString(mApp);
        dest.writeString(mId);
        dest.writeLong(dateToLong(mLastLoginInstantUtc));
        dest.writeLong(dateToLong(mLinkedInstantUtc));
        dest.writeString(mModel);
        dest.writeString(mName);
        // mStatus must be non-null here; the parse and three-argument constructor paths set it
        // whenever a status element is present or always respectively.
        dest.writeInt(mStatus.getStatus());
        dest.writeString(mOsVersion);
        dest.writeInt(mPnStatus.getPnStatus());
        dest.writeString(mPnToken);
        dest.writeString(mSenderId);
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;

      if (!(obj instanceof Device))
        return false;

      Device objAsDevice= (Device) obj;
      // Only ids are compared, ignoring case, so two devices with ids "ABC" and "abc" are equal
      // even if every other field differs.
      return (StringUtil.equalIgnoreCase(getId(), objAsDevice.getId()));
    }

    @Override
    public int hashCode() {
      int result = 17;
      // Lowercasing with Locale.US keeps hashCode consistent with the case-insensitive equals; a
      // null id gives 17 * 31 = 527.
      result = 31 * result + (getId() == null ? 0 : StringUtil.usLowerCase(getId()).hashCode());
      return result;
    }

    public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {

        @Override
        public Device createFromParcel(Parcel source) {
            return new Device(source);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };


    /**
     * -1 is the sentinel for null written by dateToLong; any other value, including other negative
     * ones for dates before the epoch, becomes a Date.
     */
    static private Date longToDate( long theDateAsLong) {
        return theDateAsLong == -1 ? null : new Date( theDateAsLong);   // new Date( long) uses a NEGATIVE millisecond count to indicate dates BEFORE the epoch
    }

    static private long dateToLong( Date theDate) {
        return theDate == null ? -1 : theDate.getTime();
    }

    //region Getters and Setters
    public String getApp() { return mApp; }
    private void setApp(String app) {mApp = app; }

    public String getId(){ return mId; }
    private void setId(String id) { mId = id; }

    public Date getLastLoginInstantUtc() { return mLastLoginInstantUtc; }
    private void setLastLoginInstantUtc(Date lastLoginInstantUtc) { mLastLoginInstantUtc = lastLoginInstantUtc; }

    public Date getLinkedInstantUtc() { return mLinkedInstantUtc; }
    private void setLinkedInstantUtc(Date linkedInstantUtc) { mLinkedInstantUtc = linkedInstantUtc; }

    /**
     * With model "" and name "Pixel" this returns "Pixel"; when both are empty or null it returns
     * mModel as stored.
     */
    public String getModel() {
      if (StringUtil.isNullOrEmpty(mModel) && !StringUtil.isNullOrEmpty(mName)) {
        // Fall back to the name when no model is set.
        return mName;
      }

      return mModel;
    }
    private void setModel(String model) { mModel = model; }

    public String getName() { return mName; }
    private void setName(String name) { mName = name; }

    public Status getStatus() { return mStatus; }
    private void setStatus(Status status) { mStatus = status; }

    public String getOsVersion() { return mOsVersion; }

    public PnStatus getPnStatus() { return mPnStatus; }

    public void setPnStatus(final PnStatus status) {
      mPnStatus = status;
    }

    public String getPnToken() {
        return mPnToken;
    }

    public void setPnToken(final String pnToken) {
        mPnToken = pnToken;
    }

    public String getSenderId() {
        return mSenderId;
    }

    public void setSenderId(final String senderId) {
        mSenderId = senderId;
    }

    //endregion
}
