/*
 * Feeds an appointment's barcode section: populate first asks shouldDisplaySection, which defers
 * to AppointmentDisplayManager, and only then fills three observables for the view to watch. The
 * header is a generated string that is built only once a Context is available. The barcode key and
 * bitmap come from the appointment itself or, for a composite appointment, from the first
 * component that qualifies. When shouldDisplaySection is false, populate returns early and the
 * observables keep whatever values they held before.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.StringBox;

public class BarcodeViewModel implements IFutureDetailsSectionViewModel {

    // region Members

    public final PEChangeObservable<StringBox> _headerInfoObservable = new PEChangeObservable<>(null);
    /**
     * Text of the barcode key; it is set to null when a composite appointment has no component
     * that qualifies for a barcode.
     */
    public final PEChangeObservable<StringBox> _barcodeKeyInfoObservable = new PEChangeObservable<>(null);
    /**
     * Barcode image shown with the key; every branch of populate sets it together with the key.
     */
    public final PEChangeObservable<Bitmap> _barcodeBitmapObservable = new PEChangeObservable<>(null);

    // endregion

    // region FutureDetailsSectionViewModel

    @Override
    public void populate(FutureDetailsSectionViewModelPopulator populator) {
        if(!shouldDisplaySection(populator)) {
            // Don't display this section.
            return;
        }

        final Appointment appointment = populator._appointment;

        // Populate the header.
        StringBox.GeneratedStringBox.IStringGenerator headerStringGenerator = new StringBox.GeneratedStringBox.IStringGenerator() {
            @Override
            public String generateString(Context context) {
                String header;

                // A plain appointment, or a composite one with no incomplete eCheck-Ins available,
                // gets the two-line header: the line naming the eCheck-In, then the second line.
                // Only a composite appointment that still has incomplete eCheck-Ins gets the
                // second line alone.
                if(!appointment.isCompositeAppointment() || !AppointmentDisplayManager.hasIncompleteEcheckinsAvailableInCompositeAppointment(appointment)) {
                    header = context.getString(R.string.wp_appointment_barcode_section_title_line1, AppointmentDisplayManager.getEcheckinName(context, appointment))
                            + "\n"
                            + context.getString(R.string.wp_appointment_barcode_section_title_line2);
                } else {
                    header = context.getString(R.string.wp_appointment_barcode_section_title_line2);
                }

                return header;
            }
        };
        // Wrapping the generator puts off building the header until the view resolves the box
        // against its own Context.
        _headerInfoObservable.setValue(new StringBox.GeneratedStringBox(headerStringGenerator));

        // Populate the barcode info.
        if(appointment.isCompositeAppointment()) {
            boolean foundValidBarcodeInCompositeAppointment = false;
            // Components are scanned in order, and the first one that passes the
            // single-appointment barcode check wins. For example, if components two and three both
            // qualify, only component two's key and bitmap are published.
            for(Appointment componentAppointment : appointment.getComponentAppointments()) {
                if(AppointmentDisplayManager.shouldShowBarcodeForSingleAppointment(componentAppointment)) {
                    _barcodeKeyInfoObservable.setValue(new StringBox.ConcreteStringBox(componentAppointment.getBarcodeKey()));
                    _barcodeBitmapObservable.setValue(componentAppointment.getBarcodeBitmap());
                    foundValidBarcodeInCompositeAppointment = true;
                    break;
                }
            }
            // No component qualified, so both values are cleared rather than left over from an
            // earlier populate.
            if (!foundValidBarcodeInCompositeAppointment) {
                _barcodeKeyInfoObservable.setValue(null);
                _barcodeBitmapObservable.setValue(null);
            }
        } else {
            _barcodeKeyInfoObservable.setValue(new StringBox.ConcreteStringBox(appointment.getBarcodeKey()));
            _barcodeBitmapObservable.setValue(appointment.getBarcodeBitmap());
        }

    }

    // endregion

    // region Logic

    @Override
    public void setSectionDelegate(Object delegate) {
        // Does not have a delegate.
    }

    /**
     * Static, so callers can decide visibility from the populator alone; populate reuses it as its
     * guard.
     */
    public static boolean shouldDisplaySection(FutureDetailsSectionViewModelPopulator populator) {
        return AppointmentDisplayManager.shouldShowBarcodeForAppointment(populator._appointment);
    }

    // endregion

}
