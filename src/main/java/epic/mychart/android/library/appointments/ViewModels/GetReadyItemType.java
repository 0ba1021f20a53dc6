/*
 * Lists the items that can appear in the get-ready part of an appointment's details. Each constant
 * pairs an item view-model class with its item view class. Every constant answers
 * shouldDisplayItem by calling the static method of the same name on its own view-model class,
 * passing along the GetReadyItemViewModelPopulator, so each visibility rule stays with its view
 * model. Declaration order, from ECHECKIN to COMPOSITE_INSTRUCTIONS, is the order values() returns
 * for any caller that builds items in sequence.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Views.AppointmentArrivalDetailView;
import epic.mychart.android.library.appointments.Views.CompositePatientInstructionsView;
import epic.mychart.android.library.appointments.Views.ConfirmationDetailView;
import epic.mychart.android.library.appointments.Views.CopayDetailView;
import epic.mychart.android.library.appointments.Views.CustomFeatureSectionView;
import epic.mychart.android.library.appointments.Views.EcheckinDetailView;
import epic.mychart.android.library.appointments.Views.IGetReadyItemView;
import epic.mychart.android.library.appointments.Views.PatientInstructionView;
import epic.mychart.android.library.appointments.Views.QuestionnairesSectionView;
import epic.mychart.android.library.appointments.Views.VisitGuideDetailView;

public enum GetReadyItemType {
    /**
     * Declared first, so it has ordinal 0 and is the first item whenever values() is iterated.
     */
    ECHECKIN(EcheckinDetailViewModel.class,
             EcheckinDetailView.class) {
        @Override
        public boolean shouldDisplayItem(GetReadyItemViewModelPopulator viewModelPopulator) {
            return EcheckinDetailViewModel.shouldDisplayItem(viewModelPopulator);
        }
    },
    CONFIRMATION(ConfirmationDetailViewModel.class,
            ConfirmationDetailView.class) {
        @Override
        public boolean shouldDisplayItem(GetReadyItemViewModelPopulator viewModelPopulator) {
            return ConfirmationDetailViewModel.shouldDisplayItem(viewModelPopulator);
        }
    },
    COPAY(CopayDetailViewModel.class,
            CopayDetailView.class) {
        @Override
        public boolean shouldDisplayItem(GetReadyItemViewModelPopulator viewModelPopulator) {
            return CopayDetailViewModel.shouldDisplayItem(viewModelPopulator);
        }
    },
    QUESTIONNAIRES(QuestionnairesSectionViewModel.class,
            QuestionnairesSectionView.class) {
        @Override
        public boolean shouldDisplayItem(GetReadyItemViewModelPopulator viewModelPopulator) {
            return QuestionnairesSectionViewModel.shouldDisplayItem(viewModelPopulator);
        }
    },
    CUSTOM_FEATURES(CustomFeatureSectionViewModel.class,
            CustomFeatureSectionView.class){
        @Override
        public boolean shouldDisplayItem(GetReadyItemViewModelPopulator viewModelPopulator) {
            return CustomFeatureSectionViewModel.shouldDisplayItem(viewModelPopulator);
        }
    },
    VISIT_GUIDE(VisitGuideDetailViewModel.class,
            VisitGuideDetailView.class) {
        @Override
        public boolean shouldDisplayItem(GetReadyItemViewModelPopulator viewModelPopulator) {
            return VisitGuideDetailViewModel.shouldDisplayItem(viewModelPopulator);
        }
    },
    HELLO_PATIENT(AppointmentArrivalDetailViewModel.class,
                  AppointmentArrivalDetailView.class) {
        @Override
        public boolean shouldDisplayItem(GetReadyItemViewModelPopulator viewModelPopulator) {
            return AppointmentArrivalDetailViewModel.shouldDisplayItem(viewModelPopulator);
        }
    },
    PATIENT_INSTRUCTIONS(PatientInstructionViewModel.class,
            PatientInstructionView.class){
        @Override
        public boolean shouldDisplayItem(GetReadyItemViewModelPopulator viewModelPopulator) {
            return PatientInstructionViewModel.shouldDisplayItem(viewModelPopulator);
        }
    },
    /**
     * This constant is checked on its own, apart from PATIENT_INSTRUCTIONS; nothing in this enum
     * makes the two exclusive.
     */
    COMPOSITE_INSTRUCTIONS(CompositePatientInstructionsViewModel.class,
            CompositePatientInstructionsView.class){
        @Override
        public boolean shouldDisplayItem(GetReadyItemViewModelPopulator viewModelPopulator) {
            return CompositePatientInstructionsViewModel.shouldDisplayItem(viewModelPopulator);
        }
    };

    /**
     * These are class objects, not instances, set once per constant, so a caller can look up which
     * view-model type goes with which view type.
     */
    private final Class<? extends IGetReadyItemViewModel> _itemViewModelClass;
    /**
     * The bound means any view class passed here must implement IGetReadyItemView, or the constant
     * does not compile.
     */
    private final Class<? extends IGetReadyItemView> _itemViewClass;

    GetReadyItemType(Class<? extends IGetReadyItemViewModel> viewModelClass,
                     Class<? extends IGetReadyItemView> viewClass) {
        _itemViewModelClass = viewModelClass;
        _itemViewClass = viewClass;
    }

    /**
     * Because this is abstract, every constant must override it, and adding a constant without a
     * body fails to compile. It is given the populator holding the appointment and the location
     * permission state; true means the item should appear.
     */
    public abstract boolean shouldDisplayItem(GetReadyItemViewModelPopulator viewModelPopulator);

    public Class<? extends IGetReadyItemViewModel> getItemViewModelClass() {
        return _itemViewModelClass;
    }

    /**
     * Returns the same class for a constant on every call, since the field is final.
     */
    public Class<? extends IGetReadyItemView> getItemViewClass() {
        return _itemViewClass;
    }
}
