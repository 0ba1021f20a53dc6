/*
 * Holds the full detail of one test result and fills it in from an XML response or from an Android
 * Parcel. parse walks the XML element by element and stores each known child into a field or a
 * header setter, including nested lists built by XmlUtil. writeToParcel and the Parcel constructor
 * must write and read the same values in exactly the same order, so any new field has to be added
 * at the same position in both. The inline-education methods use the organization, name and object
 * ID to decide whether education is offered, and which context and search term go with it.
 */
package epic.mychart.android.library.testresults;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IObject;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.ObjectList;
import epic.mychart.android.library.customobjects.ParcelableList;
import epic.mychart.android.library.messages.MessageRecipient;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Contains all information about a test result.
 */
public class TestResultDetail extends TestResultHeader implements IInlineEducationSource, IObject, IParcelable {
    /**
     * Every list field starts as an empty ParcelableList, so getters return a non-null list until
     * parse or the Parcel constructor replaces it.
     */
    private ParcelableList<TestComment> _comments = new ParcelableList<>(0);
    private ParcelableList<TestComponent> _components = new ParcelableList<>(0);
    /**
     * The seven boolean fields from here down are packed into a single boolean array for
     * parceling, in the order shown in writeToParcel.
     */
    private boolean _hasScans;
    private String _impression;
    private boolean _isECG;
    private String _narrative;
    private ParcelableList<MessageRecipient> _recipients = new ParcelableList<>(0);
    private String _resultNote;
    private boolean _showFlag;
    private ParcelableList<TestTranscription> _transcriptions = new ParcelableList<>(0);
    private ParcelableList<TestTranscription> _htmlTranscriptions = new ParcelableList<>(0);
    private ParcelableList<TestResultAddenda> _addenda = new ParcelableList<>(0);
    private ParcelableList<TestResultAddenda> _htmlAddenda = new ParcelableList<>(0);
    private boolean _hasRTFComponents;
    private String _htmlNarrativeImpression;
    private ParcelableList<TestSpecimen> _specimens = new ParcelableList<>(0);
    private String _fdiID;
    private ParcelableList<TestScan> _scans = new ParcelableList<>(0);
    private PatientContext _patientContext;
    private EncounterContext _encounterContext;
    private boolean _hasEducationSource;
    private String _encryptedOrderID;
    private boolean _shouldUseCustomReport;
    private boolean _hasAccessToCommCenter;

    /**
     * Creates a TestResultDetail with default parameters.
     */
    public TestResultDetail() {
        // No-op.
    }

    /**
     * Creates a TestResultDetail with parcel data.
     */
    public TestResultDetail(Parcel parcel) {
        // Runs the default constructor first so the list fields have their empty defaults before
        // being overwritten from the parcel.
        this();

        // The array length must equal the seven flags written in writeToParcel;
        // Parcel.readBooleanArray throws when the stored length differs, so adding a flag means
        // changing both places.
        boolean[] boolArray = new boolean[7];
        // Each list travels as a Bundle, read with this class's loader so the element classes can
        // be found when the Bundle is unpacked.
        _comments = new ParcelableList<>(parcel.readBundle(getClass().getClassLoader()));
        _components = new ParcelableList<>(parcel.readBundle(getClass().getClassLoader()));
        parcel.readBooleanArray(boolArray);
        // Indexes 0 to 6 map back to the flags in the order writeToParcel listed them; swapping
        // two indexes would silently exchange their values.
        _hasScans = boolArray[0];
        _isECG = boolArray[1];
        _showFlag = boolArray[2];
        _hasRTFComponents = boolArray[3];
        _hasEducationSource = boolArray[4];
        _shouldUseCustomReport = boolArray[5];
        _hasAccessToCommCenter = boolArray[6];
        // Reads continue in the same sequence as the writes, as strings and bundles cannot be told
        // apart in a Parcel, so one misplaced read shifts every later value.
        _impression = parcel.readString();
        _narrative = parcel.readString();
        _htmlNarrativeImpression = parcel.readString();
        _recipients = new ParcelableList<>(parcel.readBundle(getClass().getClassLoader()));
        _resultNote = parcel.readString();
        _transcriptions = new ParcelableList<>(parcel.readBundle(getClass().getClassLoader()));
        _htmlTranscriptions = new ParcelableList<>(parcel.readBundle(getClass().getClassLoader()));
        _addenda = new ParcelableList<>(parcel.readBundle(getClass().getClassLoader()));
        _htmlAddenda = new ParcelableList<>(parcel.readBundle(getClass().getClassLoader()));
        // Header preview fields are read here in their written order, between the HTML addenda and
        // the specimens.
        _previewBody = parcel.readString();
        _previewName = parcel.readString();
        _previewBody = parcel.readString();  // writeToParcel writes previewBody twice
        _previewUrl = parcel.readString();
        _specimens = new ParcelableList<>(parcel.readBundle(getClass().getClassLoader()));
        _fdiID = parcel.readString();
        _scans = new ParcelableList<>(parcel.readBundle(getClass().getClassLoader()));
        _encryptedOrderID = parcel.readString();
    }

