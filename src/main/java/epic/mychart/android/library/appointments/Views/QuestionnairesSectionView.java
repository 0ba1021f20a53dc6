/*
 * Lists a section's questionnaires vertically, one QuestionnaireDetailView per
 * QuestionnaireDetailViewModel, with a thin separator between neighbouring rows. setViewModel
 * binds to the section view model's list observable, and the listener rebuilds all children each
 * time the list changes.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.IGetReadyItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.QuestionnaireDetailViewModel;
import epic.mychart.android.library.appointments.ViewModels.QuestionnairesSectionViewModel;

import java.util.ArrayList;

/**
 * A View that represents questionnaire information in a get ready item
 */
public class QuestionnairesSectionView extends LinearLayout implements IGetReadyItemView {
    public QuestionnairesSectionView(Context context) {
        super(context);
        commonInit();
    }

    public QuestionnairesSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public QuestionnairesSectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        commonInit();
    }

    private void commonInit() {
        // Vertical orientation stacks the rows and separators from top to bottom.
        setOrientation(VERTICAL);
    }

    @Override
    public void setViewModel(IGetReadyItemViewModel viewModel) {
        // Other view model types are ignored, and any earlier bindings stay in place.
        if (!(viewModel instanceof QuestionnairesSectionViewModel)) {
            return;
        }
        QuestionnairesSectionViewModel questionnairesSectionViewModel = (QuestionnairesSectionViewModel) viewModel;

        // Clears earlier bindings for this view, so a previous section's list no longer rebuilds
        // these children.
        PEBindingManager.removeBindingsFromObserver(this);
        questionnairesSectionViewModel._questionnaireDetailViewModelsObservable.bindAndFire(this,
                new IPEChangeEventListener<QuestionnairesSectionView, ArrayList<QuestionnaireDetailViewModel>>() {
            @Override
            public void onChange(QuestionnairesSectionView observer,
                                 ArrayList<QuestionnaireDetailViewModel> oldValue,
                                 ArrayList<QuestionnaireDetailViewModel> newValue) {
                // Children are cleared first, so a null or empty list leaves the section with no
                // rows at all.
                observer.removeAllViews();
                if (newValue == null || newValue.size() == 0) {
                    return;
                }

                // A separator goes before every item except the first, so n items give 2n - 1
                // children. For 3 items the order is item, separator, item, separator, item.
                boolean isFirst = true;
                for (QuestionnaireDetailViewModel viewModel : newValue) {
                    if (!isFirst) {
                        View separator = inflate(observer.getContext(), R.layout.wp_thin_separator, null);
                        // The separator spans the full width. Its height is the
                        // wp_separator_height dimension in pixels, rounded to the nearest whole
                        // pixel; for example, 1.5 becomes 2.
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                Math.round(observer.getContext().getResources().getDimension(R.dimen.wp_separator_height)));

                        observer.addView(separator, params);
                    }

                    QuestionnaireDetailView itemView = new QuestionnaireDetailView(getContext());
                    itemView.setViewModel(viewModel);
                    observer.addView(itemView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    isFirst = false;
                }
            }
        });
    }
}
