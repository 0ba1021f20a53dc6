package epic.mychart.android.library.api.alerts;

/**
 * Public view of ProxyAccessExpirationAlert, the alert that implements it.
 */
public interface IWPProxyAccessExpirationAlert extends IWPAlert {
    IWPFormattedDate getExpirationDate();
}