    /**
     * Writes lists as Bundles, flags as one array, then strings, in the exact order the Parcel
     * constructor reads them back.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeBundle(_comments.toBundle());
        parcel.writeBundle(_components.toBundle());
        // Flag order here defines the index each flag gets in the Parcel constructor: hasScans 0,
        // isECG 1, showFlag 2, hasRTFComponents 3, hasEducationSource 4, shouldUseCustomReport 5,
        // hasAccessToCommCenter 6.
        parcel.writeBooleanArray(new boolean[]{_hasScans, _isECG, _showFlag, _hasRTFComponents, _hasEducationSource, _shouldUseCustomReport, _hasAccessToCommCenter});
        parcel.writeString(_impression);
        parcel.writeString(_narrative);
        parcel.writeString(_htmlNarrativeImpression);
        parcel.writeBundle(_recipients.toBundle());
        parcel.writeString(_resultNote);
        parcel.writeBundle(_transcriptions.toBundle());
        parcel.writeBundle(_htmlTranscriptions.toBundle());
        parcel.writeBundle(_addenda.toBundle());
        parcel.writeBundle(_htmlAddenda.toBundle());
        parcel.writeString(_previewBody);
        parcel.writeString(_previewName);
        parcel.writeString(_previewBody);
        parcel.writeString(_previewUrl);
        parcel.writeBundle(_specimens.toBundle());
        parcel.writeString(_fdiID);
        parcel.writeBundle(_scans.toBundle());
        parcel.writeString(_encryptedOrderID);
    }

    /**
     * Android's Parcelable machinery uses this creator to rebuild instances through the Parcel
     * constructor and to allocate typed arrays.
     */
    public static final Parcelable.Creator<TestResultDetail> CREATOR = new Parcelable.Creator<TestResultDetail>() {
        @Override
        public TestResultDetail createFromParcel(Parcel in) {
            return new TestResultDetail(in);
        }

        @Override
        public TestResultDetail[] newArray(int size) {
            return new TestResultDetail[size];
        }
    };

