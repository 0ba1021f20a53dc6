package epic.mychart.android.library.appointments.ViewModels;

/**
 * IFutureDetailsSectionViewModel is an interface for sections on the future appointment details screen.
 */
public interface IFutureDetailsSectionViewModel {

    /**
     * The shown implementations keep the delegate only if it matches their own delegate interface.
     */
    void setSectionDelegate(Object delegate);

    void populate(FutureDetailsSectionViewModelPopulator populator);

}
