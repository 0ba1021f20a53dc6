package epic.mychart.android.library.utilities;

import android.content.Context;

import epic.mychart.android.library.R;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

// This class consolidates shared date functionality.
public final class DateUtil
{
	// Prevent instantiation.
	private DateUtil()
	{
	}
	
	/**
	 * This is a sentinel for daysInRange. It turns off the early stop, and Math.min against it
	 * leaves the count unchanged.
	 */
	public static final int NO_MAXIMUM = Integer.MAX_VALUE;
	
	/**
	 * The numbers are external ids read back by fromInt. They do not follow declaration order, so
	 * ordinal() cannot stand in for getValue().
	 */
	public enum DateFormatStringType
	{
		UNKNOWN(0),
		ISO8601_FORMAT(1),
		SERVER_FORMAT(2),
		SERVER_DATE_FORMAT(3),
		SERVER_TIME_FORMAT(4),
		SERVER_FORMAT_WITH_TIMEZONE(25),
		DAY_WITH_RELATIVE_DATE_AND_YEAR_FORMAT(5),
		DAY_WITH_RELATIVE_DATE_FORMAT(6),
		LONG_WITHOUT_YEAR(7),
		MONTH_YEAR(8),
		DAY_IN_WEEK_AND_MONTH(9),
		MEDIUM_DATE_AND_TIME_12(10),
		MEDIUM_DATE_AND_TIME_24(11),
		MONTH_DATE_SHORT(12),
		SHORT_DATE(13),
		SHORT_DATE_AND_TIME(14),
		MEDIUM_DATE(15),
		LONG_DATE(16),
		FULL(17),
		TIME(18),
		FULL_DATE_AND_TIME_12(19),
		FULL_DATE_AND_TIME_24(20),
		FULL_WITHOUT_TIME_OR_YEAR(21),
		DAY_IN_WEEK_AND_FULL_MONTH(22),
		TIME_24(23),
		FULL_DATE_AND_FUZZY_TIME(24);

		private final int value;

		DateFormatStringType(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}

		/**
		 * A value that matches no constant maps to UNKNOWN, which formats with the ISO pattern.
		 */
		public static DateFormatStringType fromInt(int value) {
			for (DateFormatStringType formatType : DateFormatStringType.values()) {
				if (formatType.getValue() == value) {
					return formatType;
				}
			}
			return UNKNOWN;
		}
	}
	
	public enum DateFormatType
	{
		DATE,
		TIME,
		DATETIME,
		RELATIVE,
		FULL,
		FULL_DATE_AND_TIME,
		SERVER,
		SERVER_DATE,
		SERVER_TIME,
		SERVER_WITH_TIMEZONE,
		ISO_8601,
		LONG,
		MEDIUM,
		MEDIUM_WITHOUT_YEAR,
		MEDIUM_DATE_AND_TIME,
		LONG_WITHOUT_YEAR,
		MONTH_YEAR,
		DAY_IN_WEEK_AND_MONTH,
		DAY_IN_WEEK_AND_FULL_MONTH,
		DAY_WITH_RELATIVE_DATE,
		FULL_WITHOUT_TIME_OR_YEAR,
		DAY_WITH_RELATIVE_DATE_AND_YEAR,
		TIME_24,
		FULL_DATE_AND_FUZZY_TIME
	}
	
	/**
	 * Each call builds a new formatter, so callers may change its time zone freely. Fixed wire
	 * formats use Locale.US so that digits and field order do not depend on the user's locale.
	 */
	public static DateFormat getDateFormatForStringType(DateFormatStringType type)
	{
		switch (type)
		{
			case ISO8601_FORMAT:
				return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
				
			case DAY_WITH_RELATIVE_DATE_AND_YEAR_FORMAT:
				return getSimpleDateFormat("EEEE, MMM d, yyyy");
				
			case DAY_WITH_RELATIVE_DATE_FORMAT:
				return getSimpleDateFormat("EEEE, MMMM d");
				
			case LONG_WITHOUT_YEAR:
				return getSimpleDateFormat("MMMM d");
				
			case MONTH_YEAR:
				return getSimpleDateFormat("MMMM yyyy");
			
			case DAY_IN_WEEK_AND_MONTH:
				return getSimpleDateFormat("EEEE, MMM d");

			case DAY_IN_WEEK_AND_FULL_MONTH:
				return getSimpleDateFormat("EEEE, MMMM d");

			case MEDIUM_DATE_AND_TIME_12:
				// Arabic locales use the platform SHORT date and time instead of the skeleton.
				if (LocaleUtil.isArabicLocale())
					return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, LocaleUtil.getFormatterLocale());
				else
					return getSimpleDateFormat("MMM dd, yyyy, hh:mm aa");
				
			case MEDIUM_DATE_AND_TIME_24:
				if (LocaleUtil.isArabicLocale())
					return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, LocaleUtil.getFormatterLocale());
				else
					return getSimpleDateFormat("MMM dd, yyyy, HH:mm");
				
			case FULL_DATE_AND_TIME_12:
				return getSimpleDateFormat("EEEE, MMMM dd, yyyy, hh:mm aa");
				
			case FULL_DATE_AND_TIME_24:
				return getSimpleDateFormat("EEEE, MMMM dd, yyyy, HH:mm");
				