    /**
     * Reads children of the element named by tag, advancing one event at a time for as long as
     * XmlUtil.checkParseLoop allows; only start tags are acted on, and unknown elements are
     * skipped while their own children are still visited by the same loop.
     */
    @Override
    public void parse(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (XmlUtil.checkParseLoop(parser, eventType, tag)) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // Element names are lowercased and stripped of any namespace prefix, so
                    // matching against the lowercase case labels is case-insensitive.
                    String elementName = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(parser));
                    switch (elementName) {
                        case "objectid":
                            setObjectId(parser.nextText());
                            break;
                        case "name":
                            setName(parser.nextText());
                            break;
                        case "isabnormal":
                            // Boolean.parseBoolean yields true only for the text "true" in any
                            // letter case; "1", "yes", empty or null all give false.
                            setIsAbnormal(Boolean.parseBoolean(parser.nextText()));
                            break;
                        case "isresulttimenull":
                            setIsResultTimeNull(Boolean.parseBoolean(parser.nextText()));
                            break;
                        case "orderedby":
                            setOrderedBy(parser.nextText());
                            break;
                        case "read":
                            setRead(Boolean.parseBoolean(parser.nextText()));
                            break;
                        case "resultdate":
                            // The parsed date is handed straight to the header setter, so whatever
                            // DateUtil returns for text it cannot read is stored as is.
                            Date resultDate = DateUtil.stringToDate(parser.nextText());
                            setResultDate(resultDate);
                            break;
                        case "status":
                            setStatus(parser.nextText());
                            break;
                        case "dat":
                            setDat(parser.nextText());
                            break;
                        case "comments":
                            // Each list helper gets the item element name, the closing container
                            // name and the item class, and its result replaces the current list.
                            _comments = XmlUtil.parseParcelableList(parser, "Comment", "Comments", TestComment.class);
                            break;
                        case "components":
                            _components = XmlUtil.parseParcelableList(parser, "Component", "Components", TestComponent.class);
                            break;
                        case "hasscans":
                            _hasScans = Boolean.parseBoolean(parser.nextText());
                            break;
                        case "impression":
                            // Plain-text impression, narrative and result note go through
                            // fixNewLines, while the HTML narrative impression is stored
                            // unchanged.
                            _impression = StringUtil.fixNewLines(parser.nextText());
                            break;
                        case "isecg":
                            _isECG = Boolean.parseBoolean(parser.nextText());
                            break;
                        case "narrative":
                            _narrative = StringUtil.fixNewLines(parser.nextText());
                            break;
                        case "recipients":
                            _recipients = XmlUtil.parseParcelableList(parser, "WPMessageRecipient", "Recipients", MessageRecipient.class);
                            break;
                        case "resultnote":
                            _resultNote = StringUtil.fixNewLines(parser.nextText());
                            break;
                        case "showflag":
                            _showFlag = Boolean.parseBoolean(parser.nextText());
                            break;
                        case "transcriptions":
                            _transcriptions = XmlUtil.parseParcelableList(parser, "Transcription", "Transcriptions", TestTranscription.class);
                            break;
                        case "htmltranscriptions":
                            // HTML transcriptions reuse the "Transcription" item element but close
                            // on "HtmlTranscriptions", which keeps them separate from the plain
                            // list.
                            _htmlTranscriptions = XmlUtil.parseParcelableList(parser, "Transcription", "HtmlTranscriptions", TestTranscription.class);
                            break;
                        case "addenda":
                            _addenda = XmlUtil.parseParcelableList(parser, "Addendum", "Addenda", TestResultAddenda.class);
                            break;
                        case "htmladdenda":
                            _htmlAddenda = XmlUtil.parseParcelableList(parser, "Addendum", "HtmlAddenda", TestResultAddenda.class);
                            break;
                        case "previewbody":
                            setPreviewBody(parser.nextText());
                            break;
                        case "previewname":
                            setPreviewName(parser.nextText());
                            break;
                        case "previewproviderphotourl":
                            // The preview provider photo URL element is stored through
                            // setImageUrl.
                            setImageUrl(parser.nextText());
                            break;
                        case "hasrtfcomponents":
                            _hasRTFComponents = Boolean.parseBoolean(parser.nextText());
                            break;
                        case "htmlnarrativeimpression":
                            _htmlNarrativeImpression = parser.nextText();
                            break;
                        case "specimens":
                            _specimens = XmlUtil.parseParcelableList(parser, "Specimen", "Specimens", TestSpecimen.class);
                            break;
                        case "fdiid":
                            _fdiID = parser.nextText();
                            break;
                        case "scans":
                            _scans = XmlUtil.parseParcelableList(parser, "Scan", "Scans", TestScan.class);
                            break;
                        case "organization":
                            // The organization is parsed as its own nested element and then set
                            // through the overridden setOrganization, which also copies it onto
                            // the comments.
                            OrganizationInfo organizationInfo = new OrganizationInfo();
                            organizationInfo.parse(parser, "Organization");
                            // Only comments already parsed receive the organization; if the
                            // comments element comes later in the XML, those comments are left
                            // without it.
                            setOrganization(organizationInfo);
                            break;
                        case "haseducationsource":
                            _hasEducationSource = Boolean.parseBoolean(parser.nextText());
                            break;
                        case "encryptedorderid":
                            _encryptedOrderID = parser.nextText();
                            break;
                        case "shouldusecustomreport":
                            _shouldUseCustomReport = Boolean.parseBoolean(parser.nextText());
                            break;
                        case "hasaccesstocommcenter":
                            _hasAccessToCommCenter = Boolean.parseBoolean(parser.nextText());
                            break;
                    }

