/*
 * Wraps a StringBox as an appointment list item whose message text is resolved only when asked
 * for, against a given Context.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.customobjects.StringBox;

public class GenericMessageViewModel implements AppointmentListItemViewModel {
    private StringBox _messageStringInfo;

    public GenericMessageViewModel(final StringBox stringBox) {
        _messageStringInfo = stringBox;
    }

    public String getMessage(Context context) {
        // If the object was built with a null StringBox, this call throws a NullPointerException.
        return _messageStringInfo.getString(context);
    }
}
