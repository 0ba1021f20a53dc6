package epic.mychart.android.library.api.todo;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;

/**
 * The To-Do WPAPI
 */
@SuppressWarnings("unused")
public final class WPAPIToDo {

    /**
     * ToDo only has static members; do not allow construction.
     */
    private WPAPIToDo() {

    }

    /**
     * Determines whether or not to do access is allowed.  This is based on:
     * 1. An authenticated user
     * 2. Availability of the to do client component
     * 3. The component's own access check (authentication, security and server support).
     * This can be used to determine whether or not the To Do option should be displayed.
     *
     * @return The access result for to do.
     */
    @NonNull
    public static WPAccessResult accessResultForToDo() {
        // The patient context is built before the login check so that a missing context also
        // counts as not authenticated.
        PatientContext context = ContextProvider.get().getContext(Session.getServer(), Session.getUser(), Session.getCurrentPatient());
        if (!GenericUtil.isLoggedIn() || context == null) {
            return WPAccessResult.NOT_AUTHENTICATED;
        }

        // A null lookup is reported as MISSING_CLIENT_COMPONENT, kept distinct from the
        // authentication, security and server results.
        IToDoComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
        if (componentAPI == null) {
            return WPAccessResult.MISSING_CLIENT_COMPONENT;
        }

        ComponentAccessResult componentAccessResult = componentAPI.hasAccessForToDo(context);

        // Only three component results are mapped; any other value falls through to
        // ACCESS_ALLOWED, so a new ComponentAccessResult constant would grant access unless it is
        // mapped here.
        if (componentAccessResult == ComponentAccessResult.NOT_AUTHENTICATED) {
            return WPAccessResult.NOT_AUTHENTICATED;
        } else if (componentAccessResult == ComponentAccessResult.MISSING_SECURITY) {
            return WPAccessResult.MISSING_SECURITY;
        } else if (componentAccessResult == ComponentAccessResult.MISSING_SERVER_UPDATE) {
            return WPAccessResult.MISSING_SERVER_UPDATE;
        } else {
            return WPAccessResult.ACCESS_ALLOWED;
        }
    }

    /**
     * Creates an intent to view to dos.  If null is returned, your view of to dos might not be guaranteed.
     *
     * @param context A valid Context
     * @return An intent that can be launched with startActivityForResult, or null if you cannot view to dos.
     */
    @Nullable
    public static Intent makeToDoIntent(@NonNull Context context) {
        if (accessResultForToDo() != WPAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        // The component is looked up again because the access check does not return it; if this
        // lookup now yields null, the intent is null.
        IToDoComponentAPI toDoComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
        if (toDoComponentAPI != null) {
            // A fresh patient context is built here rather than reusing the one from the access
            // check.
            return ComponentActivity.makeIntent(context, toDoComponentAPI.getToDoFragment(ContextProvider.get().getContext(Session.getServer(), Session.getUser(), Session.getCurrentPatient()), false));
        } else {
            return null;
        }
    }
}
