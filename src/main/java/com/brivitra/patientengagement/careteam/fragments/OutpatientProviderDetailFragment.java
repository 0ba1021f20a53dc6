/*
 * Shows an outpatient provider's details in a dialog with actions to message, schedule, or hide
 * and unhide the provider, and reports the hide result to the target fragment. newInstance puts
 * the patient context, the provider and the hide flag in the arguments. onAttach requires a target
 * fragment that implements IOnUpdateProviderCareTeamStatusListener, onCreate reads the arguments,
 * and onCreateDialog checks component access before building an OutpatientProviderDetailViewHolder
 * whose clicks come back to the three handlers. Each handler dismisses the dialog after starting
 * its action; a hide result arrives later through web service callbacks to _listener.
 */
package com.brivitra.patientengagement.careteam.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.careteam.GeneratedCareTeamWebServiceAPI;
import com.brivitra.patientengagement.careteam.ICareTeamWebServiceAPI;
import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.enums.ProviderCareTeamStatus;
import com.brivitra.patientengagement.careteam.models.OutpatientProvider;
import com.brivitra.patientengagement.careteam.views.OutpatientProviderDetailViewHolder;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IAppointmentComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IMessagesComponentAPI;
import com.brivitra.patientengagement.core.component.INativeMessagesComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Displays more details about an {@link OutpatientProvider}.
 */
public class OutpatientProviderDetailFragment extends DialogFragment implements OutpatientProviderDetailViewHolder.IOnProviderClickListener {
    private static final String KEY_PROVIDER = "com.brivitra.patientengagement.careteam.fragments.OutpatientProviderDetailFragment.KEY_PROVIDER";
    private static final String KEY_PATIENT_CONTEXT = "com.brivitra.patientengagement.careteam.fragments.OutpatientProviderDetailFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_CAN_HIDE_PROVIDER = "com.brivitra.patientengagement.careteam.fragments.OutpatientProviderDetailFragment.KEY_CAN_HIDE_PROVIDER";
    private OutpatientProvider _provider;
    private PatientContext _patientContext;
    private boolean _canHideProvider;
    /**
     * Taken from the target fragment in onAttach; it receives the success or failure of a hide or
     * unhide request.
     */
    private IOnUpdateProviderCareTeamStatusListener _listener;

    /**
     * Creates a new instance of the {@link OutpatientProviderDetailFragment}.
     *
     * @param patientContext The patient context
     * @param provider The provider whose detail to display
     * @param canHideProvider Whether or not the provider can be hidden
     * @return A new fragment
     */
    public static OutpatientProviderDetailFragment newInstance(PatientContext patientContext, OutpatientProvider provider, boolean canHideProvider) {
        // The caller must also set a target fragment that implements
        // IOnUpdateProviderCareTeamStatusListener before showing this dialog, because onAttach
        // rejects any other target.
        OutpatientProviderDetailFragment outpatientProviderDetailFragment = new OutpatientProviderDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        bundle.putParcelable(KEY_PROVIDER, provider);
        bundle.putBoolean(KEY_CAN_HIDE_PROVIDER, canHideProvider);
        outpatientProviderDetailFragment.setArguments(bundle);
        return outpatientProviderDetailFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // When the context, provider or patient context is missing, the dialog is built with no
        // content view and no buttons.
        if (getContext() != null && _provider != null && _patientContext != null) {
            // Scheduling and messaging are enabled only when their component API is registered and
            // returns ACCESS_ALLOWED; a missing component leaves them false.
            boolean canSchedule = false;

            boolean canMessage = false;
            IMessagesComponentAPI messagesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagesComponentAPI.class);
            if (messagesComponentAPI != null) {
                canMessage = messagesComponentAPI.hasAccessForSendingMedicalAdviceMessage(this._patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
            }

            IAppointmentComponentAPI appointmentComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Appointment, IAppointmentComponentAPI.class);
            if (appointmentComponentAPI != null) {
                canSchedule = appointmentComponentAPI.hasAccessForWebScheduling() == ComponentAccessResult.ACCESS_ALLOWED;
            }

            OutpatientProviderDetailViewHolder detailViewHolder = new OutpatientProviderDetailViewHolder(
                    getContext(), this._provider, this._patientContext, canMessage, canSchedule, _canHideProvider);
            detailViewHolder.setListener(this);

            // The only button just closes the dialog; all real actions go through the view
            // holder's listener.
            builder.setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            builder.setView(detailViewHolder.getBaseView());
        }