                    // Ends the START_TAG case; all other event types fall through to the next
                    // read.
                    break;
            }

            // Advancing at the end of each pass is what moves the loop forward; element cases that
            // consumed text have already moved the parser to that element's end tag.
            eventType = parser.next();
        }
    }

    public ObjectList<TestComment> getComments() {
        return _comments;
    }

    public boolean hasComments() {
        // True only when the list wrapper and its inner list both exist and hold at least one
        // comment.
        return _comments != null && _comments.getObjectList() != null && _comments.getObjectList().size() > 0;
    }

    public ObjectList<TestComponent> getComponents() {
        return _components;
    }

    public boolean hasComponents() {
        // Same null and size checks as hasComments, applied to the components.
        return _components != null && _components.getObjectList() != null && _components.getObjectList().size() > 0;
    }

    public boolean hasScans() {
        return _hasScans;
    }

    /**
     * Returns the flag parsed from the hasRTFComponents element; it is not worked out from the
     * component list.
     */
    public boolean HasRTFComponents() {
        return _hasRTFComponents;
    }

    /**
     * Gets the impression of the test result in HTML format.
     *
     * @return Returns the impression in HTML format.
     *
     * @see #getImpression()
     * @see #getNarrative()
     */
    public String getHtmlNarrativeImpression() {
        return _htmlNarrativeImpression;
    }

    /**
     * Gets the impression of the test result.
     *
     * @return Returns the test result impression.
     *
     * @see #getHtmlNarrativeImpression()
     */
    public String getImpression() {
        return _impression;
    }

    /**
     * Gets whether or not this result is type ECG.
     *
     * @return Returns true if the result is type ECG, otherwise false.
     */
    public boolean isECG() {
        return _isECG;
    }

    /**
     * Gets the test result narrative.
     *
     * @return Returns the test result narrative.
     */
    public String getNarrative() {
        return _narrative;
    }

    public ObjectList<MessageRecipient> getRecipients() {
        return _recipients;
    }

    /**
     * Gets the result note.
     *
     * @return Returns the result note.
     */
    public String getResultNote() {
        return _resultNote;
    }

    /**
     * Gets whether or not to show the flag for the test result.
     *
     * @return Returns true if the flag should be shown, otherwise false.
     */
    public boolean showFlag() {
        return _showFlag;
    }

    /**
     * Gets a list of test result transcriptions.
     *
     * @return Returns a list of test result transcriptions.
     *
     * @see #getHtmlTranscriptions()
     */
    public ObjectList<TestTranscription> getTranscriptions() {
        return _transcriptions;
    }

    /**
     * Returns whether the current instance has any non-blank transcriptions.
     *
     * @return Returns true if non-blank transcriptions are available, otherwise false.
     *
     * @see #containsHtmlTranscriptions()
     */
    public boolean containsRtfTranscriptions() {
        // Returns on the first transcription whose text is not null or whitespace; for example,
        // texts "" and "  " give false, while adding "A" gives true.
        if (_transcriptions != null && _transcriptions.containsListObjects()) {
            for (TestTranscription transcription : _transcriptions.getObjectList()) {
                if (!StringUtils.isNullOrWhiteSpace(transcription.getText())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Gets a list of test result transcriptions in HTML format.
     *
     * @return Returns a list of test result transcriptions.
     *
     * @see #getTranscriptions()
     */
    public ObjectList<TestTranscription> getHtmlTranscriptions() {
        return _htmlTranscriptions;
    }

    /**
     * Returns whether the current instance has any HTML transcriptions.
     *
     * @return Returns true if there are any HTML transcriptions, otherwise false.
     *
     * @see #containsRtfTranscriptions()
     */
    public boolean containsHtmlTranscriptions() {
        // Same rule as containsRtfTranscriptions but over the HTML list, so an entry holding only
        // whitespace does not count.
        if (_htmlTranscriptions != null && _htmlTranscriptions.containsListObjects()) {
            for (TestTranscription transcription : _htmlTranscriptions.getObjectList()) {
                if (!StringUtils.isNullOrWhiteSpace(transcription.getText())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Gets a list of test result addenda in plaintext format.
     *
     * @return Returns a list of test result addenda.
     *
     * @see #getHtmlAddenda()
     */
    public ObjectList<TestResultAddenda> getAddenda() {
        return _addenda;
    }

    /**
     * Returns whether the current instance has any plain text addenda.
     *
     * @return Returns true if there are any plain text addenda, otherwise false.
     *
     * @see #containsHtmlAddenda()
     */
    public boolean containsPlainTextAddenda() {
        // A list containing only blank addenda counts as having none; the scan stops at the first
        // addendum with visible text.
        if (_addenda != null && _addenda.containsListObjects()) {
            for (TestResultAddenda ra : _addenda.getObjectList()) {
                if (!StringUtils.isNullOrWhiteSpace(ra.getText())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gets a list of test result addenda in HTML format.
     *
     * @return Returns a list of test result addenda.
     *
     * @see #getAddenda()
     */
    public ObjectList<TestResultAddenda> getHtmlAddenda() {
        return _htmlAddenda;
    }

    /**
     * Returns whether the current instance has any HTML addenda.
     *
     * @return Returns true if there are any HTML addenda, otherwise false.
     *
     * @see #containsPlainTextAddenda()
     */
    public boolean containsHtmlAddenda() {
        // Same check as containsPlainTextAddenda, applied to the HTML addenda.
        if (_htmlAddenda != null && _htmlAddenda.containsListObjects()) {
            for (TestResultAddenda ra : _htmlAddenda.getObjectList()) {
                if (!StringUtils.isNullOrWhiteSpace(ra.getText())) {
                    return true;
                }
            }
        }
        return false;
    }

    public ObjectList<TestSpecimen> getSpecimens() {
        return _specimens;
    }

    @Override
    public void setOrganization(OrganizationInfo organization) {
        // The header stores the organization first, then each comment gets the same instance so
        // comments show the result's organization.
        super.setOrganization(organization);

        // A null organization is also passed to every comment, which clears any organization they
        // held.
        if (getComments() != null) {
            for (TestComment comment : getComments().getObjectList()) {
                comment.setOrganization(organization);
            }
        }
    }

    public String getFdiID() {
        return _fdiID;
    }

    public ObjectList<TestScan> getScans() {
        return _scans;
    }

    @Override
    public boolean hasEducationSource() {
        // A null organization counts as internal. For an external organization the name is the
        // search term, so a blank name rules out education at once.
        if (getOrganization() != null && getOrganization().isExternal() && StringUtils.isNullOrWhiteSpace(getName())) {
            return false;  // External organization with no name available
        } else if ((getOrganization() != null && getOrganization().isExternal()) || !StringUtils.isNullOrWhiteSpace(getObjectId())) {
            return InlineEducationContextProvider.getInlineEducationContextProviderInstance().isContextAvailable(getInlineEducationContext()) || _hasEducationSource;
        } else {
            // Reached when the organization is not external and the object ID is blank, so neither
            // a keyword search nor an ID lookup is possible.
            return false;
        }
    }

    @Override
    public InlineEducationContextProvider.InlineEducationType getInlineEducationContext() {
        // External organizations map to the keyword lab results type; internal ones and a null
        // organization map to plain lab results.
        if (getOrganization() != null && getOrganization().isExternal() == true) {
            return InlineEducationContextProvider.InlineEducationType.KEYWORD_LAB_RESULTS;
        }
        else {
            return InlineEducationContextProvider.InlineEducationType.LAB_RESULTS;
        }
    }

    @Override
    public String getInlineEducationContextID() {
        // Never returns null, so callers get an empty string when no object ID was parsed.
        return getObjectId() != null ? getObjectId() : "";
    }

    @Override
    public String getInlineEducationSearchTerm() {
        // Gives the name only for external organizations, matching the keyword context type;
        // internal results get an empty term and are looked up by ID instead.
        return getOrganization() != null && getOrganization().isExternal() == true ? getName() : "";
    }

    public String getEncryptedOrderID() {
        return _encryptedOrderID;
    }

    public boolean shouldUseCustomReport() {
        return _shouldUseCustomReport;
    }

    public boolean hasAccessToCommCenter() {
        return _hasAccessToCommCenter;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parceled content holds no file descriptors.
        return 0;
    }
}
