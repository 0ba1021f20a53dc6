/*
 * Part of the local replacement server (see LocalServer): billing accounts, account details,
 * statements and their viewed status, paperless settings, stored cards and payments.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class BillingServices
{
    BillingServices(Router r)
    {
        r.service("billing/billsandstatements", this::summary);
        r.service("billing/accountdetails", this::details);
        r.service("billing/statement", this::statement);
        r.service("billing/statement/updateviewedstatus", this::statementViewed);
        r.service("billing/paperless/signupsettings", this::paperlessSettings);
        r.service("billing/paperless/updatestatus", this::paperlessUpdate);
        r.service("billing/storedcards", this::storedCards);
        r.service("billing/makebillpayment", c -> pay(c, true));
        r.service("billing/makepayment", c -> pay(c, false));
    }

    /** The billing accounts of all the session's patients (billing calls name accounts, not patients). */
    private static List<JsonObject> accounts(Router.Ctx c)
    {
        List<JsonObject> out = new ArrayList<>();
        for (String id : c.session.patients)
        {
            for (JsonElement e : Util.arr(Util.obj(c.store.patient(id), "billing"), "accounts"))
            {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private static JsonObject account(Router.Ctx c, String id)
    {
        for (JsonObject a : accounts(c))
        {
            if (Util.str(Util.obj(a, "Account"), "ID").equals(id))
            {
                return a;
            }
        }
        throw new LocalServer.HttpError(404, "No billing account " + id);
    }

    /** Billing settings of the current patient (paperless status lives there). */
    private static JsonObject billing(Router.Ctx c)
    {
        return Util.obj(c.store.patient(c.session.patientId(c.index)), "billing");
    }

    private static List<JsonObject> sorted(JsonArray array)
    {
        List<JsonObject> out = new ArrayList<>();
        array.forEach(e -> out.add(e.getAsJsonObject()));
        out.sort(Comparator.comparing((JsonObject o) -> Util.str(o, "Date")).reversed());
        return out;
    }

    private LocalServer.Response summary(Router.Ctx c)
    {
        JsonObject billing = billing(c);
        Xml x = c.xml("BillsAndStatementsSummary").el("PaperlessStatus", Util.str(billing, "PaperlessStatus", "0"))
                .el("AllowCancelPaperless", true).open("Bills");
        List<JsonObject> past = new ArrayList<>();
        for (JsonObject a : accounts(c))
        {
            x.open("BillSummary").json("Account", Util.obj(a, "Account"))
                    .el("OutstandingBalance", Util.money(Util.num(a, "OutstandingBalance")))
                    .el("AmountDue", Util.money(Util.num(a, "AmountDue")))
                    .el("AcceptPayment", !a.has("AcceptPayment") || Util.bool(a, "AcceptPayment"))
                    .el("BillingAccountType", Util.str(a, "BillingAccountType", "0"))
                    .el("HasNewInfo", Util.bool(a, "HasNewInfo"));
            List<JsonObject> payments = sorted(Util.arr(a, "_payments"));
            if (!payments.isEmpty())
            {
                x.json("RecentPayment", payments.get(0));
            }
            List<JsonObject> statements = sorted(Util.arr(a, "_statements"));
            if (!statements.isEmpty())
            {
                x.json("RecentStatement", statements.get(0));
                past.addAll(statements.subList(1, statements.size()));
            }
            if (a.has("PaymentPlan"))
            {
                x.json("PaymentPlan", a.get("PaymentPlan"));
            }
            x.close();
        }
        x.close().open("PastStatements");
        for (JsonObject s : past)
        {
            x.json("Statement", s);
        }
        return c.ok(x.close());
    }

    private LocalServer.Response details(Router.Ctx c)
    {
        JsonObject a = account(c, c.in().text("BillingAccountId"));
        a.addProperty("HasNewInfo", false);
        Xml x = c.xml("BillingAccountDetailsResponse").json("AccountDemographics", Util.obj(a, "_demographics"))
                .el("OutstandingBalance", Util.money(Util.num(a, "OutstandingBalance")))
                .el("AmountDue", Util.money(Util.num(a, "AmountDue")))
                .el("RecentStatementsEnabled", true).el("UnviewableStatementsAvailable", false).open("Statements");
        for (JsonObject s : sorted(Util.arr(a, "_statements")))
        {
            x.json("Statement", s);
        }
        x.close().open("RecentPayments");
        for (JsonObject p : sorted(Util.arr(a, "_payments")))
        {
            x.json("RecentPayment", p);
        }
        x.close();
        if (a.has("PaymentPlan"))
        {
            x.json("PaymentPlan", a.get("PaymentPlan"));
        }
        return c.ok(x);
    }

    private static JsonObject statementOf(JsonObject account, String billNumber)
    {
        JsonObject s = Util.find(Util.arr(account, "_statements"), "BillNumber", billNumber);
        if (s == null)
        {
            throw new LocalServer.HttpError(404, "No statement " + billNumber);
        }
        return s;
    }

    /** The statement as a PDF built from the account's record. */
    private LocalServer.Response statement(Router.Ctx c)
    {
        JsonObject a = account(c, c.in().text("BillingAccountID"));
        JsonObject s = statementOf(a, c.in().text("BillNumber"));
        List<String> lines = new ArrayList<>();
        lines.add("Statement " + Util.str(s, "BillNumber") + " - " + Util.str(s, "ServiceAreaName"));
        lines.add("Account " + Util.str(Util.obj(a, "Account"), "ID") + " (" + Util.str(Util.obj(a, "Account"), "PatientName") + ")");
        lines.add("Date: " + Util.str(s, "Date"));
        lines.add("Balance: $" + Util.money(Util.num(s, "Balance")));
        return c.success("BillingStatementResponse", "StatementBlob", Util.base64(Util.pdf(lines)));
    }

    private LocalServer.Response statementViewed(Router.Ctx c)
    {
        JsonObject a = account(c, c.in().text("BillingAccountId"));
        statementOf(a, c.in().text("StatementRecordId")).addProperty("IsViewed", true);
        return c.success("UpdateStatementViewedStatusResponse", "Status", 1);
    }

    private LocalServer.Response paperlessSettings(Router.Ctx c)
    {
        JsonObject billing = billing(c);
        JsonObject patient = c.store.patient(c.session.patientId(c.index));
        return c.ok(c.xml("PaperlessBillingSignupSettings").el("PaperlessStatus", Util.str(billing, "PaperlessStatus", "0"))
                .el("PatientEmail", Util.str(patient, "Email")).el("PatientPhone", Util.str(patient, "Phone"))
                .el("TicklerSignupRequired", false).el("IsEmailAllowed", true).el("IsPhoneAllowed", true));
    }

    /** Signing up (1) or cancelling (2) paperless statements; signing up may update the contact details. */
    private LocalServer.Response paperlessUpdate(Router.Ctx c)
    {
        String status = c.in().text("NewStatus");
        if (!status.equals("1") && !status.equals("2"))
        {
            return c.ok(c.xml("UpdatePaperlessStatusResponse").el("NewStatus", Util.str(billing(c), "PaperlessStatus", "0")).el("ResultCode", 0));
        }
        billing(c).addProperty("PaperlessStatus", status);
        JsonObject patient = c.store.patient(c.session.patientId(c.index));
        if (!c.in().text("PatientEmail").isEmpty())
        {
            patient.addProperty("Email", c.in().text("PatientEmail"));
        }
        if (!c.in().text("PatientPhone").isEmpty())
        {
            patient.addProperty("Phone", c.in().text("PatientPhone"));
        }
        return c.ok(c.xml("UpdatePaperlessStatusResponse").el("NewStatus", status).el("ResultCode", 1));
    }

    private static JsonArray cards(Router.Ctx c)
    {
        return Util.arr(c.session.user, "cards");
    }

    private LocalServer.Response storedCards(Router.Ctx c)
    {
        Xml x = c.xml("StoredCardsAndSettingsResponse").el("RequireSecurityCode", true).el("AllowSavingCards", true).open("Brands");
        for (JsonElement b : Util.arr(Util.obj(c.store.root(), "payments"), "brands"))
        {
            x.json("Brand", b);
        }
        x.close().open("Cards");
        for (JsonElement card : cards(c))
        {
            x.json("Card", card);
        }
        return c.ok(x.close());
    }

    /**
     * Charges a stored or new card. A card whose number is listed as declined in the data file is
     * declined; otherwise a bill payment lowers the account balance and shows among its payments,
     * and a visit copay or refill payment is recorded on the patient.
     */
    private LocalServer.Response pay(Router.Ctx c, boolean bill)
    {
        Xml.In in = c.in();
        double amount = Double.parseDouble(in.text("Amount").isEmpty() ? "0" : in.text("Amount"));
        String cardId = in.text("CardID");
        String number = in.text("Number");
        JsonObject card = cardId.isEmpty() || cardId.equals("0") ? null : Util.find(cards(c), "PaymentCardID", cardId);
        JsonArray declined = Util.arr(Util.obj(c.store.root(), "payments"), "declinedCardNumbers");
        boolean isDeclined = false;
        for (JsonElement d : declined)
        {
            isDeclined |= d.getAsString().equals(number) || (card != null && d.getAsString().endsWith(Util.str(card, "LastFourDigits")) && number.isEmpty());
        }
        if (card == null && number.isEmpty())
        {
            isDeclined = true;
        }
        Xml x = c.xml("PaymentResponse");
        if (isDeclined || amount <= 0)
        {
            return c.ok(x.el("Amount", Util.money(amount)).el("ResultCode", 2).el("ResultMessage", "Declined"));
        }
        if (card == null && in.bool("StoreCard"))
        {
            card = new JsonObject();
            card.addProperty("PaymentCardID", c.store.nextId(""));
            card.addProperty("LastFourDigits", number.length() >= 4 ? number.substring(number.length() - 4) : number);
            JsonObject brand = new JsonObject();
            brand.addProperty("ID", in.text("Brand"));
            JsonObject known = Util.find(Util.arr(Util.obj(c.store.root(), "payments"), "brands"), "ID", in.text("Brand"));
            brand.addProperty("Name", Util.str(known, "Name"));
            card.add("Brand", brand);
            card.addProperty("ExpirationMonth", in.text("ExpirationMonth"));
            card.addProperty("ExpirationYear", in.text("ExpirationYear"));
            card.addProperty("CardHolderName", in.text("CardHolderName"));
            cards(c).add(card);
        }
        String transaction = c.store.nextId("T");
        JsonObject payment = new JsonObject();
        payment.addProperty("Amount", Util.money(amount));
        payment.addProperty("Date", Util.now());
        payment.addProperty("Source", "MyChart");
        payment.addProperty("Description", bill ? "Online payment" : "Online prepayment");
        payment.addProperty("Reference", transaction);
        if (bill)
        {
            JsonObject a = account(c, in.text("BillingAccountID"));
            a.addProperty("OutstandingBalance", Math.max(0, Util.num(a, "OutstandingBalance") - amount));
            a.addProperty("AmountDue", Math.max(0, Util.num(a, "AmountDue") - amount));
            Util.arr(a, "_payments").add(payment);
        }
        else
        {
            payment.addProperty("AppointmentContactID", in.text("AppointmentContactID"));
            payment.addProperty("PharmacyID", in.text("PharmacyID"));
            Util.arr(c.patient(), "_payments").add(payment);
        }
        return c.ok(x.el("Amount", Util.money(amount)).el("AuthorizationCode", c.store.nextId("AUTH"))
                .el("ResultCode", 1).el("ResultMessage", "Approved").el("TransactionID", transaction));
    }
}
