package epic.mychart.android.library.api.messages;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.Gson;

import epic.mychart.android.library.api.general.IWPProvider;
import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.api.shared.WPAPIActivity;
import epic.mychart.android.library.api.springboard.WPAPIHomepage;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Contains Android-level API for Messages list.
 */
public final class WPAPIMessages
{
    // ========================================================================
    // region Constructors

    /** Private constructor, so this class can never be instantiated. */
    private WPAPIMessages() {}

    // endregion
    // ========================================================================


    // ========================================================================
    // region WPAccessResult

    /**
     * Gets the result of a current access check for Message list.
     * @return WPAccessResult value indicating whether Message list is accessible or the reason why it is not.
     */
    public static WPAccessResult accessResultForMessageList()
    {
        WPAccessResult result;

        // The first failing check wins, so login is reported before server support or security.
        if (!GenericUtil.isLoggedIn()) {
            // BaseFeatureType.MESSAGES_LIST is not supported for public sessions
            result = WPAccessResult.NOT_AUTHENTICATED;
        } else if (!BaseFeatureType.MESSAGES_LIST.isServerSupported()) {
            result = WPAccessResult.MISSING_SERVER_UPDATE;
        } else if (!BaseFeatureType.MESSAGES_LIST.isSecurityEnabled()) {
            result = WPAccessResult.MISSING_SECURITY;
        } else {
            result = WPAccessResult.ACCESS_ALLOWED;
        }

        return result;
    }

    /**
     * Gets the Intent to show the Message list.
     * @param context The context to use.
     * @return Deep link Intent to the Message list, or null if it is not accessible.
     */
    public static Intent makeMessageListIntent(Context context)
    {
        if (accessResultForMessageList() == WPAccessResult.ACCESS_ALLOWED)
        {
            // The list opens through an HTTP-style deep link built from the "messages" path with
            // no parameters, not by naming an activity class.
            String deepLinkUrl = DeepLinkManager.constructEpicHttpDeepLinkUrl("messages", null);
            return DeepLinkManager.makeIntentForEpicHttpDeepLink(context, deepLinkUrl);
        }

        return null;
    }

    // endregion
    // ========================================================================


    // ========================================================================
    // region Message Details

    /**
     * Gets the result of a current access check for viewing a message.
     * @return WPAccessResult value indicating whether Message list is accessible or the reason why it is not.
     */
    public static WPAccessResult accessResultForMessageDetails() {
        // This is the same as for the list in this case.
        return accessResultForMessageList();
    }

    /**
     * Gets the {@link Intent} for a specific message.
     * @param context The context to use.
     * @param messageId The ID of the message.
     * @return {@link Intent} to a specific message details activity.
     */
    public static Intent makeMessageDetailsIntent(Context context, String messageId)
    {
        // Null, empty or whitespace-only IDs return null before any access check runs.
        if(StringUtils.isNullOrWhiteSpace(messageId)) {
            return null;
        }

        // When the homepage is accessible, the message opens as an activity for the current
        // person. The deep link below is used only otherwise, and only if message access is
        // allowed.
        if(WPAPIHomepage.accessResultForHomepage() == WPAccessResult.ACCESS_ALLOWED) {
            IPEPerson person = Session.getCurrentPEPerson();
            return DeepLinkManager.makeIntentForActivity(WPAPIActivity.MessageDetails(messageId), person, context);
        }

        if (accessResultForMessageDetails() == WPAccessResult.ACCESS_ALLOWED)
        {
            // The ID travels as the "messageid" deep link parameter.
            HashMap<String,String> params = new HashMap<>();
            params.put("messageid", messageId);
            String deepLinkUrl = DeepLinkManager.constructEpicHttpDeepLinkUrl("messageDetail", params);
            return DeepLinkManager.makeIntentForEpicHttpDeepLink(context, deepLinkUrl);
        }

        return null;
    }
    // endregion
    // ========================================================================


    // ========================================================================
    // region Compose Message

