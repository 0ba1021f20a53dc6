/*
 * Checks the people a signed-in user can act for, switching between them, and saving a nickname
 * for one of them on the server. Listener callbacks write into shared arrays by slot, so two saves
 * in one test stay apart. A null error means the save succeeded.
 */
package epic.mychart.android.library.api.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.api.general.WPError;
import testsupport.AppTestCase;

public class WPAPIPersonManagerTest extends AppTestCase {

    /**
     * Maps people to their display names so the whole list can be compared in order with List.of.
     */
    private static List<String> names(List<IWPPerson> people) {
        List<String> names = new ArrayList<>();
        for (IWPPerson person : people) {
            names.add(person.getName());
        }
        return names;
    }

    @Test
    public void personListHoldsTheUserAndTheProxiedPatientAndSwitches() {
        startAppAndLogin();
        List<IWPPerson> people = WPAPIPersonManager.getPersonList();
        // The user comes first and the proxied patient second; the later steps rely on index 1
        // being Sam.
        assertEquals(List.of("Jamie Rivera", "Sam Rivera"), names(people));
        assertEquals("Jamie Rivera", WPAPIPersonManager.getCurrentPerson().getName());

        WPAPIPersonManager.setCurrentPerson(app(), people.get(1));
        assertEquals("Sam Rivera", WPAPIPersonManager.getCurrentPerson().getName());
    }

    @Test
    public void nicknameIsSavedOnTheServerAndOverlongOnesAreRefused() {
        startAppAndLogin();
        IWPPerson sam = WPAPIPersonManager.getPersonList().get(1);
        WPError[] result = new WPError[2];
        boolean[] done = new boolean[2];
        WPAPIPersonManager.setNickname(app(), "Sammy", sam, listener(result, done, 0));
        waitFor("the nickname save", () -> done[0]);
        assertNull(result[0]);
        // The saved nickname must appear as DisplayName on patient Z200's stored record.
        assertEquals("Sammy", server.store().root().getAsJsonObject("patients").getAsJsonObject("Z200").get("DisplayName").getAsString());

        // The second save uses slot 1 so it cannot overwrite the first result; an overlong
        // nickname must come back as GENERIC_FAILURE.
        WPAPIPersonManager.setNickname(app(), "A nickname that is too long", sam, listener(result, done, 1));
        waitFor("the refusal", () -> done[1]);
        assertEquals(WPError.WPErrorType.GENERIC_FAILURE, result[1].getErrorType());
    }

    /**
     * Builds a listener that records only nickname results, into slot i of both arrays; the colour
     * and photo callbacks do nothing.
     */
    private static WPAPIPersonManager.IWPAPIPersonManagerListener listener(WPError[] result, boolean[] done, int i) {
        return new WPAPIPersonManager.IWPAPIPersonManagerListener() {
            @Override
            public void onColorSetForPerson(IWPPerson person, WPError error) {
            }

            @Override
            public void onNicknameSetForPerson(IWPPerson person, WPError error) {
                result[i] = error;
                done[i] = true;
            }

            @Override
            public void onPhotoSetForPerson(IWPPerson person, WPError error) {
            }
        };
    }
}
