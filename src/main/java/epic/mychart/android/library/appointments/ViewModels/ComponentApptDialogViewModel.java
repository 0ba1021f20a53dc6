package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.StringBox;

import java.util.ArrayList;
import java.util.List;

/**
 * View model representing a dialog associated with a {@link Appointment composite appointment}.
 *
 * @param <RowViewModelType> The type of the row view models in the dialog.
 */
public abstract class ComponentApptDialogViewModel<RowViewModelType> {

    // region Members

    /**
     * Observable containing the {@link PopulationInfo} for the dialog.
     */
    public final PEChangeObservable<PopulationInfo<RowViewModelType>> _populationInfoObservable = new PEChangeObservable<>(null);

    // endregion

    // region Getters/Setters

    /**
     * Indicates that the data for populating this dialog is being loaded.
     */
    public void indicateLoading() {
        // Does nothing until population info has been set at least once.
        PopulationInfo<RowViewModelType> populationInfo = _populationInfoObservable.getValue();
        if (populationInfo == null) {
            return;
        }

        // The same instance is changed and set again. The title is kept, while the subtitle and
        // rows are cleared for the loading state.
        populationInfo.setLoading(true);
        populationInfo.setSubtitle(null);
        populationInfo.setRowViewModels(new ArrayList<RowViewModelType>());
        _populationInfoObservable.setValue(populationInfo);
    }

    /**
     * Populates this view model using data in the given {@code compositeAppointment}.
     * @param compositeAppointment The {@link Appointment composite appointment} with data to use.
     */
    public abstract void populateWithCompositeAppointment(Appointment compositeAppointment);

    // endregion

    // region PopulationInfo

    /**
     * Helper class to store population info for this dialog.
     */
    public static final class PopulationInfo<RowViewModelType> {

        private StringBox _title;
        private StringBox _subtitle;
        /**
         * Starts as an empty list, but setRowViewModels accepts any list, including null.
         */
        private List<RowViewModelType> _rowViewModels = new ArrayList<>();
        private boolean _isLoading;

        public String getTitle(Context context) {
            // Title and subtitle resolve to null when they were never set.
            return _title == null ? null : _title.getString(context);
        }

        public void setTitle(StringBox title) {
            _title = title;
        }

        public String getSubtitle(Context context) {
            return _subtitle == null ? null : _subtitle.getString(context);
        }

        public void setSubtitle(StringBox subtitle) {
            _subtitle = subtitle;
        }

        public List<RowViewModelType> getRowViewModels() {
            return _rowViewModels;
        }

        public void setRowViewModels(List<RowViewModelType> rowViewModels) {
            _rowViewModels = rowViewModels;
        }

        public boolean isLoading() {
            return _isLoading;
        }

        public void setLoading(boolean isLoading) {
            _isLoading = isLoading;
        }

    }

    // endregion
}
