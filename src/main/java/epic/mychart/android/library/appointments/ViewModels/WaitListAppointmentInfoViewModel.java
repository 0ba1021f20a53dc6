/*
 * Turns an auto wait list appointment into display text for a wait list offer. The constructor
 * picks the header resource from appointmentExists and wraps the optional date, visit type,
 * provider and department in boxes. Each getter resolves its box against a Context and returns
 * null where no box was made. The time string is not stored: it is formatted from the appointment
 * on every call.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.AutoWaitListAppointment;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.shared.ViewModels.DateViewModel;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.Date;
import java.util.TimeZone;

/**
 * A view model for the appointment info in the wait list offer
 */

public class WaitListAppointmentInfoViewModel
{
    private StringBox _headerInfo;
    private DateViewModel _dateModel;
    private StringBox _visitTitleInfo;
    private StringBox _providerNameInfo;
    private StringBox _departmentNameInfo;
    /**
     * Kept so getTimeString can format the time later, once a Context is available.
     */
    private AutoWaitListAppointment _appointment;

    public WaitListAppointmentInfoViewModel(@NonNull AutoWaitListAppointment appointment, boolean appointmentExists)
    {
        _appointment = appointment;
        // true gives the scheduled appointment title; false gives the new appointment title.
        int headerString = appointmentExists ? R.string.wp_wait_list_offer_scheduled_appointment_title : R.string.wp_wait_list_offer_new_appointment_title;
        _headerInfo = new StringBox.StringResourceBox(headerString);

        Date date = appointment.getDateTime();
        TimeZone timeZone = appointment.getTimeZone();

        // With no date, _dateModel stays null and getDateModel returns null. getTimeString checks
        // the date separately.
        if (date != null)
        {
            _dateModel = new DateViewModel(date, timeZone);
        }

        // Created whether or not a provider or date exists, so the null branch in getVisitTitle is
        // not reached after construction.
        _visitTitleInfo = new StringBox.ConcreteStringBox(appointment.getVisitTypeName());

        Provider provider = appointment.getProvider();
        // The department is only reached through the provider. Without a provider, both the
        // provider name and the department name come back null.
        if (provider != null)
        {
            _providerNameInfo = new StringBox.ConcreteStringBox(provider.getName());

            Department department = provider.getDepartment();
            if (department != null)
            {
                _departmentNameInfo = new StringBox.ConcreteStringBox(department.getName());
            }
        }
    }

    /**
     * Returns the header of this item
     */
    @Nullable
    public String getHeaderString(@NonNull Context context)
    {
        // The constructor always sets _headerInfo, so this returns the resolved header resource.
        return _headerInfo == null ? null : _headerInfo.getString(context);
    }

    /**
     * Returns the date model of this item
     */
    @Nullable
    public DateViewModel getDateModel()
    {
        return _dateModel;
    }

    /**
     * Returns the time string of this item
     */
    @Nullable
    public String getTimeString(@NonNull Context context)
    {
        // The date is read again from the appointment, so this stays null exactly when
        // getDateModel is null.
        Date date = _appointment.getDateTime();
        if (date == null)
        {
            return null;
        }

        // Formats only the time part, using the appointment's own time zone, the same one given to
        // the DateViewModel.
        return DateUtil.dateToString(context, date, DateUtil.DateFormatType.TIME, _appointment.getTimeZone());
    }

    /**
     * Returns the title of this item
     */
    @Nullable
    public String getVisitTitle(@NonNull Context context)
    {
        return _visitTitleInfo == null ? null : _visitTitleInfo.getString(context);
    }

    /**
     * Returns the provider name
     */
    @Nullable
    public String getProviderName(@NonNull Context context)
    {
        return _providerNameInfo == null ? null : _providerNameInfo.getString(context);
    }

    /**
     * Returns the department name
     */
    @Nullable
    public String getDepartmentName(@NonNull Context context)
    {
        // Null when the provider or its department was missing at construction.
        return _departmentNameInfo == null ? null : _departmentNameInfo.getString(context);
    }
}