        return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this._patientContext = bundle.getParcelable(KEY_PATIENT_CONTEXT);
            this._provider = bundle.getParcelable(KEY_PROVIDER);
            this._canHideProvider = bundle.getBoolean(KEY_CAN_HIDE_PROVIDER);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Find and set up the listener for the update provider care team status complete callback.
        Fragment targetFragment = getTargetFragment();
        // A target that does not implement the listener makes attach fail at once, rather than
        // leaving hide results with nowhere to go.
        if (targetFragment instanceof IOnUpdateProviderCareTeamStatusListener) {
            this._listener = (IOnUpdateProviderCareTeamStatusListener) targetFragment;
        } else {
            throw new IllegalArgumentException(targetFragment.toString() + " must implement " + IOnUpdateProviderCareTeamStatusListener.class.getName());
        }
    }

    @Override
    public void onMessageClicked(OutpatientProvider provider) {
        // External providers without comm center access are sent to the native messaging screen;
        // every other provider goes through the application deep link.
        if (provider.isExternal() && !provider.hasAccessToCommCenter()) {
            INativeMessagesComponentAPI nativeMessagesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.NativeMessages, INativeMessagesComponentAPI.class);
            if (nativeMessagesComponentAPI != null) {
                startActivity(nativeMessagesComponentAPI.getNativeProviderMessageIntent(this._patientContext, this.getContext(), provider));
            }
        } else {
            Gson gson = new Gson();
            // The object returned by initMessageProvider is serialized to JSON, then URL-encoded
            // and passed as the "provider" query parameter.
            String provString = gson.toJson(provider.initMessageProvider());
            HashMap<String, String> queryParams = new HashMap<>();
            try {
                queryParams.put("provider", URLEncoder.encode(provString, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // we have a hard coded UTF-8 type, so this exception will never be thrown
            }
            IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IDeepLinkComponentAPI.class);
            if (deepLinkComponentAPI != null) {
                deepLinkComponentAPI.launchActivity(getActivity(), this._patientContext.getPatient(), deepLinkComponentAPI.constructEpicHttpDeepLinkUrl("medadvice", queryParams), null);
            }
        }
        // The dialog is dismissed even when the needed component API is missing, so a tap always
        // closes it.
        dismiss();
    }

    @Override
    public void onScheduleClicked(OutpatientProvider provider) {
        // If the appointment component is not registered, no activity starts, but the dialog is
        // still dismissed.
        IAppointmentComponentAPI appointmentComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Appointment, IAppointmentComponentAPI.class);
        OutpatientProvider appointmentsProvider = provider.initAppointmentProvider();
        if (appointmentComponentAPI != null) {
            startActivity(appointmentComponentAPI.getCareTeamSchedulingIntent(getContext(), appointmentsProvider));
        }
        dismiss();
    }

    @Override
    public void onHideProviderClicked(final OutpatientProvider provider) {
        // Toggles the status: Hidden becomes NoStatus, and any other value, including null,
        // becomes Hidden.
        final ProviderCareTeamStatus newStatus = provider.getProviderStatus() == ProviderCareTeamStatus.Hidden ? ProviderCareTeamStatus.NoStatus : ProviderCareTeamStatus.Hidden;
        // The request returned by the API is cast to WebService so the complete and error
        // listeners can be attached before run() starts it.
        ICareTeamWebServiceAPI api = GeneratedCareTeamWebServiceAPI.getApi();
        ((WebService) api.updateProviderCareTeamStatus(this._patientContext, provider.getProviderID(), newStatus))
                .setCompleteListener(new OnWebServiceCompleteListener<ICareTeamWebServiceAPI.UpdateProviderCareTeamStatusResponse>() {
                    @Override
                    public void onWebServiceComplete(ICareTeamWebServiceAPI.UpdateProviderCareTeamStatusResponse nothing) {
                        // Update the provider's status before notifying the listener
                        provider.setProviderStatus(newStatus);
                        // The provider's local status changes only on success; after an error it
                        // keeps its old status, and only the listener is told.
                        if (_listener != null) {
                            _listener.onUpdateProviderCareTeamStatusComplete();
                        }
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException exception) {
                        if (_listener != null) {
                            _listener.onUpdateProviderCareTeamStatusError();
                        }
                    }
                })
                .run();

        // The dialog closes right after the request starts, so the outcome is reported only
        // through _listener and not shown in this dialog.
        dismiss();
    }

    /**
     * Interface for notifying the target fragment when the web service complete or error callbacks have been
     * called on updating a provider's care team status.
     */
    public interface IOnUpdateProviderCareTeamStatusListener {
        /**
         * Called when updating provider care team status web service calls the error callback.
         */
        void onUpdateProviderCareTeamStatusError();

        /**
         * Called when updating provider care team status web service calls the complete callback.
         */
        void onUpdateProviderCareTeamStatusComplete();
    }
}
