package epic.mychart.android.library.api.alerts;

/**
 * Public view of FastPassOfferExpiredAlert, the alert that implements it.
 */
public interface IWPFastPassOfferExpiredAlert extends IWPAlert {
}
