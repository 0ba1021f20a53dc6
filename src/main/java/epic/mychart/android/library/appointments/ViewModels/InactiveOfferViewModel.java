/*
 * Holds the prompt text for an inactive wait-list offer, built on demand from the entry through
 * AppointmentDisplayManager once a Context is supplied.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.customobjects.StringBox;

/**
 * InactiveOfferViewModel is the view model for the prompt that informs the user that they have an inactive offer.
 */
public class InactiveOfferViewModel implements AppointmentListItemViewModel {

    /**
     * Assigned in the constructor and not reassigned, so it is non-null after construction.
     */
    private StringBox _textInfo;

    public InactiveOfferViewModel(final WaitListEntry entry) {
        // Captures the entry and defers building the string until getText supplies a Context.
        _textInfo = new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
            @Override
            public String generateString(Context context) {
                return AppointmentDisplayManager.getOfferStatusPromptString(context, entry);
            }
        });
    }

    public String getText(Context context) { return _textInfo == null ? null : _textInfo.getString(context); }

}
