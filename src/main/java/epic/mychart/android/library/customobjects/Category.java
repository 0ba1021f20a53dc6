package epic.mychart.android.library.customobjects;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.INamedItem;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A simple object that holds a name and value.
 *
 */
public class Category implements INamedItem, IParcelable
{
    /** A static id used for the fake "All Locations" category. */
    public static final String CENTER_ALL_LOCATIONS_ID = "#";
    
    /**
     * ID and name start as "". equals and hashCode depend only on ID.
     */
    private String ID;
    private String name;
    /**
     * Stays -1 until a numeric ID is parsed.
     */
    private long index = -1;
    // Boolean for sort (so comparator doesn't have to keep converting)
    private boolean isNumericValue;
    
    /** Creates a blank category with ID and Name set to empty strings. */
    public Category()
    {
        ID = "";
        name = "";
    }
    
    // Parcelable constructor
    public Category(Parcel in)
    {
    	ID = "";
        name = "";
    	// The flag travels as a one-element boolean array. The read order must match
    	// writeToParcel: index, ID, name, flag.
    	boolean[] x = new boolean[1];
        
        index = in.readLong();
        ID = in.readString();
        name = in.readString();
        in.readBooleanArray(x);
        isNumericValue = x[0];
    }
    
    /** Gets the ID of this category. */
    public String getID()
    {
        return ID;
    }
    
    /** Gets the numeric value represented by this category.  If never parsed, returns -1. */
    public long getIndex()
    {
    	return index;
    }
    
    /**
     * Sets the ID of this category.  If the value is unparseable, index is left unchanged.
     * 
     * @param n The ID to set
     */
    public void setIndex(String n)
    {
    	// ID is always replaced; index and isNumericValue change only for a numeric value.
    	// setIndex("12") then setIndex("A") leaves ID "A", index 12 and isNumericValue true.
    	ID = n;
    	
    	try
    	{
        	// "42" gives 42. "4.2", "" or null throw, and the exception is ignored.
        	index = Long.parseLong(n);
        	isNumericValue = true;
    	}
    	catch(Exception ex)
    	{
    		// Non-numeric IDs keep the previous index
    	}
    }
    
    /** Gets the name of this category. */
    public String getName()
    {
        return name;
    }
    
    /**
     * Sets the name of this category.
     * 
     * @param name The name to set
     */
    public void setName(String name)
    {
        this.name = name;
    }
    
    /** Gets whether the category ID is numeric. */
    public boolean isNumericValue()
    {
    	return isNumericValue;
    }

	/**
	 * @see IObject#parse
	 */
	@Override
	public void parse(XmlPullParser parser, String methodName)
			throws XmlPullParserException, IOException, NumberFormatException {
		int eventType = parser.next();
		String elementName;
		while(XmlUtil.checkParseLoop(parser, eventType, methodName))
		{
			if(eventType == XmlPullParser.START_TAG)
			{
				elementName = XmlUtil.getElementNameWithoutNamespace(parser);
				
				// Any of these four elements sets the ID; the last one in the XML wins.
				if(elementName.equals("Index") || elementName.equals("Value") || elementName.equals("ID") || elementName.equals("ObjectID"))
				{
					setIndex(parser.nextText());
				}
				else if(elementName.equals("Name"))
				{
					setName(parser.nextText());
				}
			}
			eventType = parser.next();
		}
	}

	/*******************************************************************************************************************
	 * 
	 * 		Parcelable Implementation 
	 * 
	 *******************************************************************************************************************/
	
	public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() 
    {
        public Category createFromParcel(Parcel in) 
        {
            return new Category(in); 
        }

        public Category[] newArray(int size) 
        {
            return new Category[size];
        }
    };

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeLong(index);
		dest.writeString(ID);
		dest.writeString(name);
		dest.writeBooleanArray(new boolean[]{ isNumericValue });
	}
	
	/*******************************************************************************************************************
	 * 
	 * 		Object Implementation 
	 * 
	 *******************************************************************************************************************/
	
	@Override
    public boolean equals(Object obj) 
    {
        if (obj == null)
        {
            return false;
        }
        else if (obj == this)
        {
            return true;
        }
        else if(obj instanceof Category)
        {
            // Only IDs are compared; two categories with different names but the same ID are
            // equal.
            return ((Category)obj).getID().equals(ID);
        }

        return false;
    }

    @Override
    public int hashCode() 
    {
        final int prime = 31;
        // 31 * 5 + ID hash: a fixed offset, so equal IDs always give equal hashes, consistent with
        // equals.
        return prime * 5 + ID.hashCode();
    }
	
	/**
	 * Writes this category as XML, including its name.
	 */
	public void toXML(String parent, String elementName, StringBuilder buider)
	{
		toXML(parent, elementName, buider, true);
	}

	/**
	 * @param includeName Should the category name be included in the xml.  If false, name will be written as empty element.
	 */
    public void toXML(String parent, String elementName, StringBuilder builder, boolean includeName)
    {
    	// When the name is excluded, an empty Name element is still written.
    	String nameValue = includeName ? name : "";
    	builder.append(XmlUtil.writeParent(parent));
        builder.append(XmlUtil.writeTag(elementName, ID));
        builder.append(XmlUtil.writeTag("Name", nameValue));
        builder.append(XmlUtil.closeParent(parent));
    }
    
    /**
     * Returns the name of the category.
     */
    public String toString()
    {
    	return name;
    }
}
