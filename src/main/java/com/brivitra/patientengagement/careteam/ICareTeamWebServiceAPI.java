package com.brivitra.patientengagement.careteam;

import com.brivitra.patientengagement.careteam.enums.ProviderCareTeamStatus;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificListableProvider;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificListableProvider2018;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificProviderBioDetails;
import com.brivitra.patientengagement.careteam.models.OutpatientProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.google.gson.annotations.SerializedName;

/**
 * Web service API to get the responsible provider list and update the status of certain responsible providers.
 */
public interface ICareTeamWebServiceAPI {

    /**
     * The implementation reads the token, locale, device ID and website name from the context, so
     * the context, its user and its organization must be present.
     */
    IWebService<UpdateProviderCareTeamStatusResponse> updateProviderCareTeamStatus(PatientContext context, String providerId, ProviderCareTeamStatus status);

    IWebService<GetOutpatientProvidersResponse> requestOutpatientProviders(PatientContext context, String[] sources, String[] actions, boolean showExternal, boolean isPrimaryStandalone);

    IWebService<GetEncounterSpecificProvidersResponse> requestEncounterSpecificProviders(EncounterContext context, String nowEncounterCsn, String nowEncounterUci, boolean shouldGetRtlsProviders);
    /**
     * It takes the same inputs as requestEncounterSpecificProviders; only the response model
     * differs.
     */
    IWebService<GetEncounterSpecificProvidersResponse2018> requestEncounterSpecificProviders2018(EncounterContext context, String nowEncounterCsn, String nowEncounterUci, boolean shouldGetRtlsProviders);

    IWebService<GetEncounterSpecificProviderBioResponse> requestEncounterSpecificProviderBioDetails(EncounterContext context, String nowEncounterCsn, String nowEncounterUci, String providerId);
    /**
     * It returns the same response type as requestEncounterSpecificProviderBioDetails, unlike the
     * 2018 provider-list method.
     */
    IWebService<GetEncounterSpecificProviderBioResponse> requestEncounterSpecificProviderBioDetails2018(EncounterContext context, String nowEncounterCsn, String nowEncounterUci, String providerId);

    /**
     * Gson reads each field of these response classes by its SerializedName key. The private field
     * names can change freely, but the keys must match the JSON reply.
     */
    class UpdateProviderCareTeamStatusResponse {
        @SerializedName("Success")
        private boolean _success;

        /**
         * Returns whether or not the provider care team update succeeded.
         *
         * @return true if the update succeeded, else false.
         */
        public boolean DidSucceed() {
            // This is false when the reply has no "Success" key, because the field then keeps its
            // default value.
            return _success;
        }
    }

    class GetOutpatientProvidersResponse {
        @SerializedName("Providers")
        private OutpatientProvider[] _providers;

        /**
         * Returns an array of all OutpatientProviders in the response.
         *
         * @return an array of all OutpatientProviders in the response.
         */
        public OutpatientProvider[] getProviders() {
            // This is null, not an empty array, when the "Providers" key is absent. The stored
            // array itself is returned, so changes made by the caller show in the response.
            return _providers;
        }
    }

    class GetEncounterSpecificProvidersResponse {
        @SerializedName("Providers")
        private EncounterSpecificListableProvider[] _providers;

        /**
         * Returns an array of all EncounterSpecificListableProviders in the response.
         *
         * @return an array of all EncounterSpecificListableProviders in the response.
         */
        public EncounterSpecificListableProvider[] getProviders() {
            return _providers;
        }
    }

    class GetEncounterSpecificProvidersResponse2018 {
        @SerializedName("Providers")
        private EncounterSpecificListableProvider2018[] _providers;

        /**
         * Returns an array of all EncounterSpecificListableProvider2018s in the response.
         *
         * @return an array of all EncounterSpecificListableProvider2018s in the response.
         */
        public EncounterSpecificListableProvider2018[] getProviders() {
            return _providers;
        }
    }

    /**
     * This class reads the singular key "Provider", unlike the list responses, which read
     * "Providers".
     */
    class GetEncounterSpecificProviderBioResponse {
        @SerializedName("Provider")
        private EncounterSpecificProviderBioDetails _provider;

        /**
         * Returns the EncounterSpecificProviderBioDetails in the response.
         *
         * @return the EncounterSpecificProviderBioDetails in the response.
         */
        public EncounterSpecificProviderBioDetails getProvider() {
            // This is null when the reply has no "Provider" key.
            return _provider;
        }
    }
}
