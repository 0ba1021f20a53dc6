package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import android.content.Context;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.views.StackedDateView;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.GeneratedFeedWebServiceAPI;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.RespondToOfferResponse;
import com.google.gson.annotations.SerializedName;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

@SuppressWarnings("squid:S1200") // "Classes should not be coupled to too many other packages". The import is needed for the request.
public class FastPassFeedItem extends FeedItem {
    @SerializedName("HeaderDisplayText")
    private String _headerDisplayText;

    @SerializedName("DetailsDisplayText")
    private String _detailsDisplayText;

    @SerializedName("Status")
    private int _offerStatus;

    @SerializedName("NewHeaderDisplayText")
    private String _newHeaderDisplayText;

    @SerializedName("NewAccessibleText")
    private String _newAccessibleText;

    @SerializedName("OfferedAppointment")
    private VisitDisplayDetails _offeredAppointment;

    @SerializedName("ExistingHeaderDisplayText")
    private String _existingHeaderDisplayText;

    @SerializedName("ExistingAccessibleText")
    private String _existingAccessibleText;

    @SerializedName("ExistingAppointment")
    private VisitDisplayDetails _existingAppointment;

    @SerializedName("ExistingAppointmentCsn")
    private String _existingAppointmentCsn;

    /**
     * Client-side state with no SerializedName. It starts as UNKNOWN and is set only by the
     * response handlers below.
     */
    @SuppressWarnings("squid:UselessStatementCheck")
    private RespondToOfferResponse.ResponseStatus _postResponseStatus = RespondToOfferResponse.ResponseStatus.UNKNOWN;


