/*
 * After the base class handles a web view fragment's detach, this looks up the home page component
 * API and asks it to reload the menu, using the detached fragment's context.
 */
package com.brivitra.patientengagement.homepage;

import android.content.Context;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;

public class PersonalizeShortcutsWebViewFragmentManager extends MyChartWebViewFragmentManager {

    @Override
    public void onDetach(MyChartWebViewFragment fragment) {
        super.onDetach(fragment);
        // A null result from the provider means no home page API is available, and the check below
        // then skips the reload instead of throwing.
        IHomePageComponentAPI homePageAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        // A null context also skips the reload, so detaching never fails here for lack of a
        // context.
        Context context = fragment.getContext();
        if (context != null && homePageAPI != null) {
            homePageAPI.notifyReloadMenu(context);
        }
    }
}
