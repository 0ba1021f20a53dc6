package epic.mychart.android.library.appointments.ViewModels;

/**
 * IGetReadyItemViewModel is the view model for any 'Get Ready' items on the future appointment details screen.
 */
public interface IGetReadyItemViewModel {

    /**
     * Set before populate when the item is created. Implementations are created reflectively and
     * need a no-argument constructor.
     */
    void setItemDelegate(Object delegate);

    void populate(GetReadyItemViewModelPopulator populator);

}
