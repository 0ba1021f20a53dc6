/*
 * Receives either a loaded sign-in result string or a CallInformation when loading fails.
 */
package epic.mychart.android.library.appointments.Services;

import epic.mychart.android.library.customobjects.CallInformation;

public interface IOnSignInLoadListener
{
    public void onSignInResultLoaded(String result);
    public void onSignInResultNotLoaded(CallInformation error);
}
