package epic.mychart.android.library.custominterfaces;

import epic.mychart.android.library.customactivities.MyChartActivity;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Allows a list to keep track of its loading state and load further pages.
 */
public interface IGrowableList
{
	/**
	 * Returns the current load state of the list.
	 */
	public AtomicBoolean getLoading();
	/**
	 * Called when the list is about to grow OR should fill up the screen
	 */
	public void aboutToGrow();
	/**
	 * Should make the web service call to grab the next page's info.
	 */
	public void getNextPage();
	
	/**
	 * Get the host activity for this list
	 */
	public MyChartActivity getActivity();
}
