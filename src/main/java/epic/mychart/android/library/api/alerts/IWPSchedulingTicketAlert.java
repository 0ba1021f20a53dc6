package epic.mychart.android.library.api.alerts;

/**
 * Public view of SchedulingTicketAlert, the alert that implements it.
 */
public interface IWPSchedulingTicketAlert extends IWPAlert {
}
