/*
 * Carries the server's answer to a request to send a two-factor code, read by Gson from the JSON
 * key DeliveryStatus.
 */
package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryStatus;
import com.google.gson.annotations.SerializedName;

public class DeliverTwoFactorCodeResponse {

    @SerializedName("DeliveryStatus")
    private TwoFactorDeliveryStatus _deliveryStatus;

    /**
     * Null if the answer had no DeliveryStatus.
     */
    public TwoFactorDeliveryStatus getDeliveryStatus() {
        return _deliveryStatus;
    }
}
