/*
 * Represents one custom feature row for an appointment. The constructor copies the feature's
 * title, details, image label and image into the inherited header, details and button view model,
 * and keeps the appointment and feature for later. A tap builds the appointment's context items
 * and hands them, with the feature, to the delegate.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.FdiContextItem;

import java.util.List;

/**
 * View model to represent a custom FDI linked item
 *
 */
public class CustomFeatureDetailViewModel extends FutureDetailItemViewModel {

    public interface ICustomFeatureDetailViewModelDelegate {
        void launchCustomFeature(CustomFeature feature, List<FdiContextItem> contextItems);
    }

    private ICustomFeatureDetailViewModelDelegate _delegate;
    private final CustomFeature _customFeature;
    private final Appointment _appointment;

    //Construction and Assembly
    CustomFeatureDetailViewModel(Appointment appointment, CustomFeature feature, ICustomFeatureDetailViewModelDelegate del) {

        _delegate = del;
        _appointment = appointment;
        _customFeature = feature;

        this.setHeaderString(new StringBox.ConcreteStringBox(feature.getTitle()));
        this.setDetailsString(new StringBox.ConcreteStringBox(feature.getDetails()));
        this.setButtonViewModel(new IconTextButtonViewModel(new StringBox.ConcreteStringBox(feature.getImageLabel()),feature.getFeatureImage()));
    }

    //Actions

    public void tappedCustomFeature() {
        // The list is null when the appointment has no usable CSN or DAT, and it is still passed
        // on as is.
        List<FdiContextItem> fdiContextItems = CustomFeatureSectionViewModel.getFdiContextItems(_appointment);

        // The delegate is read into a local once, so the null check and the call use the same
        // reference.
        ICustomFeatureDetailViewModelDelegate del =_delegate;
        if(del != null) {
            del.launchCustomFeature(_customFeature, fdiContextItems);
        }
    }
}
