/*
 * Part of the local replacement server (see LocalServer): appointments (future and past lists,
 * details, confirm, linked appointments, cancel and cancel request, wait list, offers, check-in,
 * visit guide), scheduling, telemedicine, campaigns, care team providers and goals.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class AppointmentServices
{
    AppointmentServices(Router r)
    {
        r.service("futureAppointments", c -> c.ok(appointmentList(c, c.xml("AppointmentListResult"), true)));
        r.service("Visits/FutureAppointments", c -> c.ok(waitList(c, appointmentList(c, c.xml("GetFutureAppointmentsResponse"), true))));
        r.service("Visits/FutureAppointmentDetails", c -> c.ok(writeAppointment(c, c.xml("GetFutureAppointmentDetailsResponse"), "Appointment", appointmentByCsn(c, c.in().text("CSN")))));
        r.service("appointments/past", this::past2010);
        r.service("Visits/PastAppointments", c -> c.ok(appointmentList(c, c.xml("GetPastAppointmentsResponse"), false).open("nextAppointmentMap").close()));
        r.service("encounter", c -> c.ok(pastDetail(c, c.xml("Encounter"), appointmentByDat(c, c.arg(0)))));
        r.service("Visits/PastAppointmentDetails", c -> c.ok(pastDetail(c, c.xml("GetPastAppointmentDetailsResponse"),
                c.in().text("CSN").isEmpty() ? appointmentByDat(c, c.in().text("DAT")) : appointmentByCsn(c, c.in().text("CSN")))));
        r.service("confirmAppointment", this::confirm);
        r.service("linkedAppointments", this::linked);
        r.service("cancelAppointment", c -> cancel(c, true));
        r.service("cancelAppointmentRequest", c -> cancel(c, false));
        r.service("Visits/AddAppointmentToWaitList", this::updateWaitList);
        r.service("Visits/RespondToOffer", this::respondToOffer);
        r.service("Visits/MarkOffersAsViewed", this::markOffersViewed);
        r.service("Visits/CheckInAppointment", this::checkIn);
        r.service("visits/guide", this::visitGuide);
        r.service("scheduling/information", this::schedulingInformation);
        r.service("scheduling/visitTypes", this::visitTypes);
        r.service("scheduling/providers", this::schedulingProviders);
        r.service("scheduling/slots", this::slots);
        r.service("scheduling/slotReview", this::slotReview);
        r.service("scheduling/post", this::postAppointment);
        r.service("Telemedicine/Initialize", this::telemedicineInitialize);
        r.service("Telemedicine/SetConnectionStatus", c -> telemedicineStatus(c, "ConnectionStatus", "_connectionStatus", "SetConnectionStatusResponse"));
        r.service("Telemedicine/SetStreamingStatus", c -> telemedicineStatus(c, "StreamingStatus", "_streamingStatus", "SetStreamingStatusResponse"));
        r.service("Telemedicine/GetProviderStatus", this::providerStatus);
        r.service("Campaigns/GetCampaigns", this::campaigns);
        r.service("Campaigns/GetCampaignDetail", this::campaignDetail);
        r.service("Campaigns/AuditCampaigns", c -> {
            c.store.record("campaignAudit", new com.google.gson.JsonPrimitive(c.in().text("CampaignID") + ":" + c.in().text("CampaignAction")));
            return c.success("AuditCampaignsResponse", "Success", true);
        });
        r.service("Campaigns/DismissCampaign", this::dismissCampaign);
        r.service("ClinicalInfo/GetProviders", this::careTeam);
        r.service("ClinicalInfo/GetGoals", this::goals);
    }

    // ---- lists ----

    static boolean isFuture(JsonObject appt)
    {
        Date d = Util.parse(Util.str(appt, "Date"));
        return d != null && d.after(new Date());
    }

    private static List<JsonObject> appointments(Router.Ctx c, boolean future)
    {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : c.list("appointments"))
        {
            JsonObject a = e.getAsJsonObject();
            if (isFuture(a) == future)
            {
                out.add(a);
            }
        }
        Comparator<JsonObject> byDate = Comparator.comparing(a -> Util.str(a, "Date"));
        out.sort(future ? byDate : byDate.reversed());
        return out;
    }

    private Xml appointmentList(Router.Ctx c, Xml x, boolean future)
    {
        x.open("Appointments");
        for (JsonObject a : appointments(c, future))
        {
            writeAppointment(c, x, "Appointment", a);
        }
        return x.close();
    }

    private Xml waitList(Router.Ctx c, Xml x)
    {
        x.open("WaitListEntries");
        for (JsonObject a : appointments(c, true))
        {
            JsonArray offers = Util.arr(a, "_offers");
            if (!Util.bool(a, "IsOnWaitList") && offers.size() == 0)
            {
                continue;
            }
            x.open("WaitListEntry").el("CSN", Util.str(a, "Csn"));
            writeAppointment(c, x, "CurrentAppointment", a);
            x.open("Offers");
            for (JsonElement o : offers)
            {
                JsonObject offer = o.getAsJsonObject();
                x.open("Offer").el("ID", Util.str(offer, "ID"));
                JsonObject offered = Util.obj(offer, "OfferedAppointment");
                writeAppointment(c, x, "OfferedAppointment", offered);
                x.el("SentInstantUTC", Util.str(offer, "SentInstantUTC")).el("ExpirationInstantUTC", Util.str(offer, "ExpirationInstantUTC"))
                        .el("Status", Util.str(offer, "Status", "0")).close();
            }
            x.close().close();
        }
        return x.close();
    }

    /** Writes an appointment; VisitType is an object in the 2014 namespace and plain text elsewhere. */
    static Xml writeAppointment(Router.Ctx c, Xml x, String tag, JsonObject a)
    {
        x.open(tag);
        for (Map.Entry<String, JsonElement> e : a.entrySet())
        {
            // Wait-list appointments (current and offered) keep the 2014 form, a nested VisitType.
            if (e.getKey().equals("VisitType") && e.getValue().isJsonObject() && !"2014".equals(c.year)
                    && !tag.equals("CurrentAppointment") && !tag.equals("OfferedAppointment"))
            {
                x.el("VisitType", Util.str(e.getValue().getAsJsonObject(), "Name"));
            }
            else
            {
                x.json(e.getKey(), e.getValue());
            }
        }
        x.json("orgInfo", MessageServices.orgInfo(c.store));
        return x.close();
    }

    private LocalServer.Response past2010(Router.Ctx c)
    {
        Xml x = c.xml("ArrayOfAppointment");
        for (JsonObject a : appointments(c, false))
        {
            writeAppointment(c, x, "Appointment", a);
        }
        return c.ok(x.el("LoadMoreDAT", ""));
    }

    private static JsonObject appointmentByCsn(Router.Ctx c, String csn)
    {
        JsonObject a = Util.find(c.list("appointments"), "Csn", csn);
        if (a == null)
        {
            throw new LocalServer.HttpError(404, "No appointment " + csn);
        }
        return a;
    }

    private static JsonObject appointmentByDat(Router.Ctx c, String dat)
    {
        JsonObject a = Util.find(c.list("appointments"), "Dat", dat);
        if (a == null)
        {
            throw new LocalServer.HttpError(404, "No appointment with DAT " + dat);
        }
        return a;
    }

    /** Past visit details: the appointment's fields plus its visit record (_visit). */
    private Xml pastDetail(Router.Ctx c, Xml x, JsonObject a)
    {
        for (Map.Entry<String, JsonElement> e : a.entrySet())
        {
            if (e.getKey().equals("VisitType") && e.getValue().isJsonObject())
            {
                x.el("VisitType", Util.str(e.getValue().getAsJsonObject(), "Name"));
            }
            else if (e.getKey().equals("PrimaryProvider"))
            {
                x.json("Provider", e.getValue());
            }
            else
            {
                x.json(e.getKey(), e.getValue());
            }
        }
        JsonObject visit = Util.obj(a, "_visit");
        x.fields(visit);
        if (visit.size() > 0)
        {
            // The after-visit summary is a PDF made from the visit record.
            List<String> lines = new ArrayList<>();
            lines.add("After Visit Summary - " + Util.str(c.patient(), "Name"));
            lines.add(Util.str(a, "Date") + " with " + Util.str(Util.obj(a, "PrimaryProvider"), "Name"));
            Util.arr(visit, "Reasons|string").forEach(r -> lines.add("Reason for visit: " + r.getAsString()));
            lines.add("Instructions: " + Util.str(visit, "FollowUpInstructions"));
            x.open("AvsPdfs").open("AvsPdf").el("FileName", "After Visit Summary.pdf")
                    .el("FileBlob", Util.base64(Util.pdf(lines))).close().close();
        }
        return x.json("orgInfo", MessageServices.orgInfo(c.store));
    }

    // ---- actions ----

    private LocalServer.Response confirm(Router.Ctx c)
    {
        JsonObject a = c.yearNumber() >= 2019 ? appointmentByCsn(c, c.in().text("Csn")) : appointmentByDat(c, c.arg(0));
        a.addProperty("ConfirmStatus", 1);
        return c.success("ConfirmAppointmentResponse", "Success", true);
    }

    private LocalServer.Response linked(Router.Ctx c)
    {
        String dat = c.call.method.equals("GET") ? c.arg(0) : c.in().text("Dat");
        JsonObject a = appointmentByDat(c, dat);
        Xml x = c.xml("LinkedAppointments");
        JsonObject settings = Util.obj(c.store.root(), "cancellation");
        x.el("AllowComments", !settings.has("allowComments") || Util.bool(settings, "allowComments"));
        x.el("CancelReasonRequired", Util.bool(settings, "reasonRequired"));
        x.open("Appointments");
        writeAppointment(c, x, "Appointment", a);
        for (JsonElement e : c.list("appointments"))
        {
            JsonObject other = e.getAsJsonObject();
            if (other != a && !Util.str(a, "_group").isEmpty() && Util.str(a, "_group").equals(Util.str(other, "_group")))
            {
                writeAppointment(c, x, "Appointment", other);
            }
        }
        x.close().open("CancelReasons");
        for (JsonElement reason : Util.arr(settings, "reasons"))
        {
            x.open("WPObject").fields(reason.getAsJsonObject()).close();
        }
        return c.ok(x.close());
    }

    /**
     * Direct cancel removes the appointments from the list; a cancel request marks them and sends
     * the provider a message.
     */
    private LocalServer.Response cancel(Router.Ctx c, boolean direct)
    {
        JsonArray list = c.list("appointments");
        List<String> dats = c.in().texts("Dat");
        boolean any = false;
        for (int i = list.size() - 1; i >= 0; i--)
        {
            JsonObject a = list.get(i).getAsJsonObject();
            if (!dats.contains(Util.str(a, "Dat")))
            {
                continue;
            }
            any = true;
            if (direct)
            {
                list.remove(i);
                a.addProperty("IsCanceled", true);
                a.addProperty("_cancelReason", c.in().text("Reason"));
                a.addProperty("_cancelComment", c.in().text("Comment"));
                Util.arr(c.patient(), "_canceledAppointments").add(a);
            }
            else
            {
                a.addProperty("CancelRequestSent", true);
                a.addProperty("CancelRequestAllowed", false);
                notifyProvider(c, a, c.in().text("CancellationSubject"), c.in().text("Comment"));
            }
        }
        return LocalServer.Response.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?><boolean xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">" + any + "</boolean>");
    }

    private static void notifyProvider(Router.Ctx c, JsonObject appt, String subject, String body)
    {
        JsonObject provider = c.store.provider(Util.str(Util.obj(appt, "PrimaryProvider"), "ObjectID"));
        if (provider == null)
        {
            return;
        }
        JsonObject m = new JsonObject();
        m.addProperty("ObjectID", c.store.nextId("M"));
        m.addProperty("Subject", subject.isEmpty() ? "Appointment cancellation request" : subject);
        m.addProperty("Body", body);
        m.addProperty("Date", Util.now());
        m.addProperty("MessageType", 13);
        m.addProperty("_patient", c.patientId());
        m.addProperty("_appointment", Util.str(appt, "Csn"));
        Util.arr(provider, "_inbox").add(m);
    }

    private LocalServer.Response updateWaitList(Router.Ctx c)
    {
        JsonObject a = appointmentByCsn(c, c.in().text("CSN"));
        a.addProperty("IsOnWaitList", "1".equals(c.in().text("AddRemove")));
        return c.success("AddAppointmentToWaitListResponse", "Success", true);
    }

    /** Accepting an offer moves the appointment to the offered time; either answer closes the offer. */
    private LocalServer.Response respondToOffer(Router.Ctx c)
    {
        boolean accept = c.in().bool("IsAccept");
        String offerId = c.in().text("ID");
        JsonObject a = appointmentByCsn(c, c.in().text("WaitListCSN"));
        JsonObject offer = Util.find(Util.arr(a, "_offers"), "ID", offerId);
        Xml x = c.xml("RespondToOfferResponse");
        if (offer == null || !"0".equals(Util.str(offer, "Status", "0")))
        {
            return c.ok(x.el("Status", 0).el("OfferStatus", offer == null ? 4 : Util.str(offer, "Status")).el("CanRedirect", false));
        }
        offer.addProperty("Status", accept ? 1 : 2);
        if (accept)
        {
            JsonObject offered = Util.obj(offer, "OfferedAppointment");
            for (Map.Entry<String, JsonElement> e : offered.entrySet())
            {
                if (!e.getKey().equals("Csn"))
                {
                    a.add(e.getKey(), e.getValue().deepCopy());
                }
            }
            a.addProperty("IsOnWaitList", false);
            Util.arr(a, "_offers").remove(offer);
        }
        x.el("Status", 1).el("OfferStatus", accept ? 1 : 2).el("CanRedirect", false);
        if (accept)
        {
            writeAppointment(c, x, "Appointment", a);
        }
        return c.ok(x);
    }

    private LocalServer.Response markOffersViewed(Router.Ctx c)
    {
        for (Element key : c.in().all("OfferKey"))
        {
            JsonObject a = Util.find(c.list("appointments"), "Csn", Xml.In.text(key, "WaitListCSN"));
            JsonObject offer = a == null ? null : Util.find(Util.arr(a, "_offers"), "ID", Xml.In.text(key, "ID"));
            if (offer != null)
            {
                offer.addProperty("_viewed", true);
            }
        }
        return c.success("MarkOffersAsViewedResponse", "Success", true);
    }

    private LocalServer.Response checkIn(Router.Ctx c)
    {
        String index = c.in().text("PatientIndex");
        String patientId = c.session.patientId(index.isEmpty() ? c.index : Integer.parseInt(index));
        JsonObject a = Util.find(Util.arr(c.store.patient(patientId), "appointments"), "Csn", c.in().text("CSN"));
        if (a == null)
        {
            throw new LocalServer.HttpError(404, "No appointment " + c.in().text("CSN"));
        }
        a.addProperty("ArrivalStatus", 1);
        a.addProperty("_arrivalMechanism", c.in().text("SelfArrivalMechanism"));
        JsonObject dept = Util.obj(a, "PrimaryDepartment");
        return c.ok(c.xml("CheckInAppointmentResponse").el("PatientNextStep", Util.str(a, "_nextStep", "0"))
                .el("PatientNextStepInstructions", Util.str(dept, "ArrivalInstructions"))
                .el("PromptForECheckin", false));
    }

    private LocalServer.Response visitGuide(Router.Ctx c)
    {
        List<String> lines = new ArrayList<>();
        lines.add("Visit guide for " + Util.str(c.patient(), "Name"));
        for (JsonObject a : appointments(c, true))
        {
            lines.add(Util.str(a, "Date") + "  " + Util.str(Util.obj(a, "VisitType"), "Name") + " with " + Util.str(Util.obj(a, "PrimaryProvider"), "Name"));
        }
        return c.ok(c.xml("GetPatientVisitGuideResponse").el("FileStatus", 1).el("Data", Util.base64(Util.pdf(lines))));
    }

    // ---- scheduling ----

    private static JsonObject scheduling(Router.Ctx c)
    {
        return Util.obj(c.store.root(), "scheduling");
    }

    private LocalServer.Response schedulingInformation(Router.Ctx c)
    {
        Xml x = c.xml("SchedulingInformation").el("Allowed", true).open("ReasonsForVisit");
        JsonArray reasons = Util.arr(scheduling(c), "reasons");
        for (int i = 0; i < reasons.size(); i++)
        {
            // The position is the index that slot requests send back; the ID names the reason in URLs.
            JsonObject r = reasons.get(i).getAsJsonObject();
            x.open("ReasonForVisit").el("Index", i).el("ID", Util.str(r, "ID")).el("Name", Util.str(r, "Name")).close();
        }
        return c.ok(x.close().el("ShowTeamOptionBeforeSearch", false));
    }

    private static JsonObject reason(Router.Ctx c, String id)
    {
        JsonObject r = Util.find(Util.arr(scheduling(c), "reasons"), "ID", id);
        if (r == null)
        {
            throw new LocalServer.HttpError(404, "No reason for visit " + id);
        }
        return r;
    }

    private LocalServer.Response visitTypes(Router.Ctx c)
    {
        JsonObject r = reason(c, c.arg(0));
        return c.ok(c.xml("VisitTypeInformation").json("VisitType", Util.obj(r, "VisitType"))
                .el("VerifyDemographics", false).el("VerifyInsurance", false).el("VerifyREL", false));
    }

    private LocalServer.Response schedulingProviders(Router.Ctx c)
    {
        JsonObject r = reason(c, c.arg(0));
        Xml x = c.xml("SchedulingProvidersInformation").el("CanSchedule", true).open("SchedulingProviders");
        List<String> departments = new ArrayList<>();
        for (JsonElement id : Util.arr(r, "providers"))
        {
            JsonObject p = c.store.provider(id.getAsString());
            x.open("SchedulingProvider").el("ID", id.getAsString()).el("Name", Util.str(p, "Name")).el("IsPCP", Util.bool(p, "IsPCP"));
            List<String> ids = new ArrayList<>();
            for (JsonElement d : Util.arr(p, "_departments"))
            {
                ids.add(d.getAsString());
                if (!departments.contains(d.getAsString()))
                {
                    departments.add(d.getAsString());
                }
            }
            x.open("DepartmentIDs");
            ids.forEach(d -> x.el("string", d));
            x.close().close();
        }
        // Each department names its center; the centers of the listed departments group the picker.
        JsonArray centers = new JsonArray();
        x.close().open("SchedulingDepartments");
        for (String id : departments)
        {
            JsonObject department = department(c, id);
            x.json("SchedulingDepartment", department);
            if (!centers.contains(Util.obj(department, "Center")))
            {
                centers.add(Util.obj(department, "Center"));
            }
        }
        x.close().open("Centers");
        centers.forEach(center -> x.json("Center", center));
        return c.ok(x.close());
    }

    static JsonObject department(Router.Ctx c, String id)
    {
        JsonElement d = Util.obj(c.store.root(), "departments").get(id);
        JsonObject out = d == null ? new JsonObject() : d.getAsJsonObject().deepCopy();
        out.addProperty("ID", id);
        return out;
    }

    /** Open slots of the requested day for the requested providers and departments. */
    private LocalServer.Response slots(Router.Ctx c)
    {
        Xml.In in = c.in();
        String day = in.text("StartDate");
        int reasonIndex = Integer.parseInt(in.text("ReasonForVisitIndex").isEmpty() ? "0" : in.text("ReasonForVisitIndex"));
        JsonArray reasons = Util.arr(scheduling(c), "reasons");
        JsonObject reason = reasonIndex < reasons.size() ? reasons.get(reasonIndex).getAsJsonObject() : null;
        List<String> providers = in.texts("ProviderID");
        Xml x = c.xml("Slots");
        for (JsonElement e : Util.arr(scheduling(c), "slots"))
        {
            JsonObject slot = e.getAsJsonObject();
            String date = Util.str(slot, "Date");
            if (!date.startsWith(day) || (!providers.isEmpty() && !providers.contains(Util.str(slot, "Provider"))))
            {
                continue;
            }
            writeSlot(c, x, slot, reason);
        }
        return c.ok(x);
    }

    private static void writeSlot(Router.Ctx c, Xml x, JsonObject slot, JsonObject reason)
    {
        String date = Util.str(slot, "Date").substring(0, 10);
        String time = Util.str(slot, "Time");
        String length = Util.str(slot, "Length", "30");
        JsonObject provider = c.store.provider(Util.str(slot, "Provider"));
        JsonObject department = department(c, Util.str(slot, "Department"));
        x.open("Slot").el("Date", date).el("Time", time).el("Length", length)
                .open("Appointments").open("SlotAppointment").el("Index", 0).open("Pools").open("SlotAppointmentPool").el("Index", 0)
                .open("Options").open("SlotAppointmentPoolOption").el("Line", 1)
                .el("VisitTypeID", reason == null ? "" : Util.str(Util.obj(reason, "VisitType"), "ID"))
                .el("Date", date).el("Time", time).el("Length", length)
                .open("Resource")
                .open("Provider").el("ID", Util.str(slot, "Provider")).el("Name", Util.str(provider, "Name")).close()
                .open("Department").el("ID", Util.str(department, "ID")).el("Name", Util.str(department, "Name")).close()
                .json("Center", Util.obj(department, "Center"))
                .close().close().close().close().close().close().close().close();
    }

    /** The stored slot the request names (by day, time and provider), or null when it is gone. */
    private static JsonObject requestedSlot(Router.Ctx c)
    {
        Element slot = c.in().first("Slot");
        String date = Xml.In.text(slot, "Date");
        String time = Xml.In.text(slot, "Time");
        String provider = c.in().text("ProviderID");
        for (JsonElement e : Util.arr(scheduling(c), "slots"))
        {
            JsonObject s = e.getAsJsonObject();
            if (Util.str(s, "Date").startsWith(date) && Util.str(s, "Time").equals(time)
                    && (provider.isEmpty() || Util.str(s, "Provider").equals(provider)))
            {
                return s;
            }
        }
        return null;
    }

    private LocalServer.Response slotReview(Router.Ctx c)
    {
        JsonObject slot = requestedSlot(c);
        if (slot == null)
        {
            return c.ok(c.xml("SlotReviewInformation").el("ErrorCode", "slottaken"));
        }
        int reasonIndex = Integer.parseInt(c.in().text("ReasonForVisitIndex").isEmpty() ? "0" : c.in().text("ReasonForVisitIndex"));
        JsonObject reason = Util.arr(scheduling(c), "reasons").get(reasonIndex).getAsJsonObject();
        JsonObject provider = c.store.provider(Util.str(slot, "Provider"));
        JsonObject department = department(c, Util.str(slot, "Department"));
        Xml x = c.xml("SlotReviewInformation").el("ErrorCode", "").el("CommentsRequired", false)
                .el("Date", Util.str(slot, "Date").substring(0, 10)).el("Time", Util.str(slot, "Time")).el("Length", Util.str(slot, "Length", "30"))
                .el("IsRemote", false)
                .open("ReasonForVisit").el("ID", Util.str(reason, "ID")).el("Name", Util.str(reason, "Name")).close()
                .json("VisitType", Util.obj(reason, "VisitType"))
                .open("Resources").open("AppointmentResourceWithDepartmentDetails")
                .open("Provider").el("ID", Util.str(slot, "Provider")).el("Name", Util.str(provider, "Name")).close();
        x.json("Department", department);
        return c.ok(x.close().close().el("SchedulingInstructions", Util.str(department, "SchedulingInstructions")));
    }

    /** Books the slot: it becomes an appointment and leaves the open slots. */
    private LocalServer.Response postAppointment(Router.Ctx c)
    {
        JsonObject slot = requestedSlot(c);
        Xml x = c.xml("PostAppointmentInformation");
        if (slot == null)
        {
            return c.ok(x.el("Success", false).el("DidTimeout", false));
        }
        Util.arr(scheduling(c), "slots").remove(slot);
        int reasonIndex = Integer.parseInt(c.in().text("ReasonForVisitIndex").isEmpty() ? "0" : c.in().text("ReasonForVisitIndex"));
        JsonObject reason = Util.arr(scheduling(c), "reasons").get(reasonIndex).getAsJsonObject();
        JsonObject provider = c.store.provider(Util.str(slot, "Provider"));
        String csn = c.store.nextId("A");
        JsonObject a = new JsonObject();
        a.addProperty("Csn", csn);
        a.addProperty("Dat", c.store.nextId(""));
        a.addProperty("Date", Util.str(slot, "Date").substring(0, 10) + "T" + Util.str(slot, "Time"));
        a.add("VisitType", Util.obj(reason, "VisitType").deepCopy());
        JsonObject pp = new JsonObject();
        pp.addProperty("ObjectID", Util.str(slot, "Provider"));
        pp.addProperty("Name", Util.str(provider, "Name"));
        a.add("PrimaryProvider", pp);
        a.add("PrimaryDepartment", department(c, Util.str(slot, "Department")));
        a.addProperty("DurationMinutes", Util.str(slot, "Length", "30"));
        a.addProperty("CancelDirectAllowed", true);
        a.addProperty("CancelRequestAllowed", true);
        a.addProperty("ConfirmStatus", 0);
        a.addProperty("PatientInstruction", c.in().text("Comments"));
        a.addProperty("SurgeryTimeOfDay", "");
        c.list("appointments").add(a);
        return c.ok(x.el("Success", true).el("CSN", csn).el("DidTimeout", false));
    }

    // ---- telemedicine ----

    private LocalServer.Response telemedicineInitialize(Router.Ctx c)
    {
        JsonObject a = appointmentByDat(c, c.in().text("Dat"));
        String key = Util.str(a, "_videoVisitKey");
        if (key.isEmpty())
        {
            key = c.store.nextId("VV");
            a.addProperty("_videoVisitKey", key);
        }
        boolean canJoin = Util.bool(a, "IsTelemedicine");
        Xml x = c.xml("InitializeResponse").el("Status", canJoin ? 1 : 0).el("VideoVisitKey", key)
                .el("CanJoinVideoVisit", canJoin).el("StreamingStatus", Util.str(a, "_streamingStatus", "0"));
        x.open("vendor").el("id", "1")
                .open("member").el("MemberID", c.patientId()).el("Username", c.session.username()).el("Password", key).el("IsOnline", true).close()
                .open("room").el("RoomID", "room-" + key).el("RoomPin", "").el("IsOccupied", false)
                .el("PortalAddress", c.call.origin() + LocalServer.PORTAL + "/video")
                .el("ServiceEndpoint", c.call.origin() + LocalServer.PORTAL + "/video/soap")
                .el("ServiceNamespace", "http://portal.local/video").close()
                .close();
        return c.ok(x);
    }

    private LocalServer.Response telemedicineStatus(Router.Ctx c, String element, String key, String root)
    {
        JsonObject a = appointmentByDat(c, c.in().text("Dat"));
        a.addProperty(key, c.in().text(element));
        return c.success(root, "Status", 1);
    }

    private LocalServer.Response providerStatus(Router.Ctx c)
    {
        JsonObject a = appointmentByCsn(c, c.in().text("CSN"));
        return c.success("GetProviderStatusResponse", "IsProviderConnected", Util.bool(a, "_providerConnected"));
    }

    // ---- campaigns ----

    private LocalServer.Response campaigns(Router.Ctx c)
    {
        Xml x = c.xml("GetCampaignsResponse").open("Campaigns");
        for (JsonElement e : c.list("campaigns"))
        {
            x.json("CampaignCard", e);
        }
        return c.ok(x.close());
    }

    private LocalServer.Response campaignDetail(Router.Ctx c)
    {
        JsonObject campaign = Util.find(c.list("campaigns"), "CampaignID", c.in().text("CampaignID"));
        if (campaign == null)
        {
            throw new LocalServer.HttpError(404, "No campaign " + c.in().text("CampaignID"));
        }
        return c.success("GetCampaignDetailResponse", "CampaignDetail", Util.str(campaign, "_detail", Util.str(campaign, "Text")));
    }

    private LocalServer.Response dismissCampaign(Router.Ctx c)
    {
        JsonArray list = c.list("campaigns");
        JsonObject campaign = Util.find(list, "CampaignID", c.in().text("CampaignID"));
        if (campaign != null)
        {
            list.remove(campaign);
        }
        return c.success("DismissCampaignResponse", "Success", campaign != null);
    }

    // ---- care team and goals ----

    private LocalServer.Response careTeam(Router.Ctx c)
    {
        String type = c.call.header("Content-Type");
        if (type != null && type.contains("json"))
        {
            return c.router.json.outpatientProviders(c);
        }
        Xml x = c.xml("GetProvidersResponse").open("Providers");
        for (JsonElement id : Util.arr(c.patient(), "careTeam"))
        {
            JsonObject p = c.store.provider(id.getAsString());
            if (p != null)
            {
                x.open("Provider").el("ID", id.getAsString()).el("ObjectID", id.getAsString()).fields(p);
                x.json("orgInfo|OrganizationInfo", jsonArrayOf(MessageServices.orgInfo(c.store)));
                x.close();
            }
        }
        return c.ok(x.close());
    }

    static JsonArray jsonArrayOf(JsonElement e)
    {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private LocalServer.Response goals(Router.Ctx c)
    {
        String condition = c.in().text("ConditionID");
        Xml x = c.xml("GetGoalsResponse").open("Goals");
        for (JsonElement e : c.list("goals"))
        {
            JsonObject g = e.getAsJsonObject();
            if (condition.isEmpty() || condition.equals(Util.str(g, "_condition")))
            {
                x.json("Goal", g);
            }
        }
        return c.ok(x.close().el("IsSharingNotesEnabled", true));
    }
}
