package epic.mychart.android.library.customobjects;

import epic.mychart.android.library.utilities.DateUtil;

import java.util.Date;

/**
 * An enum to represent day, week, month and year.
 *
 */
public enum DayWeekMonthYear
{
	/**
	 * Positions 0 to 3 must stay unique; get returns the first match.
	 */
	DAY(0)
	{
		public Date getStartDate ()
		{
			return DateUtil.getBeginningOfDay(new Date());
		}
	},
	WEEK(1)
	{
		public Date getStartDate ()
		{
			return DateUtil.getDateOneWeekAgo();
		}
	},
	MONTH(2)
	{
		public Date getStartDate ()
		{
			return DateUtil.getDateOneMonthAgo();
		}
	},
	YEAR(3)
	{
		public Date getStartDate ()
		{
			return DateUtil.getDateOneYearAgo();
		}
	};
	
	private int _position;
	
    /**
     * Instantiates a DayWeekMonthYear given an integer value.
     *
     * @param p - The value to set the position.
     */
	private DayWeekMonthYear(int p)
	{
		_position = p;
	}
	
    /**
     * Returns the position.
     *
     * @param backwards - Whether or not to calculate the position based on going backwards.
     * @return The position.
     */
	public int getPosition (boolean backwards)
	{
	    // Going backwards reverses the order: DAY is 3 and YEAR is 0.
	    return backwards ? (3 - _position) : _position;
	}

    /**
     * Returns the DayWeekMonthYear object selected.
     *
     * @param pos - The position of the selected DayWeekMonthYear object.
     * @param backwards - Backwards or forwards directional enumeration lookup.  Set true if enumeration order is from future to past.
     * @return The DayWeekMonthYear object that was selected.
     */
	public static DayWeekMonthYear get(int pos, boolean backwards)
	{
		for(DayWeekMonthYear dwmy : DayWeekMonthYear.values())
		{
			if(dwmy.getPosition(backwards) == pos)
			{
				return dwmy;
			}
		}
		
		// A position outside 0 to 3 falls back to MONTH.
		return DayWeekMonthYear.MONTH;// default when no position matches
	}
	
    /**
     * Returns the start date.
     *
     * @return The start date.
     */
	public abstract Date getStartDate();

    /**
     * Returns the end date.
     *
     * @return The end date.
     */
	public Date getEndDate()
	{
	    // Every value ends at the end of today; only the start date differs.
	    return DateUtil.getEndOfDay(new Date());
	}
}
