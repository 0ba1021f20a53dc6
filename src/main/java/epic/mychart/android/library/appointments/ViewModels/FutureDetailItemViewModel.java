package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;

/**
 * The view model for an item on the future appointment details screen.
 */
public abstract class FutureDetailItemViewModel {

    private final PEChangeObservable<StringBox> _headerStringObservable = new PEChangeObservable<>(null);
    private final PEChangeObservable<StringBox> _detailsStringObservable = new PEChangeObservable<>(null);
    private final PEChangeObservable<IconTextButtonViewModel> _buttonViewModelObservable = new PEChangeObservable<>(null);
    /**
     * The initial state is DISPLAYING_BUTTON, matching _actionComplete and loading both being
     * false.
     */
    private final PEChangeObservable<State> _stateObservable = new PEChangeObservable<>(State.DISPLAYING_BUTTON);

    /**
     * These flags are kept apart from the displayed state so one condition can be restored when
     * the other clears.
     */
    private boolean _actionComplete = false;
    private boolean loading = false;

    /**
     * Indicates to this viewmodel there is no longer an action being performed.  If the action before this method was
     * called had been marked as complete, it will be marked complete.
     */
    public void indicateNotLoading() {
        // If completion was marked while loading, this shows ACTION_COMPLETE rather than the
        // button.
        setState(_actionComplete ? State.ACTION_COMPLETE : State.DISPLAYING_BUTTON);
        loading = false;
    }

    /**
     * Indicates to this viewmodel that an action is currently being executed.
     */
    public void indicateLoading() {
        setState(State.LOADING);
        loading = true;
    }

    /**
     * Indicates to this viewmodel that an action is complete.
     */
    public void indicateActionComplete() {
        // This overrides LOADING even while loading is still true; a later indicateNotLoading
        // keeps ACTION_COMPLETE.
        setState(State.ACTION_COMPLETE);
        _actionComplete = true;
    }

    /**
     * Indicates to this viewmodel that an action is no longer complete.
     */
    public void indicateActionIncomplete() {
        // Clearing completion mid-action returns to LOADING rather than the button.
        setState(loading ? State.LOADING : State.DISPLAYING_BUTTON);
        _actionComplete = false;
    }

    /**
     * Sets the state to LOADING without touching the loading flag or the button view model.
     */
    public void clearViewModel() {
        setHeaderString(null);
        setDetailsString(null);
        setState(State.LOADING);
        _actionComplete = false;
    }

    public PEChangeObservable<StringBox> getHeaderStringObservable() {
        return _headerStringObservable;
    }

    public void setHeaderString(StringBox header) {
        _headerStringObservable.setValue(header);
    }

    public PEChangeObservable<StringBox> getDetailsStringObservable() {
        return _detailsStringObservable;
    }

    public void setDetailsString(StringBox detail) {
        _detailsStringObservable.setValue(detail);
    }

    public PEChangeObservable<IconTextButtonViewModel> getButtonViewModelObservable() {
        return _buttonViewModelObservable;
    }

    public void setButtonViewModel(IconTextButtonViewModel buttonViewModel) {
        _buttonViewModelObservable.setValue(buttonViewModel);
    }

    public PEChangeObservable<State> getStateObservable() {
        return _stateObservable;
    }

    public void setState(State state) {
        _stateObservable.setValue(state);
    }

    public enum State{
        /**
         * The default state.  Displays a button.
         */
        DISPLAYING_BUTTON,
        /**
         * The state while an action is being performed.
         */
        LOADING,
        /**
         * A state to indicate completion.
         */
        ACTION_COMPLETE
    }
}
