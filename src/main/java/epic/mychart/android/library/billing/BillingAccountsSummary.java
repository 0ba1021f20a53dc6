/*
 * Holds the billing accounts overview: the list of bill summaries, past statements, the paperless
 * status and whether paperless can be cancelled. parse fills it from XML and hands each list to
 * XmlUtil.parseParcelableList. writeToParcel and the Parcel constructor move it into and out of a
 * Parcel. Either list may be null, so the parcel carries a null flag for each, telling the reader
 * whether a bundle follows.
 */
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.ParcelableList;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents billing account data: bills, past statements and paperless status.
 */

public class BillingAccountsSummary implements IParcelable
{
    private boolean _allowCancelPaperless;
    private ParcelableList<BillSummary> _bills;
    private PaperlessStatus _paperlessStatus;
    private ParcelableList<Statement> _pastStatements;

    public PaperlessStatus getPaperlessStatus()
    {
        return _paperlessStatus;
    }

    public void setPaperlessStatus(PaperlessStatus paperlessStatus)
    {
        _paperlessStatus = paperlessStatus;
    }

    public boolean isAllowCancelPaperless()
    {
        return _allowCancelPaperless;
    }

    public void setAllowCancelPaperless(boolean allowCancelPaperless)
    {
        this._allowCancelPaperless = allowCancelPaperless;
    }

    public ParcelableList<BillSummary> getBills()
    {
        return _bills;
    }

    public void setBills(ParcelableList<BillSummary> bills)
    {
        _bills = bills;
    }

    /**
     * Backed by _pastStatements, which parse fills from the PastStatements element.
     */
    public ParcelableList<Statement> getStatements() { return _pastStatements; }

    public void setStatements(ParcelableList<Statement> pastStatements) { _pastStatements = pastStatements; }

    //********************************************************
    // Constructor
    //********************************************************

    /**
     * Constructor.
     */
    public BillingAccountsSummary()
    {

    }

    //********************************************************
    // Methods - IParcelable Overrides
    //********************************************************

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Flag order: allow cancel paperless, bills null, past statements null. For example, bills
        // set with no past statements writes {allow, false, true}, followed by only the bills
        // bundle.
        dest.writeBooleanArray(new boolean[]{_allowCancelPaperless, _bills == null, _pastStatements == null});
        // A null status is sent as an empty string, and a set status by its constant name.
        dest.writeString(_paperlessStatus == null ? "" : _paperlessStatus.name());
        if (_bills != null)
        {
            dest.writeBundle(getBills().toBundle());
        }
        if (_pastStatements != null)
        {
            dest.writeBundle(getStatements().toBundle());
        }
    }

	public static final Parcelable.Creator<BillingAccountsSummary> CREATOR = new Parcelable.Creator<BillingAccountsSummary>()
    {

        @Override
        public BillingAccountsSummary createFromParcel(Parcel source)
        {
            return new BillingAccountsSummary(source);
        }

        @Override
        public BillingAccountsSummary[] newArray(int size)
        {
            return new BillingAccountsSummary[size];
        }
    };

    public BillingAccountsSummary(Parcel source)
    {
        // Length three to match the array that was written, since readBooleanArray needs the sizes
        // to agree.
        boolean[] booleanArray = new boolean[3];
        source.readBooleanArray(booleanArray);

        setAllowCancelPaperless(booleanArray[0]);
        try
        {
            // If PaperlessStatus.getEnum throws IllegalArgumentException for the text, the status
            // is left null.
            _paperlessStatus = PaperlessStatus.getEnum(source.readString());
        }
        catch (IllegalArgumentException e)
        {
            _paperlessStatus = null;
        }
        // A bundle is read only when its null flag is false, matching the conditional writes;
        // dropping either check would shift every later read.
        if (!booleanArray[1])
        {
            // The bundle is read with this class's class loader so that the parcelled items inside
            // it can be recreated.
            setBills(new ParcelableList<>(source.readBundle(getClass().getClassLoader())));
        }
        if (!booleanArray[2])
        {
            setStatements(new ParcelableList<>(source.readBundle(getClass().getClassLoader())));
        }
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException
    {
        int event = parser.next();

        // Runs event by event while XmlUtil.checkParseLoop accepts the current event against
        // endTag; tag names are compared lowercased, and unknown ones are skipped.
        while (XmlUtil.checkParseLoop(parser, event, endTag))
        {
            String deeperTag;

            if (event == XmlPullParser.START_TAG)
            {
                deeperTag = XmlUtil.getElementNameWithoutNamespace(parser).toLowerCase(Locale.US);

                switch (deeperTag)
                {
                    case "paperlessstatus":
                        setPaperlessStatus(PaperlessStatus.getEnum(parser.nextText()));
                        break;
                    case "allowcancelpaperless":
                        setAllowCancelPaperless(Boolean.valueOf(parser.nextText()));
                        break;
                    case "bills":
                        // Each BillSummary item inside Bills is parsed by its own parse, so
                        // undated plans and statements are already filtered out per bill.
                        setBills(XmlUtil.parseParcelableList(parser, "BillSummary", "Bills", BillSummary.class));
                        break;
                    case "paststatements":
                        setStatements(XmlUtil.parseParcelableList(parser, "Statement", "PastStatements", Statement.class));
                        break;
                }
            }

            event = parser.next();
        }
    }
}
