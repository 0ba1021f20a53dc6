package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPNewMessagesAlert;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.HashMap;

/**
 * A NewMessages alert.
 */
public class NewMessagesAlert extends Alert implements IWPNewMessagesAlert {

    /**
     * Provider, subject and message id are read from the alert info once, in the constructor.
     */
    private String _providerName;
    private String _subject;
    private String _messageId;

    public NewMessagesAlert(DummyAlert alert){
        super(alert);
        _subject = alert.getAlertInfo().getSubject();
        _providerName = alert.getAlertInfo().getProviderName();
        _messageId = alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.KEY);
    }

    /**
     * Gets the name of the provider associated with the message.
     * @return provider name
     */
    @Override
    public String getProviderName(){
        return _providerName;
    }

    /**
     * Gets the subject of the message.
     * @return message subject
     */
    @Override
    public String getMessageSubject() {
        return _subject;
    }

    /**
     * Gets the message id of this new message alert.
     * @return message id
     */
    @Override
    public String getMessageId(){
        return _messageId;
    }

    @Override
    public String getDisplayString(Context context) {
        int messagesCount = getCount();
        String messageAlertString;

        // The detailed string needs both subject and provider. If either is null or empty, the
        // count-only strings are used instead.
        if (StringUtil.isNullOrEmpty(getMessageSubject()) || StringUtil.isNullOrEmpty(getProviderName())) {
            //If the subject or provider name is missing, fall back to the old string
            if (GenericUtil.isPatientSubject(getPatient())) {
                messageAlertString = context.getResources().getQuantityString(
                        R.plurals.wp_alerts_newmessage_pt_2010, messagesCount,
                        getPatient().getNickname(),
                        messagesCount);
            } else {
                messageAlertString = context.getResources().getQuantityString(
                        R.plurals.wp_alerts_newmessage_2010, messagesCount,
                        messagesCount);
            }
        } else {
            if (GenericUtil.isPatientSubject(getPatient())) {
                // Arguments are nickname, provider, subject and count, in that order. The plural
                // resource must expect the same order.
                messageAlertString = context.getResources().getQuantityString(R.plurals.wp_alerts_newmessage_pt,
                        messagesCount, getPatient().getNickname(), getProviderName(), getMessageSubject(), messagesCount);
            } else {
                messageAlertString = context.getResources().getQuantityString(R.plurals.wp_alerts_newmessage,
                        messagesCount, getProviderName(), getMessageSubject(), messagesCount);
            }
        }
        return messageAlertString;
    }

    @Override
    public Intent getActivityIntent(Context context) {
        // A single new message opens its detail page through a deep link. Any other count,
        // including zero, opens the messages list.
        if (getCount() == 1) {
            HashMap<String, String> params = new HashMap<>();
            params.put("messageid", getMessageId());
            // The message id is sent unchanged, with isencrypted always set to "false".
            params.put("isencrypted", Boolean.toString(false));
            String url = DeepLinkManager.constructEpicHttpDeepLinkUrl("messagedetail", params);
            return DeepLinkManager.makeIntentForEpicHttpDeepLink(context, url);
        } else {
            // The list link takes no parameters, so null is passed instead of a map.
            return DeepLinkManager.makeIntentForEpicHttpDeepLink(context, DeepLinkManager.constructEpicHttpDeepLinkUrl(
                    "messages", null));
        }
    }

    @Override
    public int getIconDrawableRes() {
        return R.drawable.branding_springboard_messages;
    }

    @Override
    public Bitmap getBitmapIcon() {
        return BaseFeatureType.MESSAGES_LIST.getBitmap();
    }

    @Override
    public boolean is2016PlusAlert() {
        return false;
    }

    @Override
    public boolean isBillingAlertType() {
        return false;
    }

    @Override
    protected boolean isWebOnly() {
        return false;
    }
}
