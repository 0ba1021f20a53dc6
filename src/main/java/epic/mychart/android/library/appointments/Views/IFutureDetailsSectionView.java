package epic.mychart.android.library.appointments.Views;

import epic.mychart.android.library.appointments.ViewModels.IFutureDetailsSectionViewModel;

/**
 * The implementations shown here ignore a view model of the wrong subtype instead of throwing.
 */
public interface IFutureDetailsSectionView {
    /**
     * Sets the view model for the view.  This will set the data in the view, and will bind its lifecycle to the view model.
     * @param viewModel The IFutureDetailsSectionViewModel to bind to.
     */
    void setViewModel(IFutureDetailsSectionViewModel viewModel);
}
