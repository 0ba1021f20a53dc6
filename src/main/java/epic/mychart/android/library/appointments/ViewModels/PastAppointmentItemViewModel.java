/*
 * Turns one past Appointment into display state for a list row, computing everything once in the
 * constructor. Text fields are StringBoxes that are only resolved into strings when a getter is
 * given a Context, so the row can be built before a Context exists. The unread indicator sits in
 * an observable that the tap handlers reset to false. The tap handlers re-check the same display
 * rules the constructor used, clear the appointment's not-viewed flag and then call the optional
 * delegate. The AVS and notes buttons are created only when the PANEL_APPOINTMENTS feature is on
 * and the matching content is available; otherwise their models stay null.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.ui.UnreadIndicatorView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.shared.ViewModels.DateViewModel;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.Session;

import java.util.Date;

public class PastAppointmentItemViewModel implements AppointmentListItemViewModel {

    /**
     * Starts false and is set in the constructor from
     * AppointmentDisplayManager.shouldDisplayUnviewedVisitIndicator; tappedPastAppointment and
     * tappedNotes set it back to false.
     */
    private final PEChangeObservable<Boolean> _indicateUnreadObservable = new PEChangeObservable<>(false);
    private StringBox _visitNameInfo;
    private StringBox _dischargeDateInfo;
    private StringBox _providerNameInfo;
    private StringBox _departmentNameInfo;
    private DateViewModel _dateViewModel;
    private IPastAppointmentItemViewModelDelegate _delegate;
    /**
     * Kept so the tap handlers can read it live and can clear its not-viewed flag; the row changes
     * the shared Appointment object itself.
     */
    private Appointment _appointment;
    /**
     * This flag and the other availability and show flags below are computed once in the
     * constructor and are not recomputed when the appointment changes.
     */
    private boolean _showExternalIcon = false;
    private boolean _pastDetailsAvailable = false;
    private boolean _clinicalNoteAvailable = false;
    private IconTextButtonViewModel _notesButtonViewModel;
    private IconTextButtonViewModel _avsButtonViewModel;
    private boolean _showAvsButton = false;
    private boolean _showNotesButton = false;

    /**
     * The delegate may be null; every tap handler checks it before use, so a row built without one
     * only updates its own state.
     */
    public PastAppointmentItemViewModel(final Appointment appointment, IPastAppointmentItemViewModelDelegate delegate) {
        _appointment = appointment;
        _delegate = delegate;

        setVisitNameInfo(appointment.getVisitTypeNameStringInfo());

        //Get discharge date if it is past hospital encounter
        if (appointment.getVisitCategory() == Appointment.VisitCategory.PastAdmission) {
            // The string is generated on each getString call from the Context it is given, so it
            // follows the current locale; if the discharge date is null the generator returns
            // null, and getDischargeDateString then returns null too.
            setDischargeDateInfo(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
                @Override
                public String generateString(Context context) {
                    Date dischargedDate = appointment.getDischargeDate();
                    if (dischargedDate == null) {
                        return null;
                    }
                    // Formats the discharge date in LONG style in the appointment's own formatting
                    // time zone, then puts it into the discharged-date resource string.
                    String dischDateString = DateUtil.dateToString(context, dischargedDate, DateUtil.DateFormatType.LONG, appointment.getFormattingTimeZone());
                    return context.getString(R.string.wp_appointment_discharged_date_string, dischDateString);
                }
            }));
        } else {
            // Non-admission visits get no box at all, so getDischargeDateString returns null
            // without calling a generator.
            setDischargeDateInfo(null);
        }
        // When there is no primary provider or department, the info box stays null and the
        // matching getter returns null.
        Provider provider = appointment.getPrimaryProvider();
        if (provider != null){
            setProviderNameInfo(new StringBox.ConcreteStringBox(provider.getName()));

        }

        Department department = appointment.getPrimaryDepartment();
        if (department != null) {
            setDepartmentNameInfo(new StringBox.ConcreteStringBox(department.getName()));
        }

        setShowExternalIcon(appointment.isExternal());
        Date date = appointment.getDate();

        if (date != null) {
            // With no appointment date no DateViewModel is made, so getDateViewModel can return
            // null.
            setDateViewModel(new DateViewModel(date, appointment.getFormattingTimeZone()));
        }

        setShowUnreadIndicator(AppointmentDisplayManager.shouldDisplayUnviewedVisitIndicator(appointment));
        // Details count as available when the visit is external or an AVS is available for its
        // inpatient or outpatient context; tappedPastAppointment tests the same condition again at
        // tap time.
        setPastDetailsAvailable
                (appointment.isExternal() ||
                AppointmentDisplayManager.pastEncounterAVSAvailable(appointment.isInpatientContext()));

        // AVS Button
        boolean collapsibleListEnabled = Session.isFeatureAvailable2019(AuthenticateResponse.Available2019Features.PANEL_APPOINTMENTS);
        // Both conditions are required: with the feature on but a visit that is neither external
        // nor has an AVS, showAvsButton is false and getAvsButtonViewModel returns null.
        this.setShowAvsButton(collapsibleListEnabled && this.isPastDetailsAvailable());
        if (this.showAvsButton()) {
            // When isDXRAppointment() is true the button uses a different label resource; the
            // unread style is VISIT_AVS either way.
            int avsButtonTextId = appointment.isDXRAppointment() ? R.string.wp_past_appointment_avs_button_text_non_epic : R.string.wp_past_appointment_avs_button_text;
            IconTextButtonViewModel avsButtonViewModel = new IconTextButtonViewModel(
                    new StringBox.StringResourceBox(avsButtonTextId), UnreadIndicatorView.UnreadIndicatorStyle.VISIT_AVS);
            this.setAvsButtonViewModel(avsButtonViewModel);
        }

        // Clinical Notes button
        this.setClinicalNoteAvailable(AppointmentDisplayManager.shouldDisplayNotes(appointment));
        // Mirrors the AVS button: the notes button model exists only when the feature is on and
        // shouldDisplayNotes is true, and stays null otherwise.
        this.setShowNotesButton(collapsibleListEnabled && this.isClinicalNoteAvailable());
        if (this.showNotesButton()) {
            IconTextButtonViewModel notesButtonViewModel = new IconTextButtonViewModel(
                    new StringBox.StringResourceBox(R.string.wp_past_appointment_notes_button_text), UnreadIndicatorView.UnreadIndicatorStyle.VISIT_NOTE);
            this.setNotesButtonViewModel(notesButtonViewModel);
        }

    }

    /**
     * Acts only when details are available, tested live rather than from the cached flag. The
     * badge update must come before setNotViewed(false), because it depends on isNotViewed;
     * reversing the two would never update the badge.
     */
    public void tappedPastAppointment() {
        if (_appointment.isExternal() || AppointmentDisplayManager.pastEncounterAVSAvailable(_appointment.isInpatientContext())) {
            if (_appointment.isNotViewed() && _delegate != null) {
                _delegate.updateBadgeCount();
            }
            // The flag and the indicator are cleared even when there is no delegate to open the
            // appointment.
            _appointment.setNotViewed(false);
            setShowUnreadIndicator(false);

            if (_delegate != null) {
                _delegate.openPastAppointment(_appointment);
            }
        }
    }

    /**
     * Checks shouldDisplayNotes live instead of the cached _clinicalNoteAvailable, then follows
     * the same order as tappedPastAppointment: badge update, clear flags, open.
     */
    public void tappedNotes() {
        if (!AppointmentDisplayManager.shouldDisplayNotes(_appointment)) {
            return;
        }
        if (_appointment.isNotViewed() && _delegate != null) {
            _delegate.updateBadgeCount();
        }
        _appointment.setNotViewed(false);
        setShowUnreadIndicator(false);

        if (_delegate != null) {
            _delegate.openNotes(_appointment);
        }
    }

    /**
     * The tap does nothing for non-external visits, even if the icon is shown; the icon flag is
     * set from isExternal in the constructor.
     */
    public void tappedExternalDataIcon() {
        if (!_appointment.isExternal()) {
            return;
        }

        if (_delegate != null) {
            _delegate.showPastExternalDataPopup(_appointment);
        }
    }

    /**
     * Each text getter resolves its box again with the Context given and returns null when no box
     * was set.
     */
    public String getVisitName(Context context) {
        return _visitNameInfo == null ? null : _visitNameInfo.getString(context);
    }

    public void setVisitNameInfo(StringBox visitNameInfo) {
        _visitNameInfo = visitNameInfo;
    }

    public String getDischargeDateString(Context context) {
        return _dischargeDateInfo == null ? null : _dischargeDateInfo.getString(context);
    }

    public void setDischargeDateInfo(StringBox dischargeDateInfo) {
        _dischargeDateInfo = dischargeDateInfo;
    }

    public String getProviderName(Context context) {
        return _providerNameInfo == null ? null : _providerNameInfo.getString(context);
    }

    public void setProviderNameInfo(StringBox providerNameInfo) {
        _providerNameInfo = providerNameInfo;
    }

    public String getDepartmentName(Context context) {
        return _departmentNameInfo == null ? null : _departmentNameInfo.getString(context);
    }

    public void setDepartmentNameInfo(StringBox departmentNameInfo) {
        _departmentNameInfo = departmentNameInfo;
    }

    public DateViewModel getDateViewModel() {
        return _dateViewModel;
    }

    public void setDateViewModel(DateViewModel dateViewModel) {
        _dateViewModel = dateViewModel;
    }

    public PEChangeObservable<Boolean> getIndicateUnreadObservable() {
        return _indicateUnreadObservable;
    }

    /**
     * Pushes the value into the same observable that getIndicateUnreadObservable returns, so
     * anything bound to it reads the new state.
     */
    public void setShowUnreadIndicator(boolean show) {
        _indicateUnreadObservable.setValue(show);
    }

    public boolean showExternalIcon() {
        return _showExternalIcon;
    }

    public void setShowExternalIcon(boolean showIcon) {
        _showExternalIcon = showIcon;
    }

    public boolean isPastDetailsAvailable() {
        return _pastDetailsAvailable;
    }

    public void setPastDetailsAvailable(boolean pastDetailsAvailable) {
        this._pastDetailsAvailable = pastDetailsAvailable;
    }

    public boolean isClinicalNoteAvailable(){
        return _clinicalNoteAvailable;
    }

    public void setClinicalNoteAvailable(boolean clinicalNoteAvailable){
        _clinicalNoteAvailable = clinicalNoteAvailable;
    }

    public IconTextButtonViewModel getNotesButtonViewModel() {
        return _notesButtonViewModel;
    }

    public void setNotesButtonViewModel(IconTextButtonViewModel notesButtonViewModel) {
        _notesButtonViewModel = notesButtonViewModel;
    }

    public IconTextButtonViewModel getAvsButtonViewModel() {
        return _avsButtonViewModel;
    }

    public void setAvsButtonViewModel(IconTextButtonViewModel avsButtonViewModel) {
        _avsButtonViewModel = avsButtonViewModel;
    }

    public void setShowAvsButton(boolean showAvsButton) {
        _showAvsButton = showAvsButton;
    }
    public boolean showAvsButton() {
        return _showAvsButton;
    }

    public void setShowNotesButton(boolean showNotesButton) {
        _showNotesButton = showNotesButton;
    }
    public boolean showNotesButton() {
        return _showNotesButton;
    }

    /**
     * Callbacks for row taps; updateBadgeCount is called only when the appointment was still
     * marked not viewed at the moment of the tap.
     */
    public interface IPastAppointmentItemViewModelDelegate {
        void openNotes(Appointment appointment);
        void openPastAppointment(Appointment appointment);
        void updateBadgeCount();
        void showPastExternalDataPopup(Appointment appointment);
    }
}
