/*
 * Holds a numeric graph value together with the text shown for it; equality and hashing look only
 * at the number.
 */
package epic.mychart.android.library.graphics;

/**
 * A raw graph value paired with the text displayed for it.
 */
public final class GraphText
{
	public GraphText(double rawValue , int decimals)
	{
		// The text is the raw value shortened by GraphicsUtil.shortenDouble to the given number of
		// decimals.
		this(rawValue , GraphicsUtil.shortenDouble(rawValue , decimals));
	}
	
	public GraphText(double rawValue , String displayText)
	{
		_rawValue = rawValue;
		_displayText = displayText;
	}
	
	public double getRawValue()
	{
		return _rawValue;
	}
	
	public void setRawValue(double value)
	{
		_rawValue = value;
	}
	
	public String getDisplayText()
	{
		return _displayText;
	}
	
	public void setDisplayText(String value)
	{
		// Null, empty or whitespace-only input becomes an empty string; other text is stored
		// trimmed, so " 12 " becomes "12".
		if (GraphicsUtil.isNullOrWhiteSpace(value))
		{
			_displayText = "";
		}
		else
		{
			_displayText = value.trim();
		}
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		else if (!(obj instanceof GraphText))
		{
			return false;
		}
		else
		{
			GraphText graphText = (GraphText)obj;
			// Display text is ignored, so two entries with equal raw values but different labels
			// compare equal.
			return GraphicsUtil.isEqual(getRawValue(), graphText.getRawValue());	
		}
	}
	    
	@Override
	public int hashCode()
	{
		return Double.valueOf(_rawValue).hashCode();
	}
	
	private double _rawValue;
	
	private String _displayText;
}
