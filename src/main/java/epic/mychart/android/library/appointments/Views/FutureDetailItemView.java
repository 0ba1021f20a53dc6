/*
 * Get Ready row showing a header, a details line and one accessory at a time: an action button, a
 * loading indicator or a completed-action image. setViewModel binds four observables of a
 * FutureDetailItemViewModel: the header and details strings, the state, and the button view model.
 * The state picks the accessory through showButton, indicateLoading or indicateComplete, each of
 * which hides the other two and records its choice in _currentAccessoryView. The button observable
 * changes visibility only in the DISPLAYING_BUTTON state, and button taps go through the
 * overridable onButtonClicked hook.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.FutureDetailItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.IGetReadyItemViewModel;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.shared.Views.VerticalIconTextButton;

/**
 * A view for displaying details about different items in the GetReady tab.
 *
 */
public class FutureDetailItemView extends FrameLayout implements IGetReadyItemView {

    /**
     * Child views are looked up once in commonInit and reused by every binding.
     */
    private TextView _headerLabel;
    private TextView _detailsLabel;
    private ImageView _actionCompleteImageView;

    private ProgressBar _progressBar;

    private VerticalIconTextButton _button;

    private RelativeLayout _accessoryViewContainer;

    // The accessory view currently being shown, if any.
    private View _currentAccessoryView;

    /**
     * Listeners read the state and button value from this field; it is replaced at the start of
     * each setViewModel call.
     */
    private FutureDetailItemViewModel _viewModel;

    public FutureDetailItemView(Context context) {
        super(context);

        commonInit();
    }

