package com.brivitra.patientengagement.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.PETestCase;
import com.brivitra.patientengagement.authentication.fragments.TwoFactorDeliverySelectionFragment;
import com.brivitra.patientengagement.authentication.fragments.TwoFactorMissingContactInfoFragment;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;

import org.junit.Test;

import java.util.List;

import epic.mychart.android.library.utilities.Session;

public class TwoFactorTest extends PETestCase {

    @Test
    public void theDeliveryMethodsChooseTheFirstScreen() {
        startAppAndLogin();
        assertEquals(TwoFactorDeliverySelectionFragment.class, firstScreen(new String[]{"1", "2"}));
        assertEquals(TwoFactorMissingContactInfoFragment.class, firstScreen(new String[]{"9"}));
        assertTrue(server.store().recorded("twoFactorCodes").isEmpty());
    }

    private static Class<?> firstScreen(String[] deliveryMethods) {
        IAuthenticationComponentAPI auth = api(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        FragmentActivity activity = open(auth.getIntentForTwoFactorAuthentication(app(), Session.getCurrentUserContext(), deliveryMethods, true));
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        return shown.get(shown.size() - 1).getClass();
    }
}
