/*
 * Collects the current device's ID, name and model and the user's app ID into fields that Gson
 * writes under the keys ID, Name, Model and App.
 */
package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.utilities.DeviceUtil;
import com.google.gson.annotations.SerializedName;

public class TrustedDevice {
    @SerializedName("ID")
    private String _ID;

    @SerializedName("Name")
    private String _name;

    @SerializedName("Model")
    private String _model;

    @SerializedName("App")
    private String _appID;

    /**
     * The user must not be null, because its app ID is read directly and the device ID is derived
     * from it.
     */
    public TrustedDevice(IPEUser user) {
        _ID = DeviceUtil.getID(user);
        _name = DeviceUtil.getName();
        _model = DeviceUtil.getModel();
        _appID = user.getAppID();
    }
}