    /**
     * This flag and _shouldForceYear are local state. They are never read from JSON and never
     * copied from a server response.
     */
    private boolean _postRequestInFlight = false;
    private boolean _shouldForceYear;

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_fast_pass;
    }

    ///
    /// Web service operations
    ///

    /**
     * Public interface for FastPass cells to respond to the offer this cell represents, using the default data provider.
     *
     * @param context           The context in which this was called, to produce error views.
     * @param person            The person responding to the offer.
     * @param requestId         The ID of the request for an offer.
     * @param listener          Callback to be interpreted to produce the overall change.
     */
    public void respondToOffer(final Context context, IPEPerson person, String requestId, IFeedCellPostResponseListener listener) {
        respondToOffer(context, person, requestId, listener, null);
    }

    /**
     * Overload of the above, allowing for a data provider to be supplied.
     * @param context           The context in which this was called, to produce error views.
     * @param person            Representation of the current user. Does nothing unless this is a patient.
     * @param requestId         The ID of the request for an offer.
     * @param listener          Callback to be interpreted to produce the overall change.
     * @param dataProvider      Data provider, or null for the default one.
     */
    public void respondToOffer(final Context context, IPEPerson person, String requestId, IFeedCellPostResponseListener listener, IFastPassDataProvider dataProvider) {
        // Only a patient can respond. For any other person this does nothing: no request is sent,
        // the in-flight flag is not set and the listener is never called.
        if (person instanceof IPEPatient) {
            // The context is built from the first user in the current session context.
            IPEUser user = ContextProvider.get().getContext().getUsers().get(0);
            PatientContext context1 = ContextProvider.get().getContext(ContextProvider.get().getContext().getOrganization(), user, (IPEPatient)person);
            respondToOffer(context, context1, requestId, listener, dataProvider);
        }
    }

    /**
     * Posts the message to the server, with appropriate state management/error handling.
     * @param context           The context in which this was called, to produce error views.
     * @param patientContext    The patient context to respond to the offer in.
     * @param requestId         The ID of the request for an offer.
     * @param listener          Callback to be interpreted to produce the overall change.
     * @param dataProvider      Data provider, or null for the default one.
     */
    public void respondToOffer(final Context context, PatientContext patientContext, String requestId, IFeedCellPostResponseListener listener, IFastPassDataProvider dataProvider) {
        // Set before the request starts so the cell can show a pending state. Both the success
        // handler and the error handler clear it.
        _postRequestInFlight = true;
        if (dataProvider == null) {
            dataProvider = new DefaultFastPassDataProvider();
        }

        // The listener is held weakly so a pending request does not keep it alive. If it has been
        // collected by completion, this item's state still updates but no callback fires.
        final WeakReference<IFeedCellPostResponseListener> weakListener = new WeakReference<>(listener);
        // Provider interface
        dataProvider.respondToOffer(patientContext, requestId, new OnWebServiceCompleteListener<RespondToOfferResponse>() {
            @Override
            public void onWebServiceComplete(RespondToOfferResponse result) {
                handleSuccessfulPostRequest(result, weakListener.get());
            }
        }, new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException ex) {
                // On error, the item shows the error text. It is un-hidden so the message is
                // visible, and the header and details are replaced with localized strings.
                _postRequestInFlight = false;

                // Show error view
                setHidden(false);
                _headerDisplayText = context.getResources().getString(R.string.wp_core_permissions_error_title);
                _detailsDisplayText = context.getResources().getString(R.string.wp_generic_servererror);
                _postResponseStatus = RespondToOfferResponse.ResponseStatus.FAILURE;

                IFeedCellPostResponseListener listener = weakListener.get();
                if (listener != null) {
                    listener.handlePostFailure(FastPassFeedItem.this);
                }
            }
        });
    }

    /**
     * Handles response from server by copying the data of the returned item onto this cell.
     *
     * @param response  The returned FastPass decorated RespondToOfferResponse item.
     */
    @SuppressWarnings("squid:S3776") // Validator indicates that this could be simplified for readability & maintainability, but it appears to be clear enough
    private void handleSuccessfulPostRequest(RespondToOfferResponse response, IFeedCellPostResponseListener listener) {
        // The status is recorded before any field copy, and the listener is notified last, so it
        // sees the updated item.
        _postRequestInFlight = false;
        _postResponseStatus = response.getResponseStatus();
        FastPassFeedItem item = response.getFastPassFeedItem();

        // Nothing is copied for a failure on a still active offer, or for a successful decline.
        if ((response.getResponseStatus() != RespondToOfferResponse.ResponseStatus.FAILURE || item._offerStatus != OfferStatus.ACTIVE._value)
                && !(response.getResponseStatus() == RespondToOfferResponse.ResponseStatus.SUCCESS && response.getRequestType() == RequestType.DECLINE)) {
            // Set FeedItem & FastPassFeedItem members
            ArrayList<Field> fields = new ArrayList<>();
            // Both this class's and FeedItem's declared fields are collected. Fields declared on
            // AbstractFeedItem are not included.
            Collections.addAll(fields, FastPassFeedItem.class.getDeclaredFields());
            Collections.addAll(fields, FeedItem.class.getDeclaredFields());
            for (Field f : fields) {
                // Only JSON-backed fields are copied. That leaves _isHidden, _postRequestInFlight
                // and _shouldForceYear untouched. The offered appointment is kept on an ACCEPT,
                // and the CSN and new accessible text are never overwritten.
                if (f.isAnnotationPresent(SerializedName.class) && !(f.getName().equals("_offeredAppointment") && response.getRequestType() == RequestType.ACCEPT)  // Keep the offered appointment on an accept, don't override.
                        && !f.getName().equals("_existingAppointmentCsn")
                        && !f.getName().equals("_postResponseStatus")
                        && !f.getName().equals("_newAccessibleText")) {
                    try {
                        f.setAccessible(true); // This is so that private fields will work here.
                        f.set(this, f.get(item));
                    } catch (IllegalAccessException ex) {
                        // A failed field copy is skipped and the remaining fields are still
                        // copied. The stack trace is printed only on internal builds.
                        IApplicationComponentAPI iApplicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
                        if (iApplicationComponentAPI != null && iApplicationComponentAPI.isInternalBuild()) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }

        if (listener != null) {
            listener.handlePostResponse(response, this);
        }
    }

    /// Getters

    public String getHeaderDisplayText() {
        return _headerDisplayText;
    }

    public String getDetailsDisplayText() {
        return _detailsDisplayText;
    }

    public String getNewHeaderDisplayText() {
        return _newHeaderDisplayText;
    }

    public String getNewAccessibleText() {
        return _newAccessibleText;
    }

    public VisitDisplayDetails getOfferedAppointment() { return _offeredAppointment; }

    public String getExistingHeaderDisplayText() {
        return _existingHeaderDisplayText;
    }

    public String getExistingAccessibleText() {
        return _existingAccessibleText;
    }

    public VisitDisplayDetails getExistingAppointment() { return _existingAppointment; }

    public RespondToOfferResponse.ResponseStatus getPostResponseStatus() {
        return _postResponseStatus;
    }

    public String getExistingAppointmentCsn() {
        return _existingAppointmentCsn;
    }

    public boolean isPostRequestInFlight() {
        return _postRequestInFlight;
    }

    public OfferStatus getOfferStatus() {
        return OfferStatus.getEnumForValue(_offerStatus);
    }

    /**
     * @return true if we should force year display for the cell as a whole, for context reasons
     */
    public boolean shouldForceYear() {
        // Once true, this stays true for the life of the item. A false result is recomputed on
        // each call.
        if (_shouldForceYear) {
            return true;
        }

        // The year is forced only when both appointments exist and either their years differ or
        // either date needs its year shown by itself.
        if (getOfferedAppointment() != null && getExistingAppointment() != null) {
            if (getOfferedAppointment().getYear() != getExistingAppointment().getYear()) {
                _shouldForceYear = true;
                return true;
            }
            else if (StackedDateView.shouldShowYear(getOfferedAppointment().getDate(), false)
                    || StackedDateView.shouldShowYear(getExistingAppointment().getDate(), false)) {
                _shouldForceYear = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Class to supply a web service implementation.
     */
    @SuppressWarnings("SameParameterValue")
    private static class DefaultFastPassDataProvider implements IFastPassDataProvider {
        @Override
        public void respondToOffer(PatientContext patientContext, String requestID, OnWebServiceCompleteListener<RespondToOfferResponse> completeListener, OnWebServiceErrorListener errorListener) {
            String scope = requestID.startsWith("epichttp://") ? requestID.substring(11) : ""; // 11 is the length of "epichttp://"
            GeneratedFeedWebServiceAPI.getApi().respondToFastPassOffer(patientContext, scope)
                    .setCompleteListener(completeListener)
                    .setErrorListener(errorListener)
                    .run();
        }
    }

    public interface IFeedCellPostResponseListener {
        /**
         * @param data data returned by the server that needs to be handled.
         * @param item FeedItem instance that's being responded to.
         */
        void handlePostResponse(Object data, AbstractFeedItem item);
        void handlePostFailure(AbstractFeedItem item);
    }

    public interface IFastPassDataProvider {
        void respondToOffer(PatientContext patientContext, String requestID, OnWebServiceCompleteListener<RespondToOfferResponse> completeListener, OnWebServiceErrorListener errorListener);
    }

    /**
     * Expected request type from server; used for error result handling.
     */
    public enum RequestType {
        UNKNOWN (0),
        ACCEPT (1),
        DECLINE (2);

        private final int _value;

        RequestType(int i) {
            this._value = i;
        }

        public static RequestType getEnumForValue(int value) {
            for (RequestType t : RequestType.values()) {
                if (t._value == value) {
                    return t;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Based on server status value.
     */
    public enum OfferStatus {
        UNKNOWN (-1),
        ACTIVE (0),
        ACCEPTED (1),
        DECLINED (2),
        EXPIRED (3),
        UNAVAILABLE (4),
        DELETED (5);

        private final int _value;

        OfferStatus(int i) {
            this._value = i;
        }

        public static OfferStatus getEnumForValue(int value) {
            for (OfferStatus s : OfferStatus.values()) {
                if (s._value == value) {
                    return s;
                }
            }
            return UNKNOWN;
        }
    }
}
