/*
 * Models a care-team provider tied to one encounter, with JSON field names set by the Gson
 * annotations, built either by copying another instance or by reading back from a Parcel. Display
 * helpers turn the stored membership data into UI values. getColor and getMemberStatusDescription
 * both depend on isCurrent, and the last-in-room and member-since texts share the proxy-nickname
 * check and formatDateWithOrWithoutYear. The parcel constructor and writeToParcel must keep the
 * same field order after the superclass data, with -1 and Long.MIN_VALUE marking a null status and
 * null dates.
 */
package com.brivitra.patientengagement.careteam.models;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;

public class EncounterSpecificProviderBase extends BaseParcelableProvider  {
    /**
     * Hex colour stored without the leading '#', which getColor prepends before parsing.
     */
    @SerializedName("BackgroundColor")
    private final String _backgroundColor;
    @SerializedName("Roles")
    private final String[] _roles;
    @SerializedName("IsAdmitting")
    private final boolean _isAdmitting;
    @SerializedName("IsAttending")
    private final boolean _isAttending;
    /**
     * The only non-final field; a null value is treated as current by isCurrent.
     */
    @SerializedName("TimeFrame")
    private CareTeamMembershipStatus _timeFrame;
    @SerializedName("StartInstant")
    private final Date _startInstant;
    @SerializedName("LastInRoom")
    private final Date _lastInRoom;


    /**
     * Copies each field from the given instance; the roles array reference itself is assigned, so
     * both instances point at the same array.
     */
    EncounterSpecificProviderBase(EncounterSpecificProviderBase provider){
        super(provider);
        _backgroundColor = provider._backgroundColor;
        _roles = provider._roles;
        _isAdmitting = provider._isAdmitting;
        _isAttending = provider._isAttending;
        _timeFrame = provider._timeFrame;
        _startInstant = provider._startInstant;
        _lastInRoom = provider._lastInRoom;

    }

    /**
     * Picks the text colour: grey for a provider who is no longer current and has no last-in-room
     * time, otherwise the server colour, falling back to black when it is blank. For example, a
     * current provider with _backgroundColor "1A2B3C" yields Color.parseColor("#1A2B3C"), and
     * parseColor throws IllegalArgumentException for text it cannot read.
     */
    public int getColor(Context context) {
        if (!isCurrent() && getLastInRoom() == null ) {
            return context.getResources().getColor(R.color.wp_Grey);
        }

        if (!StringUtils.isNullOrWhiteSpace(_backgroundColor)) {
            return Color.parseColor("#" + _backgroundColor);
        }

        return context.getResources().getColor(R.color.wp_Black);
    }

    /**
     * Builds the role label from the attending label, then the roles joined by the organization's
     * primary list separator (", " when there is no organization or custom string). The admitting
     * label is used only if nothing else was produced. For example, an attending provider with
     * roles {"Nurse", "Resident"} and no custom separator gives the attending label followed by ",
     * Nurse, Resident".
     */
    public String getRole(Context context) {
        String role = "";
        if (_isAttending) {
            role = context.getResources().getString(R.string.wp_care_team_roles_attending);
        }
        if (_roles != null && _roles.length > 0) {
            String separator = null;
            if (ContextProvider.get().getContext() != null &&
                    ContextProvider.get().getContext().getOrganization() != null) {
                separator = ContextProvider.get().getContext().getOrganization()
                        .getCustomString(context, IPEOrganization.OrganizationCustomString.ListSeparatorPrimary);
            }
            if (StringUtils.isNullOrWhiteSpace(separator)) {
                separator = ", ";
            }
            // A separator is added only after an attending label, so a non-attending provider's
            // text starts directly with the first role.
            if (!StringUtils.isNullOrWhiteSpace(role)) {
                role += separator;
            }
            role += TextUtils.join(separator, _roles);
        }
        if (StringUtils.isNullOrWhiteSpace(role) && _isAdmitting) {
            role = context.getResources().getString(R.string.wp_care_team_roles_admitting);
        }
        return role;
    }

    @Override
    public boolean isProviderIdEncrypted() {
        return false;
    }

    /**
     * A missing TimeFrame counts as current, so only Past and Future make a provider non-current.
     */
    public boolean isCurrent() {
        return _timeFrame == null || _timeFrame == CareTeamMembershipStatus.Current;
    }

    Date getStartInstant() {
        return _startInstant;
    }

    public Date getLastInRoom() {
        return _lastInRoom;
    }

    /**
     * Returns null when no last-in-room time is known. Otherwise it picks today, yesterday or
     * dated wording, each in a proxy form that includes the patient's nickname when the viewer is
     * a proxy and the nickname is not blank.
     */
    public String getLastInRoomStatusDescription(Context context, PatientContext patientContext) {
        if (_lastInRoom == null) {
            return null;
        }
        String proxyName = null;
        boolean isProxy = false;
        if (patientContext.isPatientProxy() && patientContext.getPatient() != null) {
            proxyName = patientContext.getPatient().getNickname();
            isProxy = !StringUtils.isNullOrWhiteSpace(proxyName);
        }
        // The time is formatted once for every branch; a date part is added only when the visit
        // was before yesterday.
        String timeAbbr = DateUtil.getDateString(_lastInRoom, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES);
        if (DateUtils.isToday(_lastInRoom.getTime())) {
            if (isProxy) {
                return context.getString(R.string.wp_care_team_bio_last_in_room_today_proxy, proxyName, timeAbbr);
            } else {
                return context.getString(R.string.wp_care_team_bio_last_in_room_today, timeAbbr);
            }
        } else if (DateUtil.isDateYesterday(_lastInRoom)) {
            if (isProxy) {
                return context.getString(R.string.wp_care_team_bio_last_in_room_yesterday_proxy, proxyName, timeAbbr);
            } else {
                return context.getString(R.string.wp_care_team_bio_last_in_room_yesterday, timeAbbr);
            }
        } else {
            String dateAbbr = formatDateWithOrWithoutYear(_lastInRoom);
            if (isProxy) {
                return context.getString(R.string.wp_care_team_bio_last_in_room_date_proxy, proxyName, dateAbbr, timeAbbr);
            } else {
                return context.getString(R.string.wp_care_team_bio_last_in_room_date, dateAbbr, timeAbbr);
            }
        }
    }

