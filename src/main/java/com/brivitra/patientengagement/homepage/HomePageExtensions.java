package com.brivitra.patientengagement.homepage;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * Contains several handy extensions for working with the home page
 */
public final class HomePageExtensions {
    private HomePageExtensions() {}

    /**
     * Returns the "default" person from the person list of the user context or null if there is none.
     */
    public static IPEPerson getDefaultPerson(UserContext context) {
        // Without the MyChartRef component no default person is read, so this returns null.
        IMyChartRefComponentAPI refImpl = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (refImpl != null) {
            String personId = refImpl.getDefaultPersonWprId(context.getUser().getIdentifier());
            // A blank stored id means no default. Otherwise the first person whose identifier
            // matches is returned.
            if (!StringUtils.isNullOrWhiteSpace(personId)) {
                for(IPEPerson person : context.getPersonList()) {
                    if(person.getIdentifier().equals(personId)) {
                        return person;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Persist the value of the "default" person.
     */
    public static void setDefaultPerson(UserContext menuContext, IPEPerson person) {
        IMyChartRefComponentAPI refImpl = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (refImpl != null) {
            // Does nothing when the MyChartRef component is absent. person must be non-null.
            refImpl.setDefaultPersonWprId(menuContext.getUser().getIdentifier(), person.getIdentifier());
        }
    }
}
