/*
 * Blank list row that only takes up vertical space, with its height driven by the spacer view
 * model's height observable. setViewModel ignores any other list item view model, and each height
 * value rewrites this view's layout params.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.appointments.ViewModels.AppointmentListItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.FooterSpacerViewModel;

public class FooterSpacerItemView extends FrameLayout implements IAppointmentListItemView {

    public FooterSpacerItemView(Context context) {
        super(context);

        commonInit();
    }

    public FooterSpacerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        commonInit();
    }

    public FooterSpacerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        commonInit();
    }

    private void commonInit() {
    }

    @Override
    public void setViewModel(AppointmentListItemViewModel viewModel) {
        // Any view model other than a FooterSpacerViewModel leaves the current height unchanged.
        if (!(viewModel instanceof FooterSpacerViewModel)) {
            return;
        }
        FooterSpacerViewModel footerSpacerViewModel = (FooterSpacerViewModel) viewModel;

        footerSpacerViewModel._spacerHeightObservable.bindAndFire(this, new IPEChangeEventListener<FooterSpacerItemView, Integer>() {
            @Override
            public void onChange(FooterSpacerItemView observer, Integer oldValue, Integer newValue) {
                // A null height collapses the spacer to zero.
                Integer heightToUse = newValue;
                if (newValue == null) {
                    heightToUse = 0;
                }

                // The params are null before the view has been given any, such as before it is
                // added to a parent; in that case full-width params are created with the requested
                // height in pixels.
                ViewGroup.LayoutParams layoutParams = observer.getLayoutParams();
                if (layoutParams == null) {
                    observer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightToUse));
                } else {
                    // Existing params keep their width and other fields; setting them back makes
                    // the view request a new layout, so the new height takes effect.
                    layoutParams.height = heightToUse;
                    observer.setLayoutParams(layoutParams);
                }
            }
        });
    }
}
