/*
 * Bundles the result of responding to an offer, namely the service response, the updated offer and
 * the old CSN, into one Parcelable.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.appointments.Services.RespondToOfferResponse;

public class OfferUpdate implements Parcelable
{
    public Offer _updatedOffer;
    public String _oldCSN;
    public RespondToOfferResponse _response;

    public OfferUpdate()
    {
    }
    /**
     * Reads in the same order writeToParcel writes: response, then updated offer, then old CSN.
     */
    public OfferUpdate(Parcel in)
    {
        _response = in.readParcelable(RespondToOfferResponse.class.getClassLoader());
        _updatedOffer = in.readParcelable(Offer.class.getClassLoader());
        _oldCSN = in.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeParcelable(_response, i);
        parcel.writeParcelable(_updatedOffer, i);
        parcel.writeString(_oldCSN);
    }

    public static final Creator<OfferUpdate> CREATOR = new Creator<OfferUpdate>() {
        @Override
        public OfferUpdate createFromParcel(Parcel in) {
            return new OfferUpdate(in);
        }

        @Override
        public OfferUpdate[] newArray(int size) {
            return new OfferUpdate[size];
        }
    };
}
