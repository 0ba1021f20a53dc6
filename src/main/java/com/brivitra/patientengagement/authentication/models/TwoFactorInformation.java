/*
 * Holds a user's two-factor settings as Gson reads them from JSON under the serialized names: the
 * user's and the system's delivery methods, the email and phone contact details, and flags for
 * opting in and trusting the device. Each getter returns the stored field itself, so a caller that
 * changes a returned list changes this object's state.
 */
package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TwoFactorInformation implements IAuthenticationComponentAPI.ITwoFactorInformation, Serializable {

    @SerializedName("UserDeliveryMethods")
    private ArrayList<TwoFactorDeliveryMethod> _userDeliveryMethods;

    @SerializedName("SystemDeliveryMethods")
    private ArrayList<TwoFactorDeliveryMethod> _systemDeliveryMethods;

    @SerializedName("Email")
    private String _emailAddress;

    @SerializedName("Phone")
    private String _phoneNumber;

    @SerializedName("AllowOptIn")
    private boolean _allowOptIn;

    @SerializedName("IsOptedIn")
    private boolean _isOptedIn;

    @SerializedName("CanTrustDevice")
    private boolean _canTrustDevice;

    /**
     * Null when the JSON lacked a UserDeliveryMethods key, since Gson leaves absent fields unset;
     * the same holds for the system list and the contact strings.
     */
    public ArrayList<TwoFactorDeliveryMethod> getUserDeliveryMethods() {
        return _userDeliveryMethods;
    }

    public ArrayList<TwoFactorDeliveryMethod> getSystemDeliveryMethods() {
        return _systemDeliveryMethods;
    }

    public String getEmailAddress() {
        return _emailAddress;
    }

    public String getPhoneNumber() {
        return _phoneNumber;
    }

    public boolean canTrustDevice() {
        return _canTrustDevice;
    }

    /**
     * Only allowOptIn and isOptedIn are marked as overrides of the ITwoFactorInformation contract.
     */
    @Override
    public boolean allowOptIn() {
        return _allowOptIn;
    }

    @Override
    public boolean isOptedIn() {
        return _isOptedIn;
    }
}
