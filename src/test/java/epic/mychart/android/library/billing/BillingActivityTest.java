/*
 * Tests the billing screens against the server's JSON for patient Z100's first billing account.
 * openDetails signs in and opens the account list, which starts the account details and finishes.
 * It then waits for the account name and the 125.50 balance. Tests tap through payment, card entry
 * and statements, and read the live server record through account() to see what the app changed.
 */
package epic.mychart.android.library.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.ShadowPdfRenderer;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.billing.WPAPIBilling;
import epic.mychart.android.library.customobjects.Category;

public class BillingActivityTest extends FeatureTestCase {

    @Test
    public void paymentWithTheStoredCardPaysTheBalanceOnTheServer() {
        Activity details = openDetails();
        // The pay button frame starts the payment screen, which must show account BA100 and, once
        // its data loads, the make-payment button.
        details.findViewById(R.id.wp_billingaccountdetails_paybuttonframe).performClick();
        Activity payment = open(startedFrom(details));
        waitForText(payment, "BA100");
        waitFor("the card choice", () -> payment.findViewById(R.id.wp_billpayment_makepaymentbutton).isShown());
        ((EditText) payment.findViewById(R.id.wp_billpayment_txtcvv)).setText("123");
        payment.findViewById(R.id.wp_billpayment_makepaymentbutton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the payment on the server", () -> account().getAsJsonArray("_payments").size() == 2);
        assertEquals(0.0, account().get("AmountDue").getAsDouble(), 0.001);
        // After paying, the payment screen starts a screen that shows the paid 125.50.
        waitForText(open(startedFrom(payment)), "125.50");
    }

    @Test
    public void deletingAGroupDashKeepsTheDigitAfterIt() {
        startAppAndLogin();
        // The card screen is opened directly with an empty allowed-brands list.
        Activity card = open(new Intent(app(), AddNewCardActivity.class)
                .putParcelableArrayListExtra(AddNewCardActivity.ALLOWED_CARD_BRANDS, new ArrayList<Category>()));
        EditText number = card.findViewById(R.id.wp_newcard_txtcardnumber);
        // The number 12345 is expected to be formatted as 1234-5, so delete(4, 5) removes the
        // dash. The expected 1235- shows the 5 moved back into the first group, with a dash after
        // its four digits.
        number.setText("12345");
        number.getText().delete(4, 5);
        assertEquals("1235-", number.getText().toString());
    }

    @Test
    @Config(shadows = ShadowPdfRenderer.class)
    public void statementOpensAsPdfAndIsMarkedViewedOnTheServer() {
        Activity details = openDetails();
        details.findViewById(R.id.wp_billingaccountdetails_statementbuttonframe).performClick();
        Activity statements = open(startedFrom(details));
        ListView list = statements.findViewById(R.id.RecentStatments_HeaderList);
        // The statement list holds two entries. Clicking the first opens it as a PDF, and ST1 is
        // then polled until the server marks it viewed.
        assertEquals(2, list.getCount());
        shadowOf(list).performItemClick(0);
        open(startedFrom(statements));
        waitFor("statement ST1 marked viewed", () -> account().getAsJsonArray("_statements").get(0).getAsJsonObject().get("IsViewed").getAsBoolean());
    }

    private JsonObject account() {
        // Reads the server's live JSON on each call, so every call sees changes the app has made.
        JsonObject patient = server.store().root().getAsJsonObject("patients").getAsJsonObject("Z100");
        return patient.getAsJsonObject("billing").getAsJsonArray("accounts").get(0).getAsJsonObject();
    }

    private static Activity openDetails() {
        startAppAndLogin();
        Activity list = open(WPAPIBilling.makeBillingAccountListIntent(app()));
        Activity details = open(startedFrom(list));
        // The list screen finishes after starting the details.
        assertTrue(list.isFinishing());
        waitForText(details, "Local Health Hospital Billing");
        waitForText(details, "125.50");
        return details;
    }
}
