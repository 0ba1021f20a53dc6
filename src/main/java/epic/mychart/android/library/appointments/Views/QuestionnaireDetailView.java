/*
 * A FutureDetailItemView that also reports button taps to a QuestionnaireDetailViewModel once one
 * has been set.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import epic.mychart.android.library.appointments.ViewModels.FutureDetailItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.QuestionnaireDetailViewModel;

/**
 * A special implementation of {@link FutureDetailItemView} for showing questionnaire data.
 */
public class QuestionnaireDetailView extends FutureDetailItemView {
    private QuestionnaireDetailViewModel _viewModel;

    public QuestionnaireDetailView(Context context) {
        super(context);
    }

    public QuestionnaireDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionnaireDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The base handling runs first, and then the questionnaire view model is told of the tap.
     * Without such a view model, only the base handling happens.
     */
    @Override
    protected void onButtonClicked() {
        super.onButtonClicked();

        if (_viewModel != null) {
            _viewModel.tappedQuestionnaire();
        }
    }

    @Override
    public void setViewModel(FutureDetailItemViewModel viewModel) {
        // The base class receives every view model. This view keeps it only when it is a
        // QuestionnaireDetailViewModel; otherwise any earlier one stays in _viewModel.
        super.setViewModel(viewModel);

        if ((viewModel instanceof QuestionnaireDetailViewModel)) {
            _viewModel = (QuestionnaireDetailViewModel) viewModel;
        }
    }
}
