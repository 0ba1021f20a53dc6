/*
 * A list row with no data of its own that forwards a tap on it to its delegate, passing itself so
 * the delegate knows which row was tapped.
 */
package epic.mychart.android.library.appointments.ViewModels;

public class LoadMoreViewModel implements AppointmentListItemViewModel {

    private ILoadMoreViewModelDelegate _delegate;

    public LoadMoreViewModel(ILoadMoreViewModelDelegate delegate) {
        _delegate = delegate;
    }

    public void tappedLoadMore() {
        // The delegate is never null-checked, so it must be set in the constructor before any tap
        // arrives.
        _delegate.tappedLoadMore(this);
    }


    public interface ILoadMoreViewModelDelegate {
        void tappedLoadMore(LoadMoreViewModel viewModel);
    }
}