			case MONTH_DATE_SHORT:
				if (LocaleUtil.isArabicLocale())
					return DateFormat.getDateInstance(DateFormat.SHORT, LocaleUtil.getFormatterLocale());
				else
					return getSimpleDateFormat("MMM d");
				
			case TIME_24:
				return getSimpleDateFormat("HH:mm");
				
			case FULL_DATE_AND_FUZZY_TIME:
				// Pattern 'a' gives only the AM or PM marker with no hour. Unlike its neighbours,
				// this pattern is used as written, not passed through the best-pattern lookup.
				return new SimpleDateFormat("EEEE, MMMM dd, yyyy, a", LocaleUtil.getFormatterLocale());
				
			case SHORT_DATE:
				return DateFormat.getDateInstance(DateFormat.SHORT, LocaleUtil.getFormatterLocale());
				
			case SHORT_DATE_AND_TIME:
				return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, LocaleUtil.getFormatterLocale());
				
			case MEDIUM_DATE:
				if (LocaleUtil.isArabicLocale())
					return DateFormat.getDateInstance(DateFormat.SHORT, LocaleUtil.getFormatterLocale());
				else
				return DateFormat.getDateInstance(DateFormat.MEDIUM, LocaleUtil.getFormatterLocale());
				
			case LONG_DATE:
				return DateFormat.getDateInstance(DateFormat.LONG, LocaleUtil.getFormatterLocale());
				
			case FULL:
				return DateFormat.getDateInstance(DateFormat.FULL, LocaleUtil.getFormatterLocale());
				
			case TIME:
				if (LocaleUtil.isArabicLocale())
				{
					return new SimpleDateFormat("H:mm", LocaleUtil.getFormatterLocale());
				}
				else
				{
					return DateFormat.getTimeInstance(DateFormat.SHORT, LocaleUtil.getFormatterLocale());
				}
				
			case SERVER_FORMAT:
				return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
				
			case SERVER_DATE_FORMAT:
				return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				
			case SERVER_TIME_FORMAT:
				return new SimpleDateFormat("HH:mm:ss", Locale.US);
				
			case SERVER_FORMAT_WITH_TIMEZONE:
				return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);
				
			// UNKNOWN shares the ISO pattern with any type not listed above.
			case UNKNOWN:
			
			default:
				return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		}
	}
	
	private static SimpleDateFormat getSimpleDateFormat(String bestPatern)
	{
		// The skeleton is reordered and localized for the formatter locale. For example "MMMM d"
		// may come back day-first where the locale writes it that way.
		bestPatern = android.text.format.DateFormat.getBestDateTimePattern(LocaleUtil.getFormatterLocale(), bestPatern);
		return new SimpleDateFormat(bestPatern, LocaleUtil.getFormatterLocale());
	}
	
	/**
	 * Returns a string of the given day of the month ("6", for example).
	 * @param d The date.
	 * @return The day of the month as a string.
	 */
	public static String dayInMonthToString(Date d, TimeZone tz)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("d", LocaleUtil.getFormatterLocale());
		if(tz != null)
		{
			dateFormat.setTimeZone(tz);
		}
		
		return dateFormat.format(d);
	}
	
	/**
	 * Returns a medium length string of the month of the given date ("Sep", for example).
	 * @param d The date.
	 * @return The month of the year as a string.
	 */
	public static String monthInYearMediumToString(Date d, TimeZone tz)
	{
		Locale locale = LocaleUtil.getFormatterLocale();
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMM", locale);
		if(tz != null)
		{
			dateFormat.setTimeZone(tz);
		}
		
        String result = dateFormat.format(d);
        // For Finnish, a trailing "." and then a trailing "k" are cut off. A result ending in "k."
        // loses both characters, and other languages are returned unchanged.
        if (locale.getLanguage().equals("fi"))
        {
        	// Remove a trailing period
        	if(result.endsWith("."))
        	{
        		result = result.substring(0, result.length() - 1);
        	}
        	
        	// Remove a trailing "k"
        	if (result.endsWith("k"))
        	{
        		result = result.substring(0, result.length() - 1);
        	}
        }
		
		return result;
	}
	
	/**
	 * Returns a full-length string of date month of the given date ("September", for example).
	 * @param d The date.
	 * @return The name of the month of the year as a string.
	 */
	public static String monthInYearFullToString(Date d, TimeZone tz)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM", LocaleUtil.getFormatterLocale());
		
		if(tz != null)
		{
			dateFormat.setTimeZone(tz);
		}
		return dateFormat.format(d);
	}
	
	/**
	 * Returns a full-length string of date year of the given date ("2015", for example).
	 */
	public static String fullYearToString(Date d, TimeZone tz)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy", LocaleUtil.getFormatterLocale());
		
		if(tz != null)
		{
			dateFormat.setTimeZone(tz);
		}
		return dateFormat.format(d);
	}
	
	/**
	 * Returns a full length string of the day of the week of the given date ("Monday", for example).
	 * @param d The date.
	 * @return The day of the week as a string.
	 */
	private static String dayOfWeekFullToString(Date d, TimeZone tz)
    {
		// "cccc" is the stand-alone weekday form, used because the name appears on its own.
		SimpleDateFormat dateFormat = new SimpleDateFormat("cccc", LocaleUtil.getFormatterLocale());
		
		if(tz != null)
		{
			dateFormat.setTimeZone(tz);
		}
		return dateFormat.format(d);
    }

	/**
	 * Returns a relative day of the week if possible (yesterday, today, tomorrow) or full name of day of week.
	 */
	public static String dayOfWeekRelativeOrFullToString(Context context, Date d, TimeZone tz)
	{
		String result = getRelativeDate(context, d, tz);
		if(result == null)
		{
			// no relative date, return full day of week
			result = dayOfWeekFullToString(d, tz);
		}
		
		return result;
	}
	
	/**
	 * Returns a string with the given date relative to today, if possible.
	 * @param c A Context instance; must not be null.
	 * @param d The date.
	 * @return The relative date as a string.
	 */
	public static String relativeDateToString(Context c, Date d, DateFormatType otherwise, TimeZone tz)
	{
		// If null, set to default.
		if(tz == null)
			tz = TimeZone.getDefault();
		
		// First, try getting the relative date.
		String result = getRelativeDate(c, d, tz);
		// This falls back to the caller's type when there is no relative word or when c is null.
		if(StringUtil.isNullOrEmpty(result)) // If there's no relative date,
			result = dateToString(c, d, otherwise, tz); // use their DateFormatType.
		
		return result;
	}
	
	// takes server formatted date/time strings
	public static Date stringToDate(String value)
	{
		// Only a single trailing 'Z' or 'z' is rewritten to "+00:00" and parsed with the zone
		// pattern. For example "2015-03-04T10:00:00Z" becomes "2015-03-04T10:00:00+00:00".
		// Anything else is parsed with the zoneless SERVER pattern.
		if (isUtcOffsetDate(value))
		{
			value = value.substring(0, value.length()-1);
			value = value + "+00:00";
			return stringToDate(value, DateFormatType.SERVER_WITH_TIMEZONE);
		}
		return stringToDate(value, DateFormatType.SERVER);
	}

	/**
	 * This is true only when the last character is 'Z' or 'z' and the one before it is not.
	 * Strings shorter than 2 give false, and a null value throws.
	 */
	private static boolean isUtcOffsetDate(String value)
	{
		if (value.length() < 2)
		{
			return false;
		}
		
		char lastChar = value.charAt(value.length()-1);
		if ((lastChar == 'Z') || (lastChar == 'z'))
		{
			char secondToLastChar = value.charAt(value.length()-2);
			return !((secondToLastChar == 'Z') || (secondToLastChar == 'z'));
		}
		
		return false;
	}
	
	
	/**
	 * Converts a date string of the DateFormatType to a Date object.
	 * @param value A date string.
	 * @param formatType describes which date format the value is in
	 * @return A Date object, or null if value was invalid.
	 */
	public static Date stringToDate(String value, DateFormatType formatType)
	{
		if (StringUtil.isNullOrEmpty(value)) // If there's no string,
			return null; // there's no date.

		// Control characters such as a leading newline would otherwise make the parse fail.
		value = value.replaceAll("\\p{Cntrl}", "");
		
		Date result = null;
		
		try
		{
			switch (formatType)
			{
				case SERVER:

					DateFormat df = getDateFormatForStringType(DateFormatStringType.SERVER_FORMAT);
					result = df.parse(value);
					
					break;
					
					
				case SERVER_DATE:
					
					df = getDateFormatForStringType(DateFormatStringType.SERVER_DATE_FORMAT);
					result = df.parse(value);
					
					break;
					
					
				case SERVER_TIME:

					df = getDateFormatForStringType(DateFormatStringType.SERVER_TIME_FORMAT);
					result = df.parse(value);
					
					break;
					
					
				case SERVER_WITH_TIMEZONE:
					
					df = getDateFormatForStringType(DateFormatStringType.SERVER_FORMAT_WITH_TIMEZONE);
					result = df.parse(value);
					
					break;
					
					
				case ISO_8601:
					
                                        // Every "Z" in the string is replaced, not just the last
                                        // one, before the numeric-offset pattern is applied.
                                        String updated = value.replace("Z", "+00:00");
                                        df = getDateFormatForStringType(DateFormatStringType.ISO8601_FORMAT);
                                        result = df.parse(updated);
					
					break;		
					
					
				// Display-only types are never parsed here and yield null.
				default:
					break;
			}
		}
		catch (ParseException e)
		{
			// An unparseable string has no date.
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Returns the specified TimeZone based on the offset in an ISO 8601 formatted string.
	 * @param dateString string in ISO 8601 format
	 * @return the specified TimeZone based on the offset in an ISO 8601 formatted string.
	 */
	public static TimeZone parseTimeZoneFromIso8601String(String dateString)
	{
		dateString = dateString.trim();
		dateString = dateString.replace("Z", "+00:00");
		// The offset must start at index 19, right after "yyyy-MM-ddTHH:mm:ss". For example
		// "2015-03-04T10:00:00-05:00" gives "GMT-05:00". A trimmed string of exactly 19 characters
		// gives plain "GMT", and a shorter one throws.
		return TimeZone.getTimeZone("GMT" + dateString.substring(19));
	}
	
	/**
	 * Returns a string of the date in the given DateFormatType.
	 * @param c A Context instance; must not be null.
	 * @param d The date.
	 * @return The date as a string formatted in the given type.
	 */
	public static String dateToString(Context c, Date d)
	{
		return dateToString(c, d, DateFormatType.DATE);
	}
	
	/**
	 * Returns a string of the date in the given format.  If the DateFormatType
	 * doesn't suit your needs, use this function instead
	 * @param d The date.
	 * @return The date as a string formatted in the given string.
	 */
	public static String dateToString(Date d, String format)
	{
		if (d == null)
		{
			return ""; // Null date always returns a blank string.
		}

		DateFormat formatter = new SimpleDateFormat(format, LocaleUtil.getFormatterLocale());

		return formatter.format(d);
	}
	
	/**
	 * Returns a string of the date in the given DateFormatType.
	 * @param c A Context instance; must not be null.
	 * @param d The date.
	 * @param type A DateFormatType enum.
	 * @return The date as a string formatted in the given type.
	 */
	public static String dateToString(Context c, Date d, DateFormatType type)
	{
		return dateToString(c, d, type, null);
	}
	
	/**
	 * Returns a string of the date in the given DateFormatType and displays in the timezone passed in.
	 * @param c A Context instance; must not be null.
	 * @param d The date.
	 * @param type A DateFormatType enum.
	 * @param tz The timezone which the date will display in, or null if the system default timezone should be used
	 * @return The date as a string formatted in the given type.
	 */
	public static String dateToString(Context c, Date d, DateFormatType type, TimeZone tz)
	{
		if (d == null)
			return ""; // Null date always returns a blank string.
                
		DateFormat df;
		
		if (tz == null)
		{
			tz = TimeZone.getDefault();
		}
		
		
		switch(type)
		{
			case SERVER:
				
				df = getDateFormatForStringType(DateFormatStringType.SERVER_FORMAT);
				break;
				
				
			case SERVER_DATE:
				
				df = getDateFormatForStringType(DateFormatStringType.SERVER_DATE_FORMAT);
				break;
				
				
			case SERVER_TIME:
				
				df = getDateFormatForStringType(DateFormatStringType.SERVER_TIME_FORMAT);
				break;
				
				
			case SERVER_WITH_TIMEZONE:
				
				df = getDateFormatForStringType(DateFormatStringType.SERVER_FORMAT_WITH_TIMEZONE);
				break;
				
				
			case ISO_8601:
				
				df = getDateFormatForStringType(DateFormatStringType.ISO8601_FORMAT);
				break;
				
				
			case TIME:
				
				df = getDateFormatForStringType(DateFormatStringType.TIME);
				break;
				
			case DATETIME:
				
				df = getDateFormatForStringType(DateFormatStringType.SHORT_DATE_AND_TIME);
				break;
			
				
			case RELATIVE:
				
				/* If there's a relative datestring available, use it.
				 * Otherwise default to showing the date in SHORT form */
				
				String result = getRelativeDate(c, d, tz);
				if(!StringUtil.isNullOrEmpty(result))
				{
					return result;
				}
				else
				{
					df = getDateFormatForStringType(DateFormatStringType.SHORT_DATE);
					break;
				}
				
				
			case FULL:
				
				df = getDateFormatForStringType(DateFormatStringType.FULL);
				break;
				
			
			case LONG:
				
				df = getDateFormatForStringType(DateFormatStringType.LONG_DATE);
				break;
				
				
			case MEDIUM:

				df = getDateFormatForStringType(DateFormatStringType.MEDIUM_DATE);
				break;

				
			case FULL_DATE_AND_TIME:

				// The 12- or 24-hour variant follows the device setting, so c must not be null for
				// these types.
				df = getDateFormatForStringType(android.text.format.DateFormat.is24HourFormat(c) ? 
						DateFormatStringType.FULL_DATE_AND_TIME_24 : DateFormatStringType.FULL_DATE_AND_TIME_12);
				break;
				
			case MEDIUM_DATE_AND_TIME:
				
				df = getDateFormatForStringType(android.text.format.DateFormat.is24HourFormat(c) ?
						DateFormatStringType.MEDIUM_DATE_AND_TIME_24 : DateFormatStringType.MEDIUM_DATE_AND_TIME_12);
				break;
				
			case MEDIUM_WITHOUT_YEAR:
				df = getDateFormatForStringType(DateFormatStringType.MONTH_DATE_SHORT);
				break;
			
			case DAY_WITH_RELATIVE_DATE:
				// A relative word wins. Otherwise control falls through on purpose into the
				// weekday-and-month format below.
				String relativeDate = getRelativeDate(c, d, tz);
				if(!StringUtil.isNullOrEmpty(relativeDate))
				{
					//use relative date
					return relativeDate;
				}
				//use full date. Purposely let fall through to next case
				
			case FULL_WITHOUT_TIME_OR_YEAR:
				df = getDateFormatForStringType(DateFormatStringType.DAY_WITH_RELATIVE_DATE_FORMAT);
				break;
				
			case LONG_WITHOUT_YEAR:
				df = getDateFormatForStringType(DateFormatStringType.LONG_WITHOUT_YEAR);
				break;
				
				
				case MONTH_YEAR:
				df = getDateFormatForStringType(DateFormatStringType.MONTH_YEAR);
				break;
		
			case DAY_IN_WEEK_AND_MONTH:
				df = getDateFormatForStringType(DateFormatStringType.DAY_IN_WEEK_AND_MONTH);
				break;

			case DAY_IN_WEEK_AND_FULL_MONTH:
				df = getDateFormatForStringType(DateFormatStringType.DAY_IN_WEEK_AND_FULL_MONTH);
				break;

			case DAY_WITH_RELATIVE_DATE_AND_YEAR:
				relativeDate = getRelativeDate(c, d, tz);
				if(!StringUtil.isNullOrEmpty(relativeDate))
				{
					//use relative date
					return relativeDate;
				}
				//use full date with year
				df = getDateFormatForStringType(DateFormatStringType.DAY_WITH_RELATIVE_DATE_AND_YEAR_FORMAT);
				break;
				
			case FULL_DATE_AND_FUZZY_TIME:
				df = getDateFormatForStringType(DateFormatStringType.FULL_DATE_AND_FUZZY_TIME);
				break;
				
			case TIME_24:
				df = getDateFormatForStringType(DateFormatStringType.TIME_24);
				break;
			case DATE:
			
			default: 
				
				df = getDateFormatForStringType(DateFormatStringType.SHORT_DATE);
				break;
			
		}
		
		// Remember our old timezone.
		TimeZone prev = df.getTimeZone();
		// Change to our desired timezone, and get the date.
		df.setTimeZone(tz);
		String dateString = df.format(d);
		// Set back to our previous timezone.
		df.setTimeZone(prev);
                
		return dateString;
		
	}
	
	/** Returns a string with words relative to today if the given date is close enough. */
	private static String getRelativeDate(Context c, Date d, TimeZone tz)
	{
		// If the context is null, we can't access our resources,
		// so there is no relative date.
		if(c == null)
			return null;
	
		// If we are in "Yesterday, Today, Tomorrow ", return one of those
		if (d.getTime() >= getTodayPlusDaysMillis(-1, tz))
		{
			if (d.getTime() < getTodayMillis(tz))
			{
				return c.getString(R.string.wp_date_yesterday);
			}
			else if (d.getTime() < getTodayPlusDaysMillis(1, tz))
			{
				return c.getString(R.string.wp_date_today);
			}
			else if (d.getTime() < getTodayPlusDaysMillis(2, tz))
			{
				return c.getString(R.string.wp_date_tomorrow);
			}
		}

		return null;
	}
	
	/**
	 * Returns true if a given date falls on today.
	 * If tz is null, the phone default time zone will be used.
	 * @param d The date.
	 */
	public static boolean isToday(Date d)
	{
		return isToday(d, null);
	}
	
	/**
	 * Returns true if a given date falls on today.
	 * If tz is null, the phone default time zone will be used.
	 * @param d The date.
	 * @param tz The TimeZone which we are checking. If null, the default timezone will be used.
	 */
	public static boolean isToday(Date d, TimeZone tz)
	{
		if(tz == null)
		{
			tz = TimeZone.getDefault();
		}
		
		long today = getTodayMillis(tz);
		long tomorrow = getTodayPlusDaysMillis(1, tz);
		
		return (d.getTime() >= today && d.getTime() < tomorrow);
	}
	
	/**
	 * Returns true if a given date falls on tomorrow.
	 * If tz is null, the phone default time zone will be used.
	 * @param d The date.
	 */
	public static boolean isTomorrow(Date d)
	{
		return isTomorrow(d, null);
	}
	
	/**
	 * Returns true if a given date falls on tomorrow.
	 * If tz is null, the phone default time zone will be used.
	 * @param d The date.
	 * @param tz The TimeZone which we are checking. If null, the default timezone will be used.
	 */
	private static boolean isTomorrow(Date d, TimeZone tz)
	{
		if(tz == null)
		{
			tz = TimeZone.getDefault();
		}
		
		long tomorrow = getTodayPlusDaysMillis(1, tz);
		long dayAfterTomorrow = getTodayPlusDaysMillis(2, tz);
		
		return (d.getTime() >= tomorrow && d.getTime() < dayAfterTomorrow);
	}
	
	public static boolean isThisYear(Date d)
	{
		// The current year and d's year are both taken in the default time zone.
		Calendar cal = Calendar.getInstance(LocaleUtil.getFormatterLocale());
		int currentYear = cal.get(Calendar.YEAR);
		cal.setTime(d);
		return currentYear == cal.get(Calendar.YEAR);
	}
	
	public static int getCalendarFieldFromDate(Date d, int calendarField, TimeZone tz, Locale l)
	{
		Calendar cal = Calendar.getInstance(tz, l);
		cal.setTimeInMillis(d.getTime());
		return cal.get(calendarField);
	}
	
	public static int getCalendarFieldFromDate(Date d, int calendarField)
	{
		return getCalendarFieldFromDate(d, calendarField, TimeZone.getDefault(), LocaleUtil.getFormatterLocale());
	}

	private static String getFieldFromDate(Date d, DateFormat.Field field, DateFormat formatter)
	{
		//FieldPosition describes a field in a format. It will contain the position of the
		//desired field in the returned string, but if we want that specific field as a string
		//we will have to substring it.
		FieldPosition fp = new FieldPosition(field);
		// This first call only fills fp. The offsets apply to the second format of the same date
		// below.
		formatter.format(d, new StringBuffer(), fp);
		return formatter.format(d).substring(fp.getBeginIndex(), fp.getEndIndex());
	}
	
	/** Returns the current date in milliseconds. */
	private static long getTodayMillis(TimeZone tz)
	{
		return getTodayPlusDaysMillis(0, tz);
	}
	
	/**
	 * Returns the date that is numDays from today in milliseconds.
	 * @param numDays The number of days. Can be positive (going into the future), 
	 * or negative (going into the past
	 */
	private static long getTodayPlusDaysMillis(int numDays, TimeZone tz)
	{
		// The result is midnight in tz, not in the device zone. Calendar.add crosses year ends, so
		// -1 on Jan 1 gives midnight on Dec 31 of the prior year.
		Calendar c = Calendar.getInstance(tz, LocaleUtil.getFormatterLocale());
		DateUtil.stripTimeFromCalendar(c);
		
		// If we're adding a nonzero number of days,
		if(numDays != 0)
		{
			c.add(Calendar.DAY_OF_YEAR, numDays); // add those days.
		}
		
		return c.getTimeInMillis();
	}
	
	/**
	 * Sets the calendar to be midnight, or the first moment of the day it was set to.
	 */
	public static void stripTimeFromCalendar(Calendar c)
	{
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}
	
	public static Date addDays(Date date, int numDays)
	{
		Calendar cal = Calendar.getInstance(Locale.US);
		cal.setTime(date);

		cal.add(Calendar.DATE, numDays);
		return new Date(cal.getTimeInMillis());
	}
	
	public static boolean isWeekend(Date date)
	{
		Calendar cal = Calendar.getInstance(Locale.US);
		cal.setTime(date);

		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		// Arabic locales treat Friday and Saturday as the weekend; all others use Saturday and
		// Sunday. The weekday is read in the default time zone.
		if (LocaleUtil.isArabicLocale())
		{
			return ((dayOfWeek == Calendar.FRIDAY) || (dayOfWeek == Calendar.SATURDAY));
		}
		
		return ((dayOfWeek == Calendar.SUNDAY) || (dayOfWeek == Calendar.SATURDAY));
	}
	
	public static long secondsUntilDate(Date date, TimeZone timeZone)
	{
		Calendar cal = Calendar.getInstance(Locale.US);
		cal.setTimeZone(timeZone);
		// The result is negative for past dates. Integer division truncates toward zero, so 1999
		// ms gives 1.
		return ((date.getTime() - cal.getTimeInMillis()) / 1000L);
	}
	
	/**
	 * Returns the number of calendar days between the given two dates
	 * @param d1 the starting date
	 * @param d2 the ending date
	 * @return number of days, inclusive of the given dates
	 */
	public static int daysInRange(Date d1, Date d2)
	{
		return daysInRange(d1, d2, NO_MAXIMUM);
	}

	/**
	 * Returns the number of calendar days between the given two dates
	 * @param d1 the starting date
	 * @param d2 the ending date
	 * @param maximum the maximum number of days to look at.  Use NO_MAXIMUM if no max is required.
	 * @return number of days, inclusive of the given dates
	 */
	public static int daysInRange(Date d1, Date d2, int maximum)
	{
		// A null date on either side returns -1, which callers cannot mistake for a real count,
		// since any real count is at least 1.
		if (d1 == null || d2 == null)
		{
			return -1;
		}
		
		Calendar beginning = Calendar.getInstance(LocaleUtil.getFormatterLocale());
		Calendar end = Calendar.getInstance(LocaleUtil.getFormatterLocale());
		
		// The dates are ordered first, so the argument order does not matter.
		if (d1.before(d2))
		{
			beginning.setTime(d1);
			end.setTime(d2);
		}
		else
		{
			beginning.setTime(d2);
			end.setTime(d1);
		}
		
		int beginDay = beginning.get(Calendar.DAY_OF_YEAR);
		int endDay = end.get(Calendar.DAY_OF_YEAR);
		
		int beginYear = beginning.get(Calendar.YEAR);
		int endYear = end.get(Calendar.YEAR);

		// if they're not in the same year, add in the number of days from the date's year to the end of that year
		while (beginYear < endYear)
		{
			// don't keep adding up days if we've already hit the maximum
			if ((maximum != NO_MAXIMUM) && ((endDay - beginDay + 1) >= maximum))
			{
				break;
			}
			// This adds the length of beginning's current year before the year is advanced, so a
			// leap year adds 366. Swapping these steps would add the following year's length
			// instead.
			endDay += beginning.getActualMaximum(Calendar.DAY_OF_YEAR);
			beginYear++;
			beginning.set(Calendar.YEAR, beginYear);
		}
		
		// Worked example: Dec 30, 2015 (day 364) to Jan 2, 2016 (day 2). The loop adds 365, so
		// endDay is 367 and the result is 367 - 364 + 1 = 4. Both endpoints are counted, so the
		// same day twice gives 1.
		return Math.min(endDay - beginDay + 1, maximum); // include endpoints
	}
	
	/**
	 * Returns the given date with its time stripped out and set to the beginning of
	 * the day. If the given date is null, it will return null.
	 */
	public static Date getBeginningOfDay(Date d)
	{
		if(d == null)
		{
			return null;
		}
		
		Calendar c = Calendar.getInstance(LocaleUtil.getFormatterLocale());
		c.setTime(d);
		
		c.set(Calendar.HOUR_OF_DAY, c.getActualMinimum(Calendar.HOUR_OF_DAY));
		c.set(Calendar.MINUTE, c.getActualMinimum(Calendar.MINUTE));
		c.set(Calendar.SECOND, c.getActualMinimum(Calendar.SECOND));
		c.set(Calendar.MILLISECOND, c.getActualMinimum(Calendar.MILLISECOND));
		
		return c.getTime();
	}
	
	/**
	 * Returns the given date with its time set to the end of
	 * the day. If the given date is null, it will return null. 
	 */
	public static Date getEndOfDay(Date d)
	{
		if(d == null)
		{
			return null;
		}
		
		Calendar c = Calendar.getInstance(LocaleUtil.getFormatterLocale());
		c.setTime(d);
		
		// The result is the last millisecond of the day, 23:59:59.999.
		c.set(Calendar.HOUR_OF_DAY, c.getActualMaximum(Calendar.HOUR_OF_DAY));
		c.set(Calendar.MINUTE, c.getActualMaximum(Calendar.MINUTE));
		c.set(Calendar.SECOND, c.getActualMaximum(Calendar.SECOND));
		c.set(Calendar.MILLISECOND, c.getActualMaximum(Calendar.MILLISECOND));
		
		return c.getTime();
	}

	public static  Date longToDate(long dateLong)
	{
		// Zero and negative values map to null, so the epoch itself cannot be stored. Together
		// with dateToLong, null goes to -1 and back to null.
		return dateLong > 0 ? new Date(dateLong) : null;
	}

	public static long dateToLong(Date date)
	{
		return date == null ? -1 : date.getTime();
	}

	/**
	 * Returns last week's date exactly one week before current date
	 *
	 * @return Java Date
	 */

	public static Date getDateOneWeekAgo()
	{
		Calendar cal = Calendar.getInstance(LocaleUtil.getFormatterLocale());
		// Going back a week and forward a day, then to the start of that day, covers seven days
		// including today. Wednesday the 10th gives Thursday the 4th at 00:00.
		cal.add(Calendar.WEEK_OF_YEAR, -1);
		cal.add(Calendar.DAY_OF_MONTH, 1);

		// set to beginning of day to ensure current day included in returned start date
		return getBeginningOfDay(cal.getTime());
	}

	/**
	 * Returns last month's date exactly one month before current date
	 *
	 * @return Java Date
	 */
	public static Date getDateOneMonthAgo()
	{
		Calendar cal = Calendar.getInstance(LocaleUtil.getFormatterLocale());
		// Calendar clamps the month end, so Mar 31 goes to Feb 28 (or 29) and then to Mar 1.
		cal.add(Calendar.MONTH, -1);
		cal.add(Calendar.DAY_OF_MONTH, 1);

		// set to beginning of day to ensure current day included in returned start date
		return getBeginningOfDay(cal.getTime());
	}

	/**
	 * Returns last year's date exactly one year before current date
	 *
	 * @return Java Date
	 */
	public static Date getDateOneYearAgo()
	{
		Calendar cal = Calendar.getInstance(LocaleUtil.getFormatterLocale());
		// Feb 29 goes back to Feb 28 of the prior year and then forward to Mar 1.
		cal.add(Calendar.YEAR, -1);
		cal.add(Calendar.DAY_OF_MONTH, 1);

		// set to beginning of day to ensure current day included in returned start date
		return getBeginningOfDay(cal.getTime());
	}

	public static boolean isSameDay(Date date1, Date date2)
	{
		if ((date1 == null) || (date2 == null))
		{
			return false;
		}
		
		Calendar cal1 = Calendar.getInstance(LocaleUtil.getFormatterLocale());
		Calendar cal2 = Calendar.getInstance(LocaleUtil.getFormatterLocale());
		
		cal1.setTime(date1);
		cal2.setTime(date2);
		
		// Both dates are read in the default time zone, so two instants can fall on different days
		// elsewhere. The year check matters because day-of-year repeats every year.
		return ((cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) && (cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)));
	}
	
	public static boolean isSameDateAndTime(Date date1, Date date2)
	{
		if ((date1 == null) || (date2 == null))
		{
			return false;
		}
		
		Calendar cal1 = Calendar.getInstance(LocaleUtil.getFormatterLocale());
		Calendar cal2 = Calendar.getInstance(LocaleUtil.getFormatterLocale());
		
		cal1.setTime(date1);
		cal2.setTime(date2);
		
		return ((cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR))
                && (cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR))
                && (cal1.get(Calendar.HOUR_OF_DAY) == cal2.get(Calendar.HOUR_OF_DAY))
                && (cal1.get(Calendar.MINUTE) == cal2.get(Calendar.MINUTE))
                && (cal1.get(Calendar.SECOND) == cal2.get(Calendar.SECOND)));
	}
	
	public static boolean isSameMonth(Date date1, Date date2)
	{
		if ((date1 == null) || (date2 == null))
		{
			return false;
		}
		
		Calendar cal1 = Calendar.getInstance(LocaleUtil.getFormatterLocale());
		Calendar cal2 = Calendar.getInstance(LocaleUtil.getFormatterLocale());
		
		cal1.setTime(date1);
		cal2.setTime(date2);
		
		return ((cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) && (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)));
	}
	
	public static boolean isSameYear(Date date1, Date date2)
	{
		if ((date1 == null) || (date2 == null))
		{
			return false;
		}
		
		Calendar cal1 = Calendar.getInstance(LocaleUtil.getFormatterLocale());
		Calendar cal2 = Calendar.getInstance(LocaleUtil.getFormatterLocale());
		
		cal1.setTime(date1);
		cal2.setTime(date2);
		
		return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR));
	}
		
	public static boolean isSameDateByRemovingFields(Date date1, Date date2, int[] fields)
	{
		Date reducedDate1 = dateByRemovingFields(date1, fields);
		Date reducedDate2 = dateByRemovingFields(date2, fields);
		
		return (reducedDate1.equals(reducedDate2));
	}
	
	public static Date dateByRemovingFields(Date date, int[] fields)
	{
		Calendar cal = Calendar.getInstance(LocaleUtil.getFormatterLocale());
		cal.setTime(date);
		
		// Day fields are set to one, since days start counting at one;
		// every other field is zeroed out.
		for(int field : fields)
		{
			switch (field)
			{
				case Calendar.DAY_OF_YEAR:
				case Calendar.DAY_OF_MONTH:
					cal.set(field, 1);
					break;
				default:
					cal.set(field, 0);
			}
		}
		
		return cal.getTime();
	}

	/**
	 * Returns a new Date that represents the day of the <tt>date</tt> with the time of <tt>time</tt>.
	 * @param date The Date to the day of.
	 * @param time The Date to use the time from.
	 * @return The new Date with the day of the <tt>date</tt>, and the time of the <tt>time</tt>.
	 */
	public static Date combineDate(Date date, Date time)
	{
		Calendar cal = Calendar.getInstance(LocaleUtil.getFormatterLocale());
		cal.setTime(date);
		Calendar c = Calendar.getInstance(LocaleUtil.getFormatterLocale());
		c.setTime(time);

		cal.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE, c.get(Calendar.MINUTE));
		// Seconds are zeroed, but milliseconds stay as they were in date.
		cal.set(Calendar.SECOND, 0);

		return cal.getTime();
	}
	
	/**
	 * Returns true in the parameter date is any date before today.
	 * @param date The date to test if it is in the past (ignoring time).
	 */
	public static boolean isDateInPast(Date date)
	{
		Calendar c = Calendar.getInstance();
		// Date.compareTo returns -1 only when date is before the start of today, so anything
		// earlier today counts as not past.
		return date.compareTo(getBeginningOfDay(c.getTime())) == -1;
	}
	
	/**
	 * Returns true in the parameter date is any date before tomorrow.
	 * @param date The date to test if it is before tomorrow.
	 */
	public static boolean isDateBeforeTomorrow(Date date)
	{
		Date now = new Date();
		// One millisecond past the end of today is the next midnight.
		Date tomorrow = new Date(getEndOfDay(now).getTime() + 1);
		return date.compareTo(tomorrow) == -1;
	}

	/**
	 * Returns true if the parameter date is yesterday relative to the current system date and time
	 * @param date The date being validated
	 * @return Boolean result
	 */
	public static boolean isDateYesterday(Date date)
	{
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		Calendar param = Calendar.getInstance();
		param.setTime(date);
		// Comparing Calendar fields keeps Dec 31 correct when today is Jan 1.
		return ((yesterday.get(Calendar.YEAR) == param.get(Calendar.YEAR)) && (yesterday.get(Calendar.DAY_OF_YEAR) == param.get(Calendar.DAY_OF_YEAR)));
	}
	
	/**
	 * Returns a date half way between begin and end. The date is moved to the next day if
	 * the minutes of the midpoint are nonzero. Intended to be used when a date is required when beginning and end dates are provided.
	 * @param begin  The beginning date.
	 * @param end    The end date.
	 * @return A date half way between begin and end, or null if begin is ahead of end.
	 */
	public static Date getDateBetween(Date begin, Date end){
		int[] fieldsToRemove = {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND};
		begin = DateUtil.dateByRemovingFields(begin, fieldsToRemove);
		end = DateUtil.dateByRemovingFields(end, fieldsToRemove);
		
		// If begin is later than end after the time is stripped, null is returned. Two times on
		// the same day give that day.
		if (begin.getTime() > end.getTime()){
			return(null);
		}
		
		// Get half way between end and begin.
		long diff = (end.getTime() - begin.getTime()) / 2;
		Date daysBetween = new Date(begin.getTime() + diff);
		Calendar proposedDate = Calendar.getInstance();
		proposedDate.setTime(daysBetween);
		
		// Begin and end are both midnights, so the midpoint is normally midnight or noon. For
		// example Jan 1 to Jan 4 gives Jan 2 12:00, which is then stripped to Jan 2.
		if (proposedDate.get(Calendar.MINUTE) != 0){
			proposedDate.add(Calendar.DAY_OF_YEAR, 1);
		}
		
		return(DateUtil.dateByRemovingFields(proposedDate.getTime(), fieldsToRemove));
	}
	
	public static int getYyyyMmDd(int year, int month, int day)
	{
		// The month is used as given. With year 2015, month 9 and day 6 the result is 20150906,
		// while Calendar.MONTH's zero-based value for September would give 20150806.
		return (year * 10000) + (month * 100) + day;
	}
	
	public static long getYyyyMmDdHhMm(int year, int month, int day, int hour, int min)
	{
		// The year term is computed in long because 2015 * 10^8 exceeds Integer.MAX_VALUE. For
		// example 2015, 9, 6, 14, 30 gives 201509061430.
		return (year * 10000L * 10000L) + (month * 100 * 10000) + (day * 10000) + (hour * 100) + min;
	}
}
