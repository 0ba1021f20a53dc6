package epic.mychart.android.library.appointments;

/**
 * Interface used to respond to a confirm button click
 */
public interface IConfirmClickedListener {
    /**
     * Called when the confirm button is clicked
     */
    void confirmClicked();
}
