package epic.mychart.android.library.api.alerts;

/**
 * Public view of NewMessagesAlert, the alert that implements it.
 */
public interface IWPNewMessagesAlert extends IWPAlert {
    String getProviderName();

    String getMessageSubject();

    String getMessageId();
}
