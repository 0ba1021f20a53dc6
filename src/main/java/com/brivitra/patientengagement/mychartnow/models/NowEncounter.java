/*
 * Holds one encounter as Gson fills it from JSON through its SerializedName fields, and passes
 * between Android components as a Parcelable. Display text and icons are not stored here. Methods
 * such as getStartDateString, getShortDescription and the welcome getters pass the stored context
 * ID, dates or this object to NowContextID, which picks the wording and resources. A nested Gson
 * adapter factory reads the Features array and drops entries without an activity. The IPEEncounter
 * methods expose the serial number, the URI and the unique identifier, and filter the patient's
 * alerts down to encounter alerts.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.alerts.IPEEncounterAlert;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NowEncounter implements Parcelable, IPEEncounter {
    /**
     * The adapter factory applies only to this field, so the activity filtering happens only when
     * this list is read.
     */
    @JsonAdapter(FeatureAdapterFactory.class)
    @SerializedName("Features")
    private ArrayList<Feature> _features;
    @SerializedName("ContactSerialNumber")
    private String _contactSerialNumber;
    @SerializedName("EncounterURI")
    private String _encounterUri;
    @SerializedName("UniqueContactIdentifier")
    private String _uniqueContactIdentifier;
    @SerializedName("NowContextID")
    private NowContextID _nowContextID;
    @SerializedName("DepartmentName")
    private String _departmentName;
    @SerializedName("LocationName")
    private String _locationName;
    @SerializedName("StartInstant")
    private Date _startInstant;
    @SerializedName("EndInstant")
    private Date _endInstant;

    @SerializedName("EncounterReasons")
    private ArrayList<EncounterReason> _encounterReasons;
    /**
     * Leaves every field null until it is filled in.
     */
    NowEncounter() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing one without the
     * other shifts every later value. -1 marks a null context ID, and any other int is an ordinal;
     * for example, 1 reads back as Inpatient.
     */
    private NowEncounter(Parcel in) {
        int nowContextIDInt = in.readInt();
        this._nowContextID = nowContextIDInt == -1 ? null : NowContextID.values()[nowContextIDInt];
        this._contactSerialNumber = in.readString();
        this._departmentName = in.readString();
        this._locationName = in.readString();

        long dateMillis = in.readLong();
        // Long.MIN_VALUE is the null marker for both dates, so a real date at that exact instant
        // would read back as null.
        _startInstant = dateMillis == Long.MIN_VALUE ? null : new Date(dateMillis);
        dateMillis = in.readLong();
        _endInstant = dateMillis == Long.MIN_VALUE ? null : new Date(dateMillis);

        this._encounterReasons = in.createTypedArrayList(EncounterReason.CREATOR);
        this._features = in.createTypedArrayList(Feature.CREATOR);
        this._encounterUri = in.readString();

        this._uniqueContactIdentifier = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing the ordinal ties parcel data to the enum's declaration order.
        dest.writeInt(this._nowContextID == null ? -1 : this._nowContextID.ordinal());
        dest.writeString(this._contactSerialNumber);
        dest.writeString(this._departmentName);
        dest.writeString(this._locationName);

        dest.writeLong(_startInstant == null ? Long.MIN_VALUE : _startInstant.getTime());
        dest.writeLong(_endInstant == null ? Long.MIN_VALUE : _endInstant.getTime());

        dest.writeTypedList(this._encounterReasons);
        dest.writeTypedList(this._features);
        dest.writeString(this._encounterUri);

        dest.writeString(this._uniqueContactIdentifier);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NowEncounter> CREATOR = new Creator<NowEncounter>() {
        @Override
        public NowEncounter createFromParcel(Parcel in) {
            return new NowEncounter(in);
        }

        @Override
        public NowEncounter[] newArray(int size) {
            return new NowEncounter[size];
        }
    };

    public ArrayList<Feature> getFeatures() {
        return _features;
    }


    /**
     * Builds an adapter only for an ArrayList parameterized with Feature. A raw ArrayList or any
     * other element type gets null, which declines the type.
     */
    class FeatureAdapterFactory implements TypeAdapterFactory {

        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Type type_ = type.getType();
            if (type.getRawType() != ArrayList.class) {
                return null;
            }
            if (!(type_ instanceof ParameterizedType)) {
                return null;
            }

            // An ArrayList has a single type argument, the element type.
            Type elementType = ((ParameterizedType) type_).getActualTypeArguments()[0];
            TypeAdapter<?> b;
            if (elementType == TypeToken.get(Feature.class).getType()) {
                b = newFeatureArrayListAdapter(gson.getAdapter(Feature.class));
            } else {
                return null;
            }
            // The cast holds because this line is reached only when T is ArrayList<Feature>.
            return (TypeAdapter<T>) b;
        }

        private TypeAdapter<ArrayList<Feature>> newFeatureArrayListAdapter(final TypeAdapter<Feature> featureTypeAdapter) {
            TypeAdapter<ArrayList<Feature>> b = new TypeAdapter<ArrayList<Feature>>() {
                @Override
                public void write(JsonWriter out, ArrayList<Feature> value) throws IOException {
                    // A null list is written as JSON null. Features are written as they are, with
                    // no activity filtering on output.
                    if (value == null) {
                        out.nullValue();
                        return;
                    }
                    out.beginArray();
                    for (Feature feature: value) {
                        featureTypeAdapter.write(out, feature);
                    }
                    out.endArray();
                }

                @Override
                public ArrayList<Feature> read(JsonReader in) throws IOException {
                    // JSON null reads back as a null list rather than an empty one.
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }

                    ArrayList<Feature> featureList = new ArrayList<>();
                    in.beginArray();
                    while (in.hasNext()) {
                        // For example, an array of three features where the second has no activity
                        // yields a list of two.
                        Feature feature = featureTypeAdapter.read(in);
                        // Ignore all features without an activity
                        if (feature != null && feature.getActivity() != null) {
                            featureList.add(feature);
                        }
                    }
                    in.endArray();

                    return featureList;
                }
            };
            return b;
        }
    }

    @Override
    public String getIdentifier() {
        return this._contactSerialNumber;
    }

    @Override
    public String getWebServiceUrl(UrlType urlType) {
        // Returns the same URI for every url type.
        return this._encounterUri;
    }

    @Override
    public String getUniversalIdentifier() {
        return this._uniqueContactIdentifier;
    }

    @Override
    public List<IPEEncounterAlert> getAlerts(IPEPatient patient) {
        // Builds a new list on each call, keeping the patient's alert order and only the alerts
        // that are encounter alerts.
        List<IPEEncounterAlert> encounterAlerts = new ArrayList<>();
        for (IPEAlert alert : patient.getAlerts()) {
            if (alert instanceof IPEEncounterAlert) {
                encounterAlerts.add((IPEEncounterAlert) alert);
            }
        }
        return encounterAlerts;
    }

    @Override
    public String getNowContext() {
        // Returns the serialized name, such as "1", not uniqueIdentifier.
        return NowContextID.getStringFromValue(this._nowContextID);
    }

    /**
     * @return A CharSequence representation of the encounter's start date, getting its formatting from {@link NowContextID}
     */
    public CharSequence getStartDateString(Context context) {
        // These guards mean NowContextID always gets a non-null date and Context. None still
        // returns "" through its default.
        if (_startInstant == null) {
            return "";
        }

        if (this._nowContextID == null || context == null) {
            return "";
        }
        return this._nowContextID.getStartDateString(context, this._startInstant);
    }

    /**
     * @return A CharSequence representation of the encounter's end date, getting its formatting from {@link NowContextID}
     */
    public CharSequence getEndDateString(Context context) {
        // For Inpatient, an end date before today also comes back as "".
        if (_endInstant == null) {
            return "";
        }

        if (this._nowContextID == null || context == null) {
            return "";
        }
        return this._nowContextID.getEndDateString(context, this._endInstant);
    }

    /**
     * @return A short string formatted from this encounter and the given {@link PatientContext}
     */
    public CharSequence getShortDescription(Context context, PatientContext patientContext) {
        if (this._nowContextID != null) {
            return this._nowContextID.getShortDescription(context, patientContext);
        }
        return "";
    }

    /**
     * @return The drawable icon for this encounter's nowContextID.
     */
    public int getIcon() {
        if (this._nowContextID != null) {
            return this._nowContextID.getIcon();
        }
        return 0;
    }

    /**
     * @return The nowContextID of this object.
     */
    public NowContextID getNowContextID() {
        return this._nowContextID;
    }

    /**
     * @return The departmentName for this Now encounter.
     */
    public String getDepartmentName() {
        return this._departmentName;
    }

    /**
     * @return The locationName for this Now encounter.
     */
    public String getLocationName() {
        return this._locationName;
    }

    /**
     * @return The formatted welcome greeting string
     */
    public CharSequence getWelcomeGreeting(Context context, PatientContext patientContext) {
        if (this._nowContextID != null) {
            return this._nowContextID.getWelcomeGreeting(context, patientContext, this);
        }
        // Returns null here rather than the "" that getShortDescription uses.
        return null;
    }

    /**
     * @return The formatted welcome header string
     */
    public CharSequence getWelcomeHeader(Context context, PatientContext patientContext) {
        if (this._nowContextID != null) {
            return this._nowContextID.getWelcomeHeader(context, patientContext, this);
        }
        return null;
    }

    /**
     * Returns the reasons for this encounter.
     */
    public ArrayList<EncounterReason> getEncounterReasons() {
        return _encounterReasons;
    }
}