    /**
     * Checks in order: a non-current member gets the past text, a current member with no start
     * time gets null, a start today gets the today text, and any other start gets the since text
     * with its date. The since proxy string receives the date before the nickname, unlike the
     * last-in-room proxy strings, which receive the nickname first.
     */
    public String getMemberStatusDescription(Context context, PatientContext patientContext) {
        String proxyName = null;
        boolean isProxy = false;
        if (patientContext.isPatientProxy() && patientContext.getPatient() != null) {
            proxyName = patientContext.getPatient().getNickname();
            isProxy = !StringUtils.isNullOrWhiteSpace(proxyName);
        }
        if (!isCurrent()) {
            if (isProxy) {
                return context.getResources().getString(R.string.wp_care_team_bio_member_past_proxy, proxyName);
            } else {
                return context.getResources().getString(R.string.wp_care_team_bio_member_past);
            }
        } else if (_startInstant == null) {
            return null;
        } else if (DateUtils.isToday(_startInstant.getTime())) {
            if (isProxy) {
                return context.getResources().getString(R.string.wp_care_team_bio_member_today_proxy, proxyName);
            } else {
                return context.getResources().getString(R.string.wp_care_team_bio_member_today);
            }
        } else {
            String dateAbbr = formatDateWithOrWithoutYear(_startInstant);
            if (isProxy) {
                return context.getResources().getString(R.string.wp_care_team_bio_member_since_proxy, dateAbbr, proxyName);
            } else {
                return context.getResources().getString(R.string.wp_care_team_bio_member_since, dateAbbr);
            }
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them after the superclass data; -1
     * restores a null TimeFrame and Long.MIN_VALUE a null date.
     */
    EncounterSpecificProviderBase(Parcel in) {
        super(in);
        _backgroundColor = in.readString();
        _roles = in.createStringArray();
        _isAdmitting = in.readByte() != 0;
        _isAttending = in.readByte() != 0;
        int valueInt = in.readInt();
        // The int is an index into the enum's declaration order, so writer and reader must use the
        // same constant order.
        _timeFrame = valueInt == -1 ? null : CareTeamMembershipStatus.values()[valueInt];
        long dt = in.readLong();
        _startInstant = dt == Long.MIN_VALUE ? null : new Date(dt);
        dt = in.readLong();
        _lastInRoom = dt == Long.MIN_VALUE ? null : new Date(dt);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(_backgroundColor);
        dest.writeStringArray(_roles);
        dest.writeByte((byte) (_isAdmitting ? 1 : 0));
        dest.writeByte((byte) (_isAttending ? 1 : 0));
        // A null TimeFrame is written as -1 and null dates as Long.MIN_VALUE; the parcel
        // constructor maps these back to null.
        dest.writeInt(_timeFrame == null ? -1 : _timeFrame.ordinal());
        dest.writeLong(_startInstant == null ? Long.MIN_VALUE : _startInstant.getTime());
        dest.writeLong(_lastInRoom == null ? Long.MIN_VALUE : _lastInRoom.getTime());

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Recreates an instance of this class itself; the bio subclass supplies its own CREATOR for
     * its extra fields.
     */
    public static final Creator<EncounterSpecificProviderBase> CREATOR = new Creator<EncounterSpecificProviderBase>() {
        @Override
        public EncounterSpecificProviderBase createFromParcel(Parcel in) {
            return new EncounterSpecificProviderBase(in);
        }

        @Override
        public EncounterSpecificProviderBase[] newArray(int size) {
            return new EncounterSpecificProviderBase[size];
        }
    };
    /**
     * Gives month and day for a date in the current year and adds the year otherwise, so a start
     * from last year is not mistaken for one this year.
     */
    private String formatDateWithOrWithoutYear(Date date) {
        String dateAbbr;
        if (isThisYear(date)) {
            dateAbbr = DateUtil.getDateString(date, DateUtil.DateFormatStyle.LONG_MONTH_DATE);
        } else {
            dateAbbr = DateUtil.getDateString(date, DateUtil.DateFormatStyle.LONG_MONTH_DATE_YEAR);
        }
        return dateAbbr;
    }

    /**
     * Compares only the calendar year in the device's default time zone, so 31 December and the
     * following 1 January count as different years.
     */
    private boolean isThisYear(Date date) {
        Calendar today = Calendar.getInstance();
        Calendar otherDate = Calendar.getInstance();
        otherDate.setTime(date);
        return otherDate.get(Calendar.YEAR) == today.get(Calendar.YEAR);
    }
    /**
     * Gson maps the JSON values "0", "1" and "2" to these constants, while the parcel code stores
     * their ordinals instead.
     */
    private enum CareTeamMembershipStatus {
        @SerializedName("0")
        Past,
        @SerializedName("1")
        Current,
        @SerializedName("2")
        Future
    }
}
