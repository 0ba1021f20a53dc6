package epic.mychart.android.library.medications;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A class defining a Medication object to be used for displaying in the medication refill list
 */
public class MedicationForRefill implements Parcelable
{
    private String detailedText;
    private String refillText;
    private boolean selected;
    private Medication medication;
    private String refillComment;


    /**
     * Constructor for the MedicationForRefill class
     *
     * @param med - a medication
     */
    public MedicationForRefill(Medication med, Context context)
    {
        // The description and refill text are computed once here. Later changes to the medication,
        // or a call to setMedication, do not refresh them.
        this.medication = med;
        setDetailedText(MedicationDisplayManager.getMedicationDescription(med, context));
        setRefillText(MedicationDisplayManager.getMedicationRefillText(med, context));
        setRefillComment("");
    }

    /**
     * Constructor to create a MedicationForRefill object from the Parcelable interface.
     *
     * @param in - the parcel containing the information needed to display the Medication object in the refill list
     */
    public MedicationForRefill(Parcel in)
    {
        // Reads must follow the same order as writeToParcel. "selected" is not parceled, so a
        // recreated instance always starts unselected.
        detailedText = in.readString();
        refillText = in.readString();
        // The medication is read with this class's loader so that its Parcelable creator can be
        // found.
        medication = in.readParcelable(getClass().getClassLoader());
        refillComment = in.readString();
    }

    public String getDetailedText()
    {
        return detailedText;
    }

    public void setDetailedText(String detailedText)
    {
        this.detailedText = detailedText;
    }

    public String getRefillText()
    {
        return refillText;
    }

    public void setRefillText(String refillText)
    {
        this.refillText = refillText;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public Medication getMedication()
    {
        return medication;
    }

    public void setMedication(Medication medication)
    {
        this.medication = medication;
    }

    public String getRefillComment()
    {
        return refillComment;
    }

    public void setRefillComment(String refillComment)
    {
        this.refillComment = refillComment;
    }

    /**
     * Unlike the description and refill text, the name is recomputed from the current medication
     * on every call.
     */
    public String getName(Context context){
        return MedicationDisplayManager.getDisplayName(medication, context);
    }

    /**
     * Throws if no medication was set.
     */
    public String getID(){
        return medication.getId();
    }
    public Pharmacy getFillPharmacy(){
        return medication.getPharmacy();
    }


    /**
     * A method used for parceling
     *
     * @param dest the target object into which the parcel contents should be written
     * @param flags the flags that further specify the object
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order must match the reading constructor: detailed text, refill text,
        // medication, comment.
        dest.writeString(detailedText);
        dest.writeString(refillText);
        dest.writeParcelable(medication, flags);
        dest.writeString(refillComment);
    }

    /**
     * A method used for parceling
     *
     * @return 0
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Lets Android know how to create the object
     */
    public static final Creator<MedicationForRefill> CREATOR = new Creator<MedicationForRefill>()
    {
        @Override
        public MedicationForRefill createFromParcel(Parcel in)
        {
            return new MedicationForRefill(in);
        }

        @Override
        public MedicationForRefill[] newArray(int size)
        {
            return new MedicationForRefill[size];
        }
    };
}
