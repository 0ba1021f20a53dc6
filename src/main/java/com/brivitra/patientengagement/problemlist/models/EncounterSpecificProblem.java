/*
 * Holds one problem recorded for an encounter, read from JSON by Gson under the keys in its
 * annotations and passed between Android components as a Parcelable. Its five immutable values are
 * set once, either by the public constructor or by reading a Parcel in the same order
 * writeToParcel wrote them. It also acts as a source of inline education: the DIAGNOSES context
 * type plus the problem ID name the content, and education is offered when either the shared
 * education provider has that context or the data flag says so.
 */
package com.brivitra.patientengagement.problemlist.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.google.gson.annotations.SerializedName;

/**
 * Model object for an encounter-specific problem.
 */
public class EncounterSpecificProblem implements Parcelable, IInlineEducationSource {

    /**
     * Gson fills these final fields by reflection from the named JSON keys, so none of the
     * constructors runs for objects built from JSON.
     */
    @SerializedName("ID")
    private final String _problemId;

    @SerializedName("Name")
    private final String _name;

    @SerializedName("IsPrincipal")
    private final boolean _principal;

    @SerializedName("IsResolved")
    private final boolean _resolved;

    @SerializedName("HasEducationSource")
    private final boolean _hasEducationSource;

    /**
     * Reads the fields in exactly the order writeToParcel writes them (ID, name, then three flag
     * bytes); changing one side without the other would shift every later value.
     */
    private EncounterSpecificProblem(final Parcel in) {
        _problemId = in.readString();
        _name = in.readString();
        // Booleans travel as single bytes, where any non-zero byte reads back as true and
        // writeToParcel writes 1 or 0.
        _principal = in.readByte() != 0;
        _resolved = in.readByte() != 0;
        _hasEducationSource = in.readByte() != 0;
    }

    public EncounterSpecificProblem(final String problemId,
                                    final String name, 
                                    final boolean isPrincipal,
                                    final boolean isResolved,
                                    final boolean hasEducationSource) {
        _problemId = problemId;
        _name = name;
        _principal = isPrincipal;
        _resolved = isResolved;
        _hasEducationSource = hasEducationSource;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(_problemId);
        dest.writeString(_name);
        dest.writeByte((byte) (_principal ? 1 : 0));
        dest.writeByte((byte) (_resolved ? 1 : 0));
        dest.writeByte((byte) (_hasEducationSource ? 1 : 0));
    }

    /**
     * Returns 0 because no field holds a file descriptor or other special object.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this creator to rebuild instances and typed arrays, including the arrays in
     * EncounterSpecificProblemArray.
     */
    public static final Creator<EncounterSpecificProblem> CREATOR = new Creator<EncounterSpecificProblem>() {
        @Override
        public EncounterSpecificProblem createFromParcel(final Parcel in) {
            return new EncounterSpecificProblem(in);
        }

        @Override
        public EncounterSpecificProblem[] newArray(final int size) {
            return new EncounterSpecificProblem[size];
        }
    };

    public String getProblemId() {
        return _problemId;
    }

    /**
     * The name of the problem.
     */
    public String getName() {
        return _name;
    }

    /**
     * Whether or not this problem is marked as principal/main on the set of problems.
     */
    public boolean isPrincipal() {
        return _principal;
    }

    /**
     * Whether the encounter-specific problem is resolved or not.
     */
    @SuppressWarnings("unused")
    public boolean isResolved() {
        return _resolved;
    }

    /**
     * @return True if this encounter-specific problem has educational content to display; False otherwise.
     */
    @Override
    public boolean hasEducationSource() {
        // True if the shared provider reports the DIAGNOSES context as available or the JSON flag
        // is set; the provider is asked first, so its check runs on every call, even when the flag
        // alone would be enough.
        return InlineEducationContextProvider.getInlineEducationContextProviderInstance().isContextAvailable(getInlineEducationContext()) || _hasEducationSource;
    }

    @Override
    public InlineEducationContextProvider.InlineEducationType getInlineEducationContext() {
        return InlineEducationContextProvider.InlineEducationType.DIAGNOSES;
    }

    @Override
    public String getInlineEducationContextID() {
        // The problem ID doubles as the key for looking up education content, so a null ID here
        // gives a null context ID.
        return _problemId;
    }

    @Override
    public String getInlineEducationSearchTerm() {
        return ""; //We only use IDs for Encounter-Specific Problems
    }
}
