/*
 * A selection dialog that lists an appointment's questionnaires, one QuestionnaireDetailView per
 * row, and forwards requests to open a questionnaire to its delegate. newInstance puts the
 * appointment into the argument bundle and sets the delegate. populateWithViewModel then binds the
 * dialog to the view model's open-questionnaire event, and each event with a non-blank csn is
 * passed to the delegate together with its organization info.
 */
package epic.mychart.android.library.appointments.Views;

import android.os.Bundle;
import android.view.View;

import com.brivitra.patientengagement.core.mvvmObserver.IPEEventInfoListener;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.ViewModels.FutureDetailsViewModel;
import epic.mychart.android.library.appointments.ViewModels.QuestionnaireDetailViewModel;
import epic.mychart.android.library.appointments.ViewModels.QuestionnaireSelectionDialogViewModel;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

public class QuestionnaireSelectionDialog extends ComponentApptSelectionDialog<QuestionnaireDetailViewModel,
        QuestionnaireSelectionDialogViewModel> {
    /**
     * Kept only in this field, not in the argument bundle. It is set by newInstance or setDelegate
     * and handed to the base class through getDelegate.
     */
    private IQuestionnaireSelectionDialogDelegate _delegate;

    public static QuestionnaireSelectionDialog newInstance(Appointment appointment,
                                                           IQuestionnaireSelectionDialogDelegate delegate) {
        QuestionnaireSelectionDialog result = new QuestionnaireSelectionDialog();

        Bundle args = ComponentApptSelectionDialog.makeArgumentBundle(appointment);
        result.setArguments(args);
        result.setDelegate(delegate);

        return result;
    }

    /**
     * The view model is created here, so every instance, including one made with this no-argument
     * constructor, starts with its own QuestionnaireSelectionDialogViewModel.
     */
    public QuestionnaireSelectionDialog() {
        super(new QuestionnaireSelectionDialogViewModel());
    }

    @Override
    protected void populateWithViewModel(QuestionnaireSelectionDialogViewModel viewModel) {
        super.populateWithViewModel(viewModel);

        viewModel._openQuestionnaireObservable.bind(this,
                new IPEEventInfoListener<QuestionnaireSelectionDialog, FutureDetailsViewModel.OpenQuestionnaireEventInfo>() {
            @Override
            public void onEvent(QuestionnaireSelectionDialog observer,
                                FutureDetailsViewModel.OpenQuestionnaireEventInfo openQuestionnaireEventInfo) {
                // The event is dropped when no delegate is set, when the event is null, or when
                // its csn is null or whitespace, so the delegate only receives a non-blank csn.
                if (_delegate == null ||
                        openQuestionnaireEventInfo == null ||
                        StringUtils.isNullOrWhiteSpace(openQuestionnaireEventInfo._csn)) {
                    return;
                }

                _delegate.openQuestionnaire(openQuestionnaireEventInfo._csn, openQuestionnaireEventInfo._organizationInfo);
            }
        });
    }

    public void setDelegate(IQuestionnaireSelectionDialogDelegate delegate) {
        _delegate = delegate;
    }

    @Override
    protected IComponentApptSelectionDialogDelegate getDelegate() {
        return _delegate;
    }

    @Override
    protected View makeRowView(QuestionnaireDetailViewModel viewModel) {
        // Builds one row per questionnaire detail view model; a tap on the row reaches that view
        // model through QuestionnaireDetailView.onButtonClicked.
        QuestionnaireDetailView result = new QuestionnaireDetailView(getContext());
        result.setViewModel(viewModel);

        return result;
    }

    public interface IQuestionnaireSelectionDialogDelegate extends IComponentApptSelectionDialogDelegate {
        void openQuestionnaire(String csn, OrganizationInfo organizationInfo);
    }
}
