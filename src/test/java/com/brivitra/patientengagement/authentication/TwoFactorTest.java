package com.brivitra.patientengagement.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.PETestCase;
import com.brivitra.patientengagement.authentication.fragments.TwoFactorDeliverySelectionFragment;
import com.brivitra.patientengagement.authentication.fragments.TwoFactorMissingContactInfoFragment;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.ITwoFactorInformation;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import epic.mychart.android.library.utilities.Session;

public class TwoFactorTest extends PETestCase {

    private static IAuthenticationComponentAPI auth() {
        return api(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
    }

    /** Opens the code screen for e-mail delivery and returns the code the server sent. */
    private String openCodeScreen(Activity[] opened) {
        startAppAndLogin();
        opened[0] = open(auth().getIntentForTwoFactorAuthentication(app(), Session.getCurrentUserContext(), new String[]{"1", "2"}, true));
        // with two ways to deliver it, the user chooses e-mail and the code is sent
        tap(opened[0].findViewById(R.id.wp_send_code_email_button));
        waitFor("a code sent", () -> !server.store().recorded("twoFactorCodes").isEmpty());
        return server.store().recorded("twoFactorCodes").get(0).getAsString().split(":")[1];
    }

    private static void submit(Activity activity, String code) {
        ((EditText) activity.findViewById(R.id.wp_code_edit_text)).setText(code);
        tap(activity.findViewById(R.id.wp_authenticate_code_button));
    }

    @Test
    public void theSentCodeCompletesTheSecondFactor() {
        Activity[] activity = new Activity[1];
        String code = openCodeScreen(activity);
        submit(activity[0], code);
        waitFor("the screen to finish", () -> {
            // the success animation plays before the screen reports back
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return activity[0].isFinishing();
        });
        assertEquals(10000, shadowOf(activity[0]).getResultCode());
    }

    @Test
    public void aWrongCodeIsRefused() {
        Activity[] activity = new Activity[1];
        String code = openCodeScreen(activity);
        submit(activity[0], code.equals("000000") ? "111111" : "000000");
        String wrong = app().getString(R.string.wp_two_factor_error_wrong_code);
        waitFor("the wrong-code message", () -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!activity[0].isFinishing());
    }

    @Test
    public void enrollmentAndOptInOpenTheirScreens() {
        startAppAndLogin();
        AtomicReference<ITwoFactorInformation> info = new AtomicReference<>();
        auth().loadTwoFactorInformation(Session.getCurrentUserContext(), info::set, e -> { throw new AssertionError(e); });
        waitFor("the two-factor information", () -> info.get() != null);
        assertTrue(info.get().allowOptIn());

        Activity optIn = host(auth().getFragmentForTwoFactorOptIn(Session.getCurrentUserContext(), info.get()));
        waitForText(optIn, app().getString(R.string.wp_two_factor_verify_info_instructions_password_only));
        Activity enrollment = open(auth().getIntentForTwoFactorEnrollment(app(), Session.getCurrentUserContext(), info.get()));
        waitForText(enrollment, app().getString(R.string.wp_two_factor_enrollment_title));
    }

    @Test
    public void theDeliveryMethodsChooseTheFirstScreen() {
        startAppAndLogin();
        assertEquals(TwoFactorDeliverySelectionFragment.class, firstScreen(new String[]{"1", "2"}));
        assertEquals(TwoFactorMissingContactInfoFragment.class, firstScreen(new String[]{"9"}));
        assertTrue(server.store().recorded("twoFactorCodes").isEmpty());
    }

    private static Class<?> firstScreen(String[] deliveryMethods) {
        FragmentActivity activity = open(auth().getIntentForTwoFactorAuthentication(app(), Session.getCurrentUserContext(), deliveryMethods, true));
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        return shown.get(shown.size() - 1).getClass();
    }
}
