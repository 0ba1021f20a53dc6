/*
 * Part of the local replacement server (see LocalServer): alerts, custom features and links, test
 * result detail, flowsheets, medications and refills, health summary lists, health advisories,
 * insurance, organizations with a feature, extensible links and provider photos.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ClinicalServices
{
    ClinicalServices(Router r)
    {
        r.service("alerts", this::alerts);
        r.service("customFeatures", c -> c.ok(featureList(c, "customFeatures", "Feature")));
        r.service("customLinks", c -> c.ok(featureList(c, "customLinks", "Link")));
        r.service("Extensibility/GetExtensibleLink", this::extensibleLink);
        r.service("testDetail", this::testDetail);
        r.service("Flowsheets", this::flowsheets);
        r.service("Flowsheets/GetReadings", this::readings);
        r.service("Flowsheets/AddReadings", this::addReadings);
        r.open("Flowsheets/AddExternalReadings", this::addExternalReadings);
        r.service("Flowsheets/GetExternalLinks", this::externalLinks);
        r.service("Flowsheets/CreateExternalLink", this::createExternalLink);
        r.service("Flowsheets/RemoveExternalLink", this::removeExternalLink);
        r.service("FlowsheetInfo", this::flowsheetInfo);
        r.service("medications", this::medications);
        r.service("ClinicalInfo/medications", this::medications);
        r.service("preferredPharmacies", this::pharmacies);
        r.service("Medications/GetPreferredPharmacies", this::pharmacies);
        r.service("medication/refillpaymentinformation", this::refillPaymentInformation);
        r.service("medication/refillRequest", this::refillRequest);
        r.service("allergies", c -> c.ok(items(c, c.xml("ArrayOfAllergy"), "allergies", "Allergy")));
        r.service("ClinicalInfo/allergies", c -> c.ok(items(c, c.xml("GetAllergiesResponse").open("Allergies"), "allergies", "Allergy").close()));
        r.service("immunizations", c -> c.ok(items(c, c.xml("ArrayOfImmunization"), "immunizations", "Immunization")));
        r.service("currentHealthIssues", c -> c.ok(items(c, c.xml("ArrayOfCurrentHealthIssue"), "healthIssues", "CurrentHealthIssue")));
        r.service("ClinicalInfo/currentHealthIssues", c -> c.ok(items(c, c.xml("GetCurrentHealthIssuesResponse").open("CurrentHealthIssues"), "healthIssues", "CurrentHealthIssue").close()));
        r.service("healthAdvisory", this::healthAdvisories);
        r.service("healthAdvisory/MarkComplete", this::markComplete);
        r.service("insurance/getcoverages", this::coverages);
        r.service("insurance/getidcard", this::idCard);
        r.service("getOrganizationsWithAccessToFeature", this::organizationsWithAccessToFeature);
        r.service("Shared/GetProviderBlobPhoto", c -> c.ok(c.xml("GetProviderPhotoBlobResponse")
                .el("ProviderPhotoBase64", Util.base64(PortalServices.placeholderImage("provider-" + c.in().text("SerID"))))));
    }

    /** Items of a patient list written under the given tag. */
    private static Xml items(Router.Ctx c, Xml x, String key, String tag)
    {
        for (JsonElement e : c.list(key))
        {
            x.open(tag).fields(e.getAsJsonObject()).json("orgInfo|OrganizationInfo", AppointmentServices.jsonArrayOf(MessageServices.orgInfo(c.store))).close();
        }
        return x;
    }

    /** The patient's own organization and the community organizations the patient has linked. */
    static JsonArray patientOrganizations(Router.Ctx c)
    {
        JsonArray orgs = AppointmentServices.jsonArrayOf(MessageServices.orgInfo(c.store));
        JsonArray linked = Util.arr(c.patient(), "_linkedOrganizations");
        for (JsonElement e : Util.arr(Util.obj(c.store.root(), "community"), "organizations"))
        {
            if (linked.contains(e.getAsJsonObject().get("OrganizationID")))
            {
                orgs.add(e);
            }
        }
        return orgs;
    }

    private LocalServer.Response organizationsWithAccessToFeature(Router.Ctx c)
    {
        return c.ok(c.xml("GetOrganizationsWithAccessToFeatureResponse").json("Organizations|OrganizationInfo", patientOrganizations(c)));
    }

    // ---- alerts ----

    /** Alerts worked out from the patient's records: unread messages, upcoming visits, due reminders, balances. */
    private LocalServer.Response alerts(Router.Ctx c)
    {
        boolean names = c.year.isEmpty();
        int index = Math.max(c.index, 0);
        Xml x = c.xml("ArrayOfAlert");
        JsonObject patient = c.patient();
        List<JsonObject> unread = new ArrayList<>();
        for (JsonElement e : c.list("messages"))
        {
            JsonObject m = e.getAsJsonObject();
            if (!"sent".equals(Util.str(m, "_folder")) && !Util.bool(m, "Read"))
            {
                unread.add(m);
            }
        }
        if (!unread.isEmpty())
        {
            Map<String, String> options = new LinkedHashMap<>();
            options.put("1", Util.str(unread.get(0), "ObjectID"));
            options.put("7", Util.str(unread.get(0), "Subject"));
            alert(x, names ? "newmessages" : "40", index, unread.size(), options);
        }
        List<JsonObject> upcoming = new ArrayList<>();
        long week = System.currentTimeMillis() + 7L * 24 * 3600 * 1000;
        for (JsonElement e : c.list("appointments"))
        {
            JsonObject a = e.getAsJsonObject();
            Date d = Util.parse(Util.str(a, "Date"));
            if (d != null && d.after(new Date()) && d.getTime() < week)
            {
                upcoming.add(a);
            }
        }
        if (!upcoming.isEmpty())
        {
            JsonObject a = upcoming.get(0);
            Map<String, String> options = new LinkedHashMap<>();
            options.put("1", Util.str(a, "Csn"));
            options.put("3", Util.format(Util.parse(Util.str(a, "Date")), "iso"));
            options.put("4", Util.str(Util.obj(a, "PrimaryProvider"), "Name"));
            options.put("6", Util.str(Util.obj(a, "VisitType"), "Name"));
            options.put("8", Util.str(Util.obj(a, "PrimaryDepartment"), "Name"));
            alert(x, names ? "upcomingappointments" : "20", index, upcoming.size(), options);
        }
        List<JsonObject> due = new ArrayList<>();
        for (JsonElement e : c.list("healthAdvisories"))
        {
            String status = Util.str(e.getAsJsonObject(), "Status");
            if (status.equals("100_OVERDUE") || status.equals("200_DUE"))
            {
                due.add(e.getAsJsonObject());
            }
        }
        if (!due.isEmpty())
        {
            Map<String, String> options = new LinkedHashMap<>();
            options.put("2", Util.str(due.get(0), "Name"));
            alert(x, names ? "healthreminders" : "100", index, due.size(), options);
        }
        double balance = 0;
        String account = "";
        for (JsonElement e : Util.arr(Util.obj(patient, "billing"), "accounts"))
        {
            balance += Util.num(e.getAsJsonObject(), "AmountDue");
            account = Util.str(Util.obj(e.getAsJsonObject(), "Account"), "ID");
        }
        if (balance > 0)
        {
            Map<String, String> options = new LinkedHashMap<>();
            options.put("101", account);
            options.put("104", Util.money(balance));
            alert(x, names ? "balancedue" : "121", index, 1, options);
        }
        for (JsonElement e : c.list("alerts"))
        {
            x.json("Alert", e);
        }
        return c.ok(x);
    }

    private static void alert(Xml x, String type, int index, int count, Map<String, String> options)
    {
        x.open("Alert").el("Key", type + "-" + index).el("Type", type).el("PatientIndex", index).el("Count", count)
                .el("IsPersistent", false).el("Priority", 1);
        x.dictionary("Options", "KeyValueOfintstring", options);
        x.close();
    }

    // ---- custom features ----

    private Xml featureList(Router.Ctx c, String key, String tag)
    {
        Xml x = c.xml("ArrayOf" + tag);
        for (JsonElement e : Util.arr(c.store.root(), key))
        {
            JsonObject f = e.getAsJsonObject();
            x.open(tag);
            for (Map.Entry<String, JsonElement> field : f.entrySet())
            {
                String value = field.getValue().isJsonPrimitive() ? PortalServices.expand(field.getValue().getAsString(), c.call.origin()) : null;
                if (value != null)
                {
                    x.el(field.getKey(), value);
                }
                else
                {
                    x.json(field.getKey(), field.getValue());
                }
            }
            x.close();
        }
        return x;
    }

    private LocalServer.Response extensibleLink(Router.Ctx c)
    {
        String fdi = c.in().text("fdiID");
        String url = c.call.origin() + LocalServer.PORTAL + "/Extensibility/Link?fdi=" + Util.encode(fdi);
        return c.ok(c.xml("GetExtensibleLinkResponse").el("url", url).el("launchMode", "1")
                .strings("allowedHosts", List.of("127.0.0.1", "localhost")));
    }

    // ---- test results ----

    private LocalServer.Response testDetail(Router.Ctx c)
    {
        String id = c.call.method.equals("GET") ? c.arg(0) : c.in().text("TestDetailID");
        JsonObject result = Util.find(c.list("testResults"), "ObjectID", id);
        if (result == null)
        {
            throw new LocalServer.HttpError(404, "No test result " + id);
        }
        result.addProperty("Read", true);
        Xml x = c.call.method.equals("GET") ? c.xml("TestDetail") : c.xml("GetTestDetailsResponse").open("TestDetail");
        x.fields(result);
        return c.ok(x);
    }

    // ---- flowsheets ----

    private static JsonObject flowsheet(Router.Ctx c, String episodeId)
    {
        JsonObject f = Util.find(c.list("flowsheets"), "EpisodeID", episodeId);
        if (f == null)
        {
            throw new LocalServer.HttpError(404, "No flowsheet " + episodeId);
        }
        return f;
    }

    private LocalServer.Response flowsheets(Router.Ctx c)
    {
        Xml x = c.xml("GetFlowsheetsResponse").el("Status", "Success").open("Flowsheets");
        for (JsonElement e : c.list("flowsheets"))
        {
            x.json("Flowsheet", e);
        }
        return c.ok(x.close());
    }

    private LocalServer.Response flowsheetInfo(Router.Ctx c)
    {
        return c.ok(c.xml("GetFlowsheetInfoResponse").el("Status", "Success").json("Flowsheet", flowsheet(c, c.in().text("EpisodeID"))));
    }

    private LocalServer.Response readings(Router.Ctx c)
    {
        JsonObject f = flowsheet(c, c.in().text("EpisodeID"));
        Date start = Util.parse(c.in().text("StartInstant"));
        Date end = Util.parse(c.in().text("EndInstant"));
        Set<String> dates = new LinkedHashSet<>();
        Set<String> instants = new LinkedHashSet<>();
        Xml x = c.xml("GetReadingsResponse").el("Status", "Success").open("Readings");
        for (JsonElement e : Util.arr(f, "_readings"))
        {
            JsonObject reading = e.getAsJsonObject();
            Date taken = Util.parse(Util.str(reading, "InstantTaken"));
            if (taken == null || (start != null && taken.before(start)) || (end != null && taken.after(end)))
            {
                continue;
            }
            // A reading carries the data and value types of its row and its (here empty) metadata.
            JsonObject row = Util.find(Util.arr(f, "Rows|FlowsheetRow"), "ID", Util.str(reading, "RowID"));
            reading = reading.deepCopy();
            if (row != null && !reading.has("DataType"))
            {
                reading.addProperty("DataType", Util.str(row, "DataType"));
                reading.addProperty("ValueType", Util.str(row, "ValueType"));
            }
            if (!reading.has("StrictMetadata"))
            {
                reading.add("StrictMetadata", new JsonObject());
            }
            x.json("FlowsheetReading", reading);
            dates.add(Util.format(taken, "date"));
            instants.add(Util.str(reading, "InstantTaken"));
        }
        x.close().strings("Dates", dates).strings("Instants", instants).el("HasMoreData", false);
        return c.ok(x);
    }

    /** The patient's fitness-account links: the settings in "fitness" and the linked devices. */
    private LocalServer.Response externalLinks(Router.Ctx c)
    {
        JsonObject fitness = Util.obj(c.patient(), "fitness");
        JsonArray devices = Util.arr(fitness, "_devices");
        Xml x = c.xml("GetExternalLinksResponse").fields(fitness).open("Devices");
        for (JsonElement d : devices)
        {
            x.json("Device", d);
        }
        boolean linked = Util.find(devices, "ID", c.in().text("DeviceID")) != null;
        return c.ok(x.close().open("LinkInformation").el("IsDeviceLinked", linked).el("IsPatientLinked", devices.size() > 0).close());
    }

    private LocalServer.Response createExternalLink(Router.Ctx c)
    {
        JsonArray devices = Util.arr(Util.obj(c.patient(), "fitness"), "_devices");
        JsonObject device = Util.find(devices, "ID", c.in().text("DeviceID"));
        if (device == null)
        {
            device = new JsonObject();
            device.addProperty("ID", c.in().text("DeviceID"));
            device.addProperty("Name", c.in().text("DeviceName"));
            devices.add(device);
        }
        return c.success("CreateExternalLinkResponse", "ExternalLinkID", "LNK-" + Util.str(device, "ID"));
    }

    private LocalServer.Response removeExternalLink(Router.Ctx c)
    {
        JsonArray devices = Util.arr(Util.obj(c.patient(), "fitness"), "_devices");
        boolean removed = devices.remove(Util.find(devices, "ID", c.in().text("DeviceID")));
        return c.success("RemoveExternalLinkResponse", "Status", removed ? "Success" : "NotFound");
    }

    /** New readings are added; an edited reading (same row and line) replaces the stored one, a nil value deletes it. */
    private LocalServer.Response addReadings(Router.Ctx c)
    {
        JsonObject f = flowsheet(c, c.in().text("EpisodeID"));
        JsonArray stored = Util.arr(f, "_readings");
        for (Element r : c.in().all("NewFlowsheetReading"))
        {
            String row = Xml.In.text(r, "RowID");
            String line = Xml.In.text(r, "Line");
            if ("true".equalsIgnoreCase(Xml.In.text(r, "IsEdited")))
            {
                for (int i = stored.size() - 1; i >= 0; i--)
                {
                    JsonObject old = stored.get(i).getAsJsonObject();
                    if (Util.str(old, "RowID").equals(row) && Util.str(old, "Line").equals(line))
                    {
                        stored.remove(i);
                    }
                }
            }
            String text = Xml.In.text(r, "StringValue");
            String number = Xml.In.text(r, "NumericValue");
            String listValue = Xml.In.text(r, "Value");
            if (text.isEmpty() && number.isEmpty() && listValue.isEmpty())
            {
                continue;
            }
            JsonObject reading = new JsonObject();
            reading.addProperty("RowID", row);
            reading.addProperty("Line", line.isEmpty() ? c.store.nextId("") : line);
            if (!text.isEmpty())
            {
                reading.addProperty("StringValue", text);
            }
            if (!number.isEmpty())
            {
                reading.addProperty("NumericValue", number);
            }
            if (!listValue.isEmpty())
            {
                JsonObject custom = new JsonObject();
                custom.addProperty("Value", listValue);
                reading.add("CustomListValue", custom);
            }
            reading.addProperty("InstantTaken", Xml.In.text(r, "InstantTaken"));
            reading.addProperty("IsEditable", true);
            stored.add(reading);
        }
        return c.success("AddReadingsResponse", "Status", "Success");
    }

    /**
     * Readings of a linked fitness account, sent by the background sync with no session: the link and the
     * device it was made on name the patient, and each reading goes to the flowsheet row of its data type
     * (the request's RowDataType when a reading has none). A link no patient has answers Disconnected.
     */
    private LocalServer.Response addExternalReadings(Router.Ctx c)
    {
        String device = c.call.header("X-Epic-DeviceID");
        JsonObject patient = null;
        for (Map.Entry<String, JsonElement> p : Util.obj(c.store.root(), "patients").entrySet())
        {
            JsonObject fitness = p.getValue().getAsJsonObject().getAsJsonObject("fitness");
            JsonObject linked = fitness == null ? null : Util.find(Util.arr(fitness, "_devices"), "ID", device);
            if (linked != null && ("LNK-" + Util.str(linked, "ID")).equals(c.in().text("ExternalLinkID")))
            {
                patient = p.getValue().getAsJsonObject();
            }
        }
        if (patient == null)
        {
            return c.success("AddExternalReadingsResponse", "Status", "Disconnected");
        }
        for (Element r : c.in().all("NewFlowsheetReading"))
        {
            String type = Xml.In.text(r, "DataType").isEmpty() ? c.in().text("RowDataType") : Xml.In.text(r, "DataType");
            String number = Xml.In.text(r, "NumericValue");
            for (JsonElement f : Util.arr(patient, "flowsheets"))
            {
                JsonObject row = Util.find(Util.arr(f.getAsJsonObject(), "Rows|FlowsheetRow"), "DataType", type);
                if (row == null || number.isEmpty())
                {
                    continue;
                }
                JsonObject reading = new JsonObject();
                reading.addProperty("RowID", Util.str(row, "ID"));
                reading.addProperty("Line", c.store.nextId(""));
                reading.addProperty("NumericValue", number);
                reading.addProperty("StringValue", number);
                reading.addProperty("InstantTaken", Xml.In.text(r, "InstantTaken"));
                reading.addProperty("IsEditable", false);
                reading.addProperty("ExternalSource", Xml.In.text(r, "ExternalSource"));
                Util.arr(f.getAsJsonObject(), "_readings").add(reading);
            }
        }
        return c.success("AddExternalReadingsResponse", "Status", "Success");
    }

    // ---- medications ----

    private LocalServer.Response medications(Router.Ctx c)
    {
        if (c.year.equals("2012"))
        {
            Xml x = c.xml("ArrayOfMedication");
            for (JsonElement e : c.list("medications"))
            {
                x.json("Medication", e);
            }
            return c.ok(x);
        }
        Xml x = c.xml("MedicationListResponse");
        if (c.yearNumber() >= 2017)
        {
            x.open("CommunityMedications").open("CommunityMedication").json("orgInfo", MessageServices.orgInfo(c.store))
                    .el("PossiblyFiltered", false).el("IsAdmittedForMedRefill", Util.bool(c.patient(), "IsAdmitted"));
        }
        else
        {
            x.el("PossiblyFiltered", false);
        }
        x.open("Medications");
        for (JsonElement e : c.list("medications"))
        {
            x.json("Medication", e);
        }
        return c.ok(x);
    }

    private LocalServer.Response pharmacies(Router.Ctx c)
    {
        JsonObject refill = Util.obj(c.store.root(), "refill");
        Xml x = c.xml("PreferredPharmaciesResponse").el("AllowFreeTextPharmacy", Util.bool(refill, "allowFreeTextPharmacy"))
                .el("IncludeOwningPharmacy", false).el("IntegratedOnly", false).open("PreferredPharmacies");
        for (JsonElement e : Util.arr(refill, "pharmacies"))
        {
            x.json("Pharmacy", e);
        }
        x.close();
        List<String> address = new ArrayList<>();
        Util.arr(c.patient(), "_mailingAddress").forEach(a -> address.add(a.getAsString()));
        return c.ok(x.strings("MailingAddress", address).el("ShowPickupDateTime", false));
    }

    private LocalServer.Response refillPaymentInformation(Router.Ctx c)
    {
        Xml x = c.xml("RefillPaymentInformationResponse").open("MedicationsRefillPaymentInformation");
        double total = 0;
        for (String id : c.in().texts("OrderID"))
        {
            JsonObject med = Util.find(c.list("medications"), "ID", id);
            double price = Util.num(med, "_price");
            total += price;
            x.open("MedicationRefillPaymentInformation").el("OrderID", id).el("EstimatedPrice", Util.money(price))
                    .el("PreAuthorizationAmount", Util.money(price)).el("CanOrder", med != null && Util.bool(med, "CanRefill")).close();
        }
        return c.ok(x.close().el("GatewayConfigured", true).el("TotalEstimatedPrice", Util.money(total)).el("TotalPreAuthorizationAmount", Util.money(total)));
    }

    /** Records the refill request; each refilled medication shows a pending refill and one refill fewer. */
    private LocalServer.Response refillRequest(Router.Ctx c)
    {
        JsonObject request = new JsonObject();
        request.addProperty("ID", c.store.nextId("RX"));
        request.addProperty("Date", Util.now());
        request.addProperty("PharmacyID", c.in().text("PharmacyID"));
        request.addProperty("PharmacyName", c.in().text("PharmacyName"));
        request.addProperty("Comments", c.in().text("Comments"));
        JsonArray orders = new JsonArray();
        Xml x = c.xml("MedicationRefillResponse").el("Status", "Success").el("OnShadow", false).open("RefilledMedications");
        for (String id : c.in().texts("OrderID"))
        {
            JsonObject med = Util.find(c.list("medications"), "ID", id);
            if (med == null || !Util.bool(med, "CanRefill"))
            {
                continue;
            }
            orders.add(id);
            med.addProperty("HasPendingRefill", true);
            med.addProperty("CanRefill", false);
            if (med.has("RefillsRemaining"))
            {
                med.addProperty("RefillsRemaining", Math.max(0, (int) Util.num(med, "RefillsRemaining") - 1));
            }
            x.json("RefillMedication", med);
        }
        request.add("OrderIDs", orders);
        Util.arr(c.patient(), "_refillRequests").add(request);
        return c.ok(x.close());
    }

    // ---- health advisories ----

    private LocalServer.Response healthAdvisories(Router.Ctx c)
    {
        Xml x = c.yearNumber() >= 2017 ? c.xml("GetHealthAdvisoriesResponse").open("HealthAdvisories") : c.xml("ArrayOfHealthAdvisory");
        for (JsonElement e : c.list("healthAdvisories"))
        {
            x.json("HealthAdvisory", e);
        }
        return c.ok(x);
    }

    /** Marks a reminder done on the given date, refusing dates before birth and repeats of the last done date. */
    private LocalServer.Response markComplete(Router.Ctx c)
    {
        JsonObject topic = Util.find(c.list("healthAdvisories"), "TopicId", c.in().text("TopicID"));
        if (topic == null)
        {
            throw new LocalServer.HttpError(404, "No health advisory " + c.in().text("TopicID"));
        }
        Date done = Util.parse(c.in().text("DateCompleted"));
        Date birth = Util.parse(Util.str(c.patient(), "DateOfBirth"));
        List<String> errors = new ArrayList<>();
        String doneDay = done == null ? "" : Util.format(done, "date");
        if (done == null || (birth != null && done.before(birth)))
        {
            errors.add("DATE_BEFORE_DOB");
        }
        else if (Util.str(topic, "LastDoneDate").startsWith(doneDay))
        {
            errors.add("DATE_DUPLICATE");
        }
        if (errors.isEmpty())
        {
            topic.addProperty("LastDoneDate", doneDay);
            topic.addProperty("Status", "700_SATISFIED");
            topic.addProperty("StatusText", "Completed");
            JsonObject update = Util.obj(topic, "UpdateInformation");
            update.addProperty("CanMarkAsComplete", false);
            update.addProperty("IsUpdatePending", false);
            update.addProperty("EnteredDateISO", Util.format(new Date(), "iso"));
        }
        return c.ok(c.xml("MarkCompleteResponse").el("Success", errors.isEmpty()).strings("ErrorCodes", errors));
    }

    // ---- insurance ----

    private LocalServer.Response coverages(Router.Ctx c)
    {
        Xml x = c.xml("CoveragesResponse").open("Coverages");
        for (JsonElement e : c.list("coverages"))
        {
            x.json("Coverage", e);
        }
        return c.ok(x.close());
    }

    private LocalServer.Response idCard(Router.Ctx c)
    {
        JsonObject coverage = Util.find(c.list("coverages"), "CoverageID", c.arg(0));
        if (coverage == null)
        {
            throw new LocalServer.HttpError(404, "No coverage " + c.arg(0));
        }
        String html = "<html><body><h1>" + Util.html(Util.str(coverage, "DisplayName")) + "</h1>"
                + "<p>Member: " + Util.html(Util.str(c.patient(), "Name")) + "</p>"
                + "<p>Member ID: " + Util.html(Util.str(coverage, "MemberID")) + "</p>"
                + "<p>Group: " + Util.html(Util.str(coverage, "_group")) + "</p></body></html>";
        return c.success("IDCardResponse", "HTMLString", html);
    }
}
