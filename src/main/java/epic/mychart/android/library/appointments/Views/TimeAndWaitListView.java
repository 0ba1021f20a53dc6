/*
 * Hosts a TimeView and a WaitListDetailView in one FrameLayout and shows each only while its view
 * model is present. Construction inflates the container layout and finds both children. When a
 * theme is available, it also paints the background with the current organization's branded
 * background color. setViewModel accepts only a TimeAndWaitListViewModel and binds its two
 * observables: a null child view model hides the matching child, and a non-null one shows it and
 * passes the model down.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.IFutureDetailsSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.TimeAndWaitListViewModel;
import epic.mychart.android.library.appointments.ViewModels.TimeViewModel;
import epic.mychart.android.library.appointments.ViewModels.WaitListDetailViewModel;

/**
 * A wrapper view for TimeView and WaitListDetailView.
 */
public class TimeAndWaitListView extends FrameLayout implements IFutureDetailsSectionView {
    private TimeView _timeView;
    private WaitListDetailView _waitListDetailView;

    public TimeAndWaitListView(Context context) {
        super(context);
        commonInit();
    }

    public TimeAndWaitListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public TimeAndWaitListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit();
    }

    private void commonInit() {
        inflate(getContext(), R.layout.wp_time_and_wait_list_action_container, this);
        _timeView = (TimeView) findViewById(R.id.wp_time_view);
        _waitListDetailView = (WaitListDetailView) findViewById(R.id.wp_wait_list_detail_view);
        // With no theme for the current organization, the background stays as the layout defines
        // it.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            setBackgroundColor(theme.getBrandedColor(
                    getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    @Override
    public void setViewModel(IFutureDetailsSectionViewModel viewModel) {
        // Other view model types are ignored. Because this return comes before the bindings are
        // cleared, any earlier bindings stay active and keep updating the children.
        if (!(viewModel instanceof TimeAndWaitListViewModel)) {
            return;
        }

        TimeAndWaitListViewModel vm = (TimeAndWaitListViewModel) viewModel;

        // Runs only after the type check passes, removing this view's earlier bindings before the
        // two new ones are added.
        PEBindingManager.removeBindingsFromObserver(this);

        vm._timeViewModelObservable.bindAndFire(this,
                new IPEChangeEventListener<TimeAndWaitListView, TimeViewModel>() {
                    @Override
                    public void onChange(TimeAndWaitListView sender, TimeViewModel previousValue, TimeViewModel timeViewModel) {
                        // A null TimeViewModel collapses the time section with GONE, so it takes
                        // no space. Otherwise the section is shown and rebuilt from the new model.
                        if (timeViewModel == null) {
                            sender._timeView.setVisibility(View.GONE);
                        } else {
                            sender._timeView.setVisibility(View.VISIBLE);
                            sender._timeView.setViewModel(timeViewModel);
                        }
                    }
                });

        vm._waitListDetailViewModelObservable.bindAndFire(this,
                new IPEChangeEventListener<TimeAndWaitListView, WaitListDetailViewModel>() {
                    @Override
                    public void onChange(TimeAndWaitListView sender, WaitListDetailViewModel previousValue, WaitListDetailViewModel waitListDetailViewModel) {
                        // Mirrors the time section: null hides the wait list details, and non-null
                        // shows them and hands the model on.
                        if (waitListDetailViewModel == null) {
                            sender._waitListDetailView.setVisibility(View.GONE);
                        } else {
                            sender._waitListDetailView.setVisibility(View.VISIBLE);
                            sender._waitListDetailView.setViewModel(waitListDetailViewModel);
                        }
                    }
                });
    }
}
