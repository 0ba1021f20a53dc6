/*
 * Records that a message was sent, carrying whether single-recipient information is available and
 * which escalation provider was used, and passes between components as a Parcelable. Fields go
 * into the parcel as the change-action type's int value, then a one-element boolean array, then
 * the provider. The parcel constructor reads them back in that same order.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageSentChangeAction extends ToDoChangeAction
                                        implements Parcelable
{
    private boolean _singleRecipientInfoAvailable;
    EscalationProvider _provider;

    public MessageSentChangeAction() {
    }

    public MessageSentChangeAction(Parcel in) {
        // The type is restored from its int value here instead of through the superclass
        // constructor, which only the three-argument constructor calls.
        _changeActionType = ToDoChangeAction.ChangeActionType.fromInt(in.readInt());
        boolean[] singleRecipientInfoAvailable = new boolean[1];
        in.readBooleanArray(singleRecipientInfoAvailable);
        _singleRecipientInfoAvailable = singleRecipientInfoAvailable[0];
        // The provider's own class loader is passed so its Parcelable creator can be found when
        // reading.
        _provider = in.readParcelable(EscalationProvider.class.getClassLoader());
    }

    public static final Creator<MessageSentChangeAction> CREATOR = new Creator<MessageSentChangeAction>() {
        @Override
        public MessageSentChangeAction createFromParcel(Parcel in) {
            return new MessageSentChangeAction(in);
        }

        @Override
        public MessageSentChangeAction[] newArray(int size) {
            return new MessageSentChangeAction[size];
        }
    };

    public MessageSentChangeAction(ChangeActionType changeActionType, boolean singleRecipientInfoAvailable, EscalationProvider provider) {
        super(changeActionType);
        this._singleRecipientInfoAvailable = singleRecipientInfoAvailable;
        _provider = provider;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_changeActionType.getValue());
        dest.writeBooleanArray(new boolean[]{_singleRecipientInfoAvailable});
        dest.writeParcelable(_provider, flags);
    }

    public boolean isSingleRecipientInfoAvailable() {
        return _singleRecipientInfoAvailable;
    }

    public EscalationProvider getProvider() {
        return _provider;
    }
}
