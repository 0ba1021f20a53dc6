/*
 * Checks the component registry after app start without a login. Keys resolve to their registered
 * implementations, and lookups are typed by the interface passed in, so a mismatched interface
 * gives null. Every key in ComponentAPIKey must resolve to some object. The second test takes one
 * component from the registry and checks that, with no session, it reports NOT_AUTHENTICATED and
 * gives no fragment.
 */
package com.brivitra.patientengagement.core.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brivitra.patientengagement.shareeverywhere.ShareEverywhereComponentAPI;
import com.brivitra.patientengagement.upcomingorders.UpcomingOrdersComponentAPI;

import org.junit.Test;

import testsupport.AppTestCase;

public class ComponentAPIProviderTest extends AppTestCase {

    @Test
    public void componentsRegisteredAtStartAreFoundByTheirKeys() {
        startApp();
        ComponentAPIProvider provider = ComponentAPIProvider.getComponentAPIProvider();
        // get pairs a key with the interface the caller expects, and instanceof confirms the
        // concrete class registered for it.
        assertTrue(provider.get(ComponentAPIKey.ShareEverywhere, IShareEverywhereComponentAPI.class) instanceof ShareEverywhereComponentAPI);
        assertTrue(provider.get(ComponentAPIKey.UpcomingOrders, IUpcomingOrdersComponentAPI.class) instanceof UpcomingOrdersComponentAPI);
        // the library's one object answers for the bridging keys, each asked for by its own interface
        IMyChartRefComponentAPI ref = provider.get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        assertSame(ref, provider.get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class));
        assertSame(ref, provider.get(ComponentAPIKey.Application, IApplicationComponentAPI.class));
        // a key asked for with an interface its component does not implement gives nothing
        assertNull(provider.get(ComponentAPIKey.ShareEverywhere, IToDoComponentAPI.class));
        // Asking with Object.class matches any component, so this loop fails, naming the key, for
        // any enum value that has nothing registered.
        for (ComponentAPIKey key : ComponentAPIKey.values()) {
            assertTrue(key.name(), provider.get(key, Object.class) != null);
        }
    }

    @Test
    public void withoutASessionAComponentDeniesAccess() {
        startApp();
        IShareEverywhereComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ShareEverywhere, IShareEverywhereComponentAPI.class);
        // Only startApp ran, so there is no logged-in session, and the null argument is the absent
        // user context.
        assertEquals(ComponentAccessResult.NOT_AUTHENTICATED, api.hasAccessForShareEverywhere(null));
        assertNull(api.getShareEverywhereFragment(null));
    }
}
