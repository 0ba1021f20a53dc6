/*
 * Shows the component appointments of a composite appointment in an AlertDialog, leaving row
 * rendering and the dismissal delegate to subclasses. The view model is given in the constructor.
 * onCreateDialog inflates and styles the layout, then prepares the view model either with the
 * composite appointment from the fragment arguments or in a loading state, and binds to the view
 * model's population info so each change redraws the title, subtitle and rows. indicateLoading and
 * populateWithCompositeAppointment forward later updates to the same view model, and onDismiss
 * notifies the delegate.
 */
package epic.mychart.android.library.appointments.Views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.ViewModels.ComponentApptDialogViewModel;
import epic.mychart.android.library.utilities.GenericUtil;

/**
 * An abstract superclass that can display a list of component appointments
 * as an AlertDialog.
 */
public abstract class ComponentApptSelectionDialog<RowViewModelType, ViewModelType extends ComponentApptDialogViewModel<RowViewModelType>>
    extends AppCompatDialogFragment {

    /**
     * Notified after the dialog has been dismissed, receiving the dialog itself.
     */
    public interface IComponentApptSelectionDialogDelegate {
        void onComponentSelectionDialogDismissed(ComponentApptSelectionDialog dialog);
    }

    /**
     * Bundle key under which makeArgumentBundle stores the composite appointment and
     * onCreateDialog reads it back.
     */
    private static final String COMPOSITE_APPOINTMENTS_KEY = "ComponentAppointmentSelectionDialog.CompositeAppointmentsKey";

    private TextView _titleLabel;
    private TextView _subtitleLabel;
    private LinearLayout _rowLinearLayout;
    private ProgressBar _loadingIndicator;
    private TextView _closeButton;

    /**
     * Shared by onCreateDialog, indicateLoading and populateWithCompositeAppointment; the listener
     * bound in populateWithViewModel redraws from its population info.
     */
    private final ViewModelType _viewModel;


    ////////////////
    // Initialize
    ///////////////
    // region Initialize
    /**
     * Supplies the view model which formats the appointments for display.
     *
     * Note: this class does NOT currently support configuration changes (e.g. rotation),
     * it doesn't restore state appropriately at the time the view model is created.
     */
    public ComponentApptSelectionDialog(ViewModelType viewModel) {
        _viewModel = viewModel;
    }


    /**
     * onCreateDialog reads this key from getArguments(). When no arguments are set, it returns the
     * superclass dialog without the custom layout.
     */
    protected static Bundle makeArgumentBundle(Appointment compositeAppointment) {
        Bundle data = new Bundle();
        data.putParcelable(COMPOSITE_APPOINTMENTS_KEY, compositeAppointment);
        return data;
    }
    // endregion

    ///////////////
    // Abstracts
    //////////////
    // region Abstracts
    /**
     * The represented delegate type.
     */
    protected abstract IComponentApptSelectionDialogDelegate getDelegate();

    /**
     * Creates the display view for a particular row.
     */
    protected abstract View makeRowView(RowViewModelType rowViewModel);
    // endregion

    /**
     * Creates the AlertDialog. In creating the AlertDialog, it inflates the
     * component appointment selection layout and populates the AlertDialog view with that layout.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        Bundle data = getArguments();

        // With no activity or no arguments there is nothing to inflate or populate, so the plain
        // superclass dialog is returned and the view fields stay null.
        if (activity == null || data == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        // Initialize the dialog.
        View view = getActivity().getLayoutInflater().inflate(R.layout.wp_component_appointment_selection_dialog, null);

        _titleLabel = (TextView) view.findViewById(R.id.wp_title_label);
        _subtitleLabel = (TextView) view.findViewById(R.id.wp_subtitle_label);
        _rowLinearLayout = (LinearLayout) view.findViewById(R.id.wp_row_linear_layout);
        _loadingIndicator = (ProgressBar) view.findViewById(R.id.wp_loading_indicator);
        _closeButton = (TextView) view.findViewById(R.id.wp_close_button);


        // Must run after the findViewById calls above, because it sets colors on those views.
        styleUI();

        _closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Populate the dialog
        Appointment compositeAppointment = data.getParcelable(COMPOSITE_APPOINTMENTS_KEY);
        // A missing appointment puts the view model in its loading state; a later
        // populateWithCompositeAppointment call can fill the dialog in.
        if (compositeAppointment == null) {
            _viewModel.indicateLoading();
        } else {
            _viewModel.populateWithCompositeAppointment(compositeAppointment);
        }

        // Binding comes after the view model has been prepared, so the first value fired already
        // reflects the appointment or the loading state.
        populateWithViewModel(_viewModel);


        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();
    }

    /**
     * Indicates to this dialog that it should display itself in a loading state.
     */
    public void indicateLoading() {
        _viewModel.indicateLoading();
    }

    private void styleUI() {
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // With no theme for the current organization, the colors from the layout are kept.
        if (theme ==null) {
            return;
        }

        _titleLabel.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        _subtitleLabel.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        _closeButton.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
    }

    /**
     * Populates this dialog with the passed in composite appointment.
     */
    public void populateWithCompositeAppointment(Appointment compositeAppointment) {
        _viewModel.populateWithCompositeAppointment(compositeAppointment);
    }

    protected void populateWithViewModel(ViewModelType viewModel) {
        // Bindings this dialog already holds are cleared before binding again, so repeated calls
        // leave a single listener.
        PEBindingManager.removeBindingsFromObserver(this);
        viewModel._populationInfoObservable.bindAndFire(this, new IPEChangeEventListener<ComponentApptSelectionDialog<RowViewModelType, ViewModelType>, ComponentApptDialogViewModel.PopulationInfo<RowViewModelType>>() {
            @Override
            public void onChange(ComponentApptSelectionDialog<RowViewModelType, ViewModelType> observer, ComponentApptDialogViewModel.PopulationInfo<RowViewModelType> oldValue, ComponentApptDialogViewModel.PopulationInfo<RowViewModelType> newValue) {
                // Skipped when the fragment has no context, because the title, subtitle and
                // separator dimension all need one.
                if (newValue == null || observer.getContext() == null) {
                    return;
                }

                GenericUtil.showIfPresent(_titleLabel, newValue.getTitle(observer.getContext()));
                GenericUtil.showIfPresent(_subtitleLabel, newValue.getSubtitle(observer.getContext()));

                // Rows are rebuilt from scratch on every change instead of being updated in place.
                _rowLinearLayout.removeAllViews();

                boolean isFirstView = true;
                for (RowViewModelType rowViewModel : newValue.getRowViewModels()) {
                    // Separators go between rows only, so n rows get n - 1 of them. When the
                    // fragment has no activity, the separator is skipped but the rows are still
                    // added.
                    if (!isFirstView && getActivity() != null) {
                        _rowLinearLayout.addView(
                                getActivity().getLayoutInflater().inflate(R.layout.wp_thin_separator, null),
                                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(getContext().getResources().getDimension(R.dimen.wp_separator_height)))
                        );
                    }

                    View rowView = makeRowView(rowViewModel);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Weight 1 gives each row an equal share of spare space along the container's
                    // orientation.
                    layoutParams.weight = 1;
                    _rowLinearLayout.addView(rowView, layoutParams);


                    isFirstView = false;
                }

                // display indicator if needed
                if (newValue.isLoading()) {
                    _loadingIndicator.setVisibility(View.VISIBLE);
                    _rowLinearLayout.setVisibility(View.GONE);
                } else {
                    _loadingIndicator.setVisibility(View.GONE);
                    _rowLinearLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The superclass handles the dismissal first. The delegate is fetched anew on each
        // dismissal and may be null, in which case nobody is notified.
        super.onDismiss(dialog);
        IComponentApptSelectionDialogDelegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onComponentSelectionDialogDismissed(this);
        }
    }
}
