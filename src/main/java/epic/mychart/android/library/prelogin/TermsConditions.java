package epic.mychart.android.library.prelogin;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.StringUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The terms and conditions.
 */
public class TermsConditions implements IParcelable
{
	//Instance variables
	private String terms;
	
	/**
	 * Initializes a new instance of the TermsConditions class.
	 */
	public TermsConditions()
	{
		super();
	}
	
	/**
	 * Initializes a new instance of the TermsConditions class by received parcel
	 */
	public TermsConditions(Parcel in)
	{
		// Reads the single string written by writeToParcel. Both methods must keep the same fields
		// in the same order.
		terms = in.readString();
	}

	/**
	 * Initializes this instance through the specified parser.
	 * @param parser The parser from which to initialize this instance.
	 * @param namespace The namespace used by the parser.
	 * @throws XmlPullParserException If an XML parser error has occurred.
	 * @throws IOException If an I/O error has occurred.
	 */
	@Override
	public void parse(XmlPullParser parser, String namespace) throws XmlPullParserException, IOException
	{
		// Expects the parser on the element's start tag and moves it to the text inside. For an
		// empty element, next() lands on the end tag instead of text.
		parser.next();
		setTerms(StringUtil.fixNewLines(parser.getText()));
	}
	
	/**
	 * Getters and setters
	 */
	
	/** Gets the terms. */
	public String getTerms() { return terms; }
	public void setTerms(String terms) { this.terms = terms; }
	
	/**
	 * Gets this as a string.
	 * @return This as a string.
	 */
	public String toString()
	{
		// Returns null when no terms have been set.
		return getTerms();
	}
	
	/**
	 * Parcelable methods goes here.
	 */

	@Override
	public void writeToParcel(Parcel dest, int flag)
	{
		dest.writeString(terms);
	}

	public static final Parcelable.Creator<TermsConditions> CREATOR = new Parcelable.Creator<TermsConditions>() {
		public TermsConditions createFromParcel(Parcel in) {
			return new TermsConditions(in);
		}

		public TermsConditions[] newArray(int size) {
			return new TermsConditions[size];
		}
	};

	public int describeContents()
	{
		// nothing special to return here. 0 is the default value
		return 0;
	}
}