    public FutureDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        commonInit();
    }

    public FutureDetailItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        commonInit();
    }

    private void commonInit() {
        // Inflated into this frame; an id missing from that layout would leave its field null.
        inflate(getContext(), R.layout.wp_future_appointment_detail_item_view, this);

        _headerLabel = findViewById(R.id.wp_header_label);
        _detailsLabel = findViewById(R.id.wp_detail_label);
        _actionCompleteImageView = findViewById(R.id.wp_action_complete_image_view);
        _button = findViewById(R.id.wp_icon_text_button);
        _progressBar = findViewById(R.id.wp_loading_indicator);
        _accessoryViewContainer = findViewById(R.id.wp_accessory_view_container);
    }

    @Override
    public void setViewModel(IGetReadyItemViewModel viewModel) {
        // Any other view model type leaves the view as it is.
        if (viewModel instanceof FutureDetailItemViewModel) {
            setViewModel((FutureDetailItemViewModel)viewModel);
        }
    }

    public void setViewModel(final FutureDetailItemViewModel viewModel) {
        // Stored before binding because the state and button listeners read it.
        _viewModel = viewModel;

        // Removes this view's bindings to an earlier view model, so that model's later changes no
        // longer reach the labels or the accessory.
        PEBindingManager.removeBindingsFromObserver(this);

        viewModel.getHeaderStringObservable().bindAndFire(this, new IPEChangeEventListener<FutureDetailItemView, StringBox>() {
            @Override
            public void onChange(FutureDetailItemView observer, StringBox oldValue, StringBox newValue) {
                // A null StringBox clears the label; otherwise its text is resolved with the
                // view's context.
                observer._headerLabel.setText(newValue == null ? null : newValue.getCharSequence(observer.getContext()));
            }
        });

        viewModel.getDetailsStringObservable().bindAndFire(this, new IPEChangeEventListener<FutureDetailItemView, StringBox>() {
            @Override
            public void onChange(FutureDetailItemView observer, StringBox oldValue, StringBox newValue) {
                observer._detailsLabel.setText(newValue == null ? null : newValue.getCharSequence(getContext()));
            }
        });

        viewModel.getStateObservable().bindAndFire(this, new IPEChangeEventListener<FutureDetailItemView, FutureDetailItemViewModel.State>() {
            @Override
            public void onChange(FutureDetailItemView observer, FutureDetailItemViewModel.State oldValue, FutureDetailItemViewModel.State newValue) {
                // A null state is shown as loading; any state not listed in the switch leaves the
                // accessory as it was.
                if (newValue == null) {
                    observer.indicateLoading();
                    return;
                }
                switch (newValue) {
                    case DISPLAYING_BUTTON:
                        observer.showButton();
                        break;
                    case LOADING:
                        observer.indicateLoading();
                        break;
                    case ACTION_COMPLETE:
                        observer.indicateComplete();
                        break;
                    default:
                        break;
                }
            }
        });

        viewModel.getButtonViewModelObservable().bindAndFire(this, new IPEChangeEventListener<FutureDetailItemView, IconTextButtonViewModel>() {
            @Override
            public void onChange(FutureDetailItemView observer, IconTextButtonViewModel oldValue, IconTextButtonViewModel newValue) {
                // The button always receives the new view model, but its visibility and click
                // listener change only in the DISPLAYING_BUTTON state. For example, while LOADING
                // a new button model is stored, yet the loading indicator stays until the state
                // switches back.
                observer._button.setViewModel(newValue);
                if (observer._viewModel != null && observer._viewModel.getStateObservable().getValue() == FutureDetailItemViewModel.State.DISPLAYING_BUTTON) {
                    if (newValue == null) {
                        observer._accessoryViewContainer.setVisibility(View.GONE);
                        observer._button.setVisibility(View.GONE);
                        observer._currentAccessoryView = null;
                    } else {
                        observer._accessoryViewContainer.setVisibility(View.VISIBLE);
                        // When the button is already the current accessory its listener is already
                        // in place; a new listener is attached only when switching from another
                        // accessory or from none.
                        if (observer._currentAccessoryView != observer._button) {
                            observer._button.setVisibility(View.VISIBLE);
                            observer._button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    observer.onButtonClicked();
                                }
                            });
                            observer._currentAccessoryView = observer._button;
                        }
                    }
                }
            }
        });
    }

    /**
     * Hook for subclasses. It is reached only through the button's click listener.
     */
    protected void onButtonClicked() {

    }

    /**
     * Shows the loading indicator and keeps the container visible. The button is hidden and loses
     * its listener, so a tap cannot fire while loading, and the complete image is hidden.
     */
    private void indicateLoading() {
        _accessoryViewContainer.setVisibility(View.VISIBLE);
        _button.setVisibility(View.GONE);
        _button.setOnClickListener(null);
        _actionCompleteImageView.setVisibility(View.GONE);
        _progressBar.setVisibility(View.VISIBLE);
        _currentAccessoryView = _progressBar;
    }

    /**
     * Shows the completed-action image and hides the other two accessories; the button listener is
     * cleared just as it is when loading.
     */
    private void indicateComplete() {
        _accessoryViewContainer.setVisibility(View.VISIBLE);
        _button.setVisibility(View.GONE);
        _button.setOnClickListener(null);
        _progressBar.setVisibility(View.GONE);
        _actionCompleteImageView.setVisibility(View.VISIBLE);
        _currentAccessoryView = _actionCompleteImageView;
    }

    private void showButton() {
        // The button appears only if a view model is set and holds a button value; without one,
        // the whole container is hidden and no accessory is current.
        boolean shouldDisplayButton = _viewModel != null && _viewModel.getButtonViewModelObservable().getValue() != null;
        _accessoryViewContainer.setVisibility(shouldDisplayButton ? View.VISIBLE : View.GONE);
        _actionCompleteImageView.setVisibility(View.GONE);
        _progressBar.setVisibility(View.GONE);

        if (shouldDisplayButton) {
            _button.setVisibility(View.VISIBLE);
            _button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClicked();
                }
            });
            _currentAccessoryView = _button;
        } else {
            _button.setVisibility(View.GONE);
            _button.setOnClickListener(null);
            _currentAccessoryView = null;
        }
    }
}
