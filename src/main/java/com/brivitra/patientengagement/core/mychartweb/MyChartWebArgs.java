/*
 * Bundles the user, patient, mode, optional parameters and optional organization that pick one web
 * app page, and carries them through a Parcel into fragment arguments. The parameter list is
 * copied at construction and stays null when none is given, and the Parcel form keeps that null
 * apart from an empty list with a flag int. The web view fragment reads these values when it asks
 * for the page address. For a generic jump link it builds a new instance with one more parameter.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

import java.util.ArrayList;
import java.util.List;

/**
 * What a {@link MyChartWebViewFragment} opens: the MyChart web page of a mode, for a user and
 * patient, with its parameters and, for another organization, that organization.
 */
public class MyChartWebArgs implements Parcelable {

    private final UserContext _userContext;
    private final PatientContext _patientContext;
    private final String _mode;
    private final ArrayList<Parameter> _parameters;
    private final PEOrganizationInfo _organization;

    /**
     * Leaves the organization null, which the web view fragment treats as the user's own
     * organization.
     */
    public MyChartWebArgs(UserContext userContext, PatientContext patientContext, String mode, List<? extends Parameter> parameters) {
        this(userContext, patientContext, mode, parameters, null);
    }

    public MyChartWebArgs(UserContext userContext, PatientContext patientContext, String mode, List<? extends Parameter> parameters,
                          PEOrganizationInfo organization) {
        _userContext = userContext;
        _patientContext = patientContext;
        _mode = mode;
        // Copies the list so the caller's later changes do not reach these args. A null list stays
        // null rather than becoming empty, so getParameters can report that none were given.
        _parameters = parameters == null ? null : new ArrayList<Parameter>(parameters);
        _organization = organization;
    }

    protected MyChartWebArgs(Parcel in) {
        _userContext = in.readParcelable(UserContext.class.getClassLoader());
        _patientContext = in.readParcelable(PatientContext.class.getClassLoader());
        _mode = in.readString();
        // A 0 flag means the parameters were null; otherwise the typed list follows. The full read
        // order is user, patient, mode, flag, list, organization, the same order writeToParcel
        // uses.
        _parameters = in.readInt() == 0 ? null : in.createTypedArrayList(Parameter.CREATOR);
        _organization = in.readParcelable(PEOrganizationInfo.class.getClassLoader());
    }

    public UserContext getUserContext() {
        return _userContext;
    }

    public PatientContext getPatientContext() {
        return _patientContext;
    }

    public String getMode() {
        return _mode;
    }

    /**
     * @return the parameters, or null when none were given.
     */
    public List<Parameter> getParameters() {
        return _parameters;
    }

    /**
     * @return the organization the page belongs to, or null for the user's own.
     */
    public PEOrganizationInfo getOrganization() {
        return _organization;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(_userContext, flags);
        dest.writeParcelable(_patientContext, flags);
        dest.writeString(_mode);
        // Writes 0 for a null list, or 1 followed by the list. An empty list is therefore written
        // as 1 plus zero items and reads back as an empty list, not null.
        dest.writeInt(_parameters == null ? 0 : 1);
        if (_parameters != null) {
            dest.writeTypedList(_parameters);
        }
        dest.writeParcelable(_organization, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MyChartWebArgs> CREATOR = new Creator<MyChartWebArgs>() {
        @Override
        public MyChartWebArgs createFromParcel(Parcel in) {
            return new MyChartWebArgs(in);
        }

        @Override
        public MyChartWebArgs[] newArray(int size) {
            return new MyChartWebArgs[size];
        }
    };
}
