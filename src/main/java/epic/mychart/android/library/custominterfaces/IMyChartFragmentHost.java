package epic.mychart.android.library.custominterfaces;

import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.fragments.MyChartFragment;

/**
 * Defines objects that want to host a MyChartFragment.
 */
public interface IMyChartFragmentHost
{
	/**
	 * Calls the host to show a loading message.
	 * @param message A message describing what is loading.
	 */
	public void onShowLoadingDialogForFragment(String message);
	
	/**
	 * Calls the host to hide the loading message.
	 */
	public void onHideLoadingDialogForFragment();
	
	/**
	 * Calls the host to show an OK alert message.
	 * Utility method to avoid having to drag in a whole dialog manager if you just need an OK-only alert message displayed.
	 * @param text The text to display
	 * @param title The title to display
	 * @param closeOnDismiss Whether to close when the alert is dismissed
	 */
	public void displayOkAlertForFragment(String text, String title, boolean closeOnDismiss);
	/**
	 * Calls the host to show an OK alert message with translations.
	 * Utility method to avoid having to drag in a whole dialog manager if you just need an OK-only alert message displayed.
	 * @param textId The STRING RESOURCE ID of the text to display
	 * @param titleId The STRING RESOURCE ID of the title to display
	 * @param closeOnDismiss Whether to close when the alert is dismissed
	 * @param formattingArgs The formatting arguments of the text
	 */
	public void displayOkAlertForFragment(int textId, int titleId, boolean closeOnDismiss, Object... formattingArgs);
	
	/**
	 * Calls the host to handle a WS task's fail.
	 * @param info The WS call information
	 * @param isCallResponse Whether the failure came from the call response
	 */
	public void onFragmentWebServiceTaskFailed(CallInformation info, boolean isCallResponse);
	
	/**
	 * Called by the MyChartFragment whenever it has removed itself from its sibling manager.  This should allow
	 * the parent to remove its reference as well if, for example, it keeps a list of children it's been managing.
	 * @param finishedFragment The fragment that finished
	 */
	public void onFragmentFinished(MyChartFragment finishedFragment);
}