    /**
     * Gets the result of a current access check for composing a new message.
     * @return WPAccessResult value indicating whether Compose Message is accessible or the reason why it is not.
     */
    public static WPAccessResult accessResultForComposeMessage()
    {
        WPAccessResult result;

        // Compose access is governed by GET_MEDICAL_ADVICE, not MESSAGES_LIST, so it can differ
        // from list access.
        if (!GenericUtil.isLoggedIn()) {
            // BaseFeatureType.GET_MEDICAL_ADVICE is not supported for public sessions
            result = WPAccessResult.NOT_AUTHENTICATED;
        } else if (!BaseFeatureType.GET_MEDICAL_ADVICE.isServerSupported()) {
            result = WPAccessResult.MISSING_SERVER_UPDATE;
        } else if (!BaseFeatureType.GET_MEDICAL_ADVICE.isSecurityEnabled()) {
            result = WPAccessResult.MISSING_SECURITY;
        } else {
            result = WPAccessResult.ACCESS_ALLOWED;
        }

        return result;
    }

    /**
     * Gets the result of a current access check for composing a new customer service message.
     * @return WPAccessResult value indicating whether Compose Customer Service Message is accessible or the reason why it is not.
     */
    public static WPAccessResult accessResultForComposeCustomerServiceMessage()
    {
        WPAccessResult result;

        // Customer service compose uses GET_CUSTOMER_SERVICE and is checked independently of
        // medical advice.
        if (!GenericUtil.isLoggedIn()) {
            // BaseFeatureType.GET_CUSTOMER_SERVICE is not supported for public sessions
            result = WPAccessResult.NOT_AUTHENTICATED;
        } else if (!BaseFeatureType.GET_CUSTOMER_SERVICE.isServerSupported()) {
            result = WPAccessResult.MISSING_SERVER_UPDATE;
        } else if (!BaseFeatureType.GET_CUSTOMER_SERVICE.isSecurityEnabled()) {
            result = WPAccessResult.MISSING_SECURITY;
        } else {
            result = WPAccessResult.ACCESS_ALLOWED;
        }

        return result;
    }

    /**
     * Gets the {@link Intent} for composing a new message.
     * @param context The context to use.
     * @return {@link Intent} to the start a new compose message activity.
     */
    public static Intent makeComposeMessageIntent(Context context)
    {
        if (accessResultForComposeMessage() == WPAccessResult.ACCESS_ALLOWED)
        {
            // Same "medadvice" path as the provider overload, but built with no parameters.
            String deepLinkUrl = DeepLinkManager.constructEpicHttpDeepLinkUrl("medadvice", null);
            return DeepLinkManager.makeIntentForEpicHttpDeepLink(context, deepLinkUrl);
        }

        return null;
    }

    /**
     * Gets the {@link Intent} for composing a new message to a given provider.
     * @param context   The context being used.
     * @param provider  The provider that the message will go to.
     * @return The {@link Intent} for making a message to a provider
     */
    public static Intent makeComposeMessageIntent(Context context, IWPProvider provider)
    {

        // Only the medical advice access check gates this; the provider argument is not checked
        // before use.
        if (accessResultForComposeMessage() == WPAccessResult.ACCESS_ALLOWED)
        {
            // The provider is wrapped in Provider and serialized to JSON. The JSON is then
            // URL-encoded so it survives as a single parameter value; for example "{" becomes
            // "%7B" and a space becomes "+".
            String providerJson = (new Gson()).toJson(new Provider(provider));
            HashMap<String,String> params = new HashMap<>();
            try {
                // Java platforms always support UTF-8, so the catch should not run. If it did, the
                // link would be built without a provider parameter.
                params.put("provider", URLEncoder.encode(providerJson, "UTF-8"));
            } catch (UnsupportedEncodingException ignored) {}

            String deepLinkUrl = DeepLinkManager.constructEpicHttpDeepLinkUrl("medadvice", params);
            return DeepLinkManager.makeIntentForEpicHttpDeepLink(context, deepLinkUrl);
        }

        return null;
    }

    /**
     * Gets the {@link Intent} for composing a new customer service message.
     * @param context The context to use.
     * @return {@link Intent} to the start a new compose message activity.
     */
    public static Intent makeComposeCustomerServiceMessageIntent(Context context)
    {
        if (accessResultForComposeCustomerServiceMessage() == WPAccessResult.ACCESS_ALLOWED)
        {
            // Customer service compose opens the "custsvc" deep link path with no parameters.
            String deepLinkUrl = DeepLinkManager.constructEpicHttpDeepLinkUrl("custsvc", null);
            return DeepLinkManager.makeIntentForEpicHttpDeepLink(context, deepLinkUrl);
        }

        return null;
    }
    // endregion
    // ========================================================================
}
