package com.brivitra.patientengagement.authentication;

import com.brivitra.patientengagement.authentication.models.AuthenticateTwoFactorCodeResponse;
import com.brivitra.patientengagement.authentication.models.DeliverTwoFactorCodeResponse;
import com.brivitra.patientengagement.authentication.models.TrustedDevice;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.authentication.models.UpdateTwoFactorOptInStatusResponse;
import com.brivitra.patientengagement.authentication.models.VerifyTwoFactorContactInfoResponse;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

/**
 * Contains all the methods related with two factor authentication requests.
 */
public interface IAuthenticationWebServiceAPI {

    /**
     * This api is used to authenticate a user response for two factor login.
     *
     * @param userContext {@link UserContext} context of user
     * @param twoFactorCode code sent to the user during the login process
     * @param isTrustedDevice trusted device information for the current device
     *
     */
    IWebService<AuthenticateTwoFactorCodeResponse> authenticateTwoFactorCode(UserContext userContext,
                                                                             String twoFactorCode,
                                                                             boolean onDemand,
                                                                             TrustedDevice isTrustedDevice,
                                                                             boolean askPatientToTrustDevice);

    /**
     * This api is used to authenticate a user response for two factor login.
     *
     * @param userContext {@link UserContext} context of user
     * @param twoFactorCode code sent to the user during the login process
     * @param isTrustedDevice trusted device information for the current device
     *
     */
    IWebService<AuthenticateTwoFactorCodeResponse> authenticateTwoFactorCode(UserContext userContext,
                                                                             String twoFactorCode,
                                                                             boolean onDemand,
                                                                             TrustedDevice isTrustedDevice);

    /**
     * This api is used to load two factor information.
     *
     * @param userContext {@link UserContext} context of user
     * @param ignoreUseTempPhone flag sent with the request.
     *
     */
    IWebService<TwoFactorInformation> loadTwoFactorInformation(UserContext userContext, boolean ignoreUseTempPhone);

    /**
     * This API used to update the two-factor opt-in status.
     *
     * @param userContext {@link UserContext} context of user
     *
     */
    IWebService<UpdateTwoFactorOptInStatusResponse> updateOptInStatus(UserContext userContext);

    /**
     * This API used to deliver a two-factor code.
     *
     * @param userContext {@link UserContext} context of user
     * @param verificationId used to identify that an action has been verified.
     * @param type type of delivery method
     * @param contactInfo contact info for sending two-factor code
     * @param optIn opt-in status
     */
    IWebService<DeliverTwoFactorCodeResponse> deliverTwoFactorCode(UserContext userContext,
                                                                   String verificationId,
                                                                   String type,
                                                                   String contactInfo,
                                                                   boolean optIn);

    /**
     * This API used to deliver a two-factor code.
     *
     * @param userContext {@link UserContext} context of user
     * @param type type of delivery method
     * @param contactInfo contact info for sending two-factor code
     * @param optIn opt-in status
     */
    IWebService<DeliverTwoFactorCodeResponse> deliverTwoFactorCode(UserContext userContext,
                                                                   String type,
                                                                   String contactInfo,
                                                                   boolean optIn);

    /**
     * This API used to verify two-factor delivery information.
     *
     * @param userContext {@link UserContext} context of user
     * @param verificationId used to identify that an action has been verified.
     * @param type type of delivery method
     * @param contactInfo contact info for sending two-factor code
     */
    IWebService<VerifyTwoFactorContactInfoResponse> verifyTwoFactorContactInfo(UserContext userContext,
                                                                               String verificationId,
                                                                               String type,
                                                                               String contactInfo,
                                                                               boolean isEnroll);
}
