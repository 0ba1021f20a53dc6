/*
 * Item views must also extend View and declare a single-Context constructor for
 * GetReadySectionView's reflection.
 */
package epic.mychart.android.library.appointments.Views;

import epic.mychart.android.library.appointments.ViewModels.IGetReadyItemViewModel;

public interface IGetReadyItemView {
    //region public API
    void setViewModel(IGetReadyItemViewModel vm);
    //endregion
}
