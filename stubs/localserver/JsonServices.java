/*
 * Part of the local replacement server (see LocalServer): the portal's JSON web services used by
 * the engagement modules and the library's generated web service classes (same address scheme as
 * the XML services, JSON bodies in and out). Records of a patient live under its "json" object in
 * the data file, written in the wire vocabulary.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class JsonServices
{
    JsonServices(Router r)
    {
        // To Do
        r.service("gettodos", c -> json(c, todos(c)));
        r.service("gettodochanges", c -> json(c, wrap("ToDoChanges", Util.arr(todo(c), "changes"))));
        r.service("puttaskstatus", this::putTaskStatus);
        r.service("puttaskinstances", this::putTaskInstances);
        r.service("putviewedtodochange", this::putViewedChange);
        r.service("logtaskinstances", c -> record(c, "taskInstanceLog", c.json()));
        r.service("getnotificationsettings", c -> json(c, Util.obj(todo(c), "notificationSettings")));
        r.service("putnotificationsettings", c -> {
            JsonObject settings = Util.obj(todo(c), "notificationSettings");
            for (Map.Entry<String, JsonElement> e : c.json().entrySet())
            {
                if (e.getKey().equals("Setting") && e.getValue().isJsonObject())
                {
                    // the patient's choices; what the organization supports and lets change stays
                    for (Map.Entry<String, JsonElement> s : e.getValue().getAsJsonObject().entrySet())
                    {
                        if (s.getKey().startsWith("Receive") || s.getKey().equals("DailyDigestTimeUTC"))
                        {
                            Util.obj(settings, "Setting").add(s.getKey(), s.getValue());
                        }
                    }
                    continue;
                }
                settings.add(e.getKey(), e.getValue());
            }
            return success(c);
        });
        r.service("getpersonalizedgroups", this::personalizedGroups);
        r.service("putpersonalizedtime", this::putPersonalizedTime);
        r.service("puttimezonealertsetting", c -> setTimeZone(c, "AlertWhenTimeZoneDiffers"));
        r.service("putnotificationtimezonesetting", c -> setTimeZone(c, "NotificationTimeZoneTitle"));
        r.service("gettimezonelist", c -> json(c, wrap("TimeZones", Util.arr(Util.obj(todo(c), "timeZone"), "AvailableTimeZones"))));
        r.service("getPatientCreatedTasks", c -> json(c, wrap("Tasks", Util.arr(todo(c), "patientCreatedTasks"))));
        r.service("submitPatientCreatedTask", this::submitPatientTask);
        r.service("discontinuePatientCreatedTask", this::discontinuePatientTask);
        r.service("GetProgressData", this::progress);
        r.service("getPersistentTasks", c -> json(c, wrap("Tasks", Util.arr(todo(c), "persistentTasks"))));
        // Education
        r.service("Education/GetEducationTitles", this::education);
        r.service("Education/UpdateEducationStatus", this::updateEducation);
        // Share Everywhere, Now, test results, care team, encounter data
        r.service("ShareEverywhere/GetShareToken", this::shareToken);
        r.service("Now/GetCurrentContext", c -> json(c, Util.obj(data(c), "now")));
        r.service("Now/GetBadgeCount", this::badgeCount);
        r.service("testList", c -> json(c, testResults(c)));
        r.service("TestResults/List", c -> json(c, testResults(c)));
        r.service("ClinicalInfo/UpdateProviderCareTeamStatus", this::careTeamStatus);
        r.service("ClinicalInfo/GetEncounterSpecificProviders", c -> json(c, wrap("Providers", Util.arr(data(c), "encounterProviders"))));
        r.service("ClinicalInfo/GetEncounterSpecificProviderBioDetails", this::providerBio);
        r.service("ClinicalInfo/GetEncounterSpecificMedications", c -> json(c, Util.obj(data(c), "encounterMedications")));
        r.service("ClinicalInfo/GetEncounterSpecificProblemList", c -> json(c, wrap("ProblemList", Util.arr(data(c), "problemList"))));
        r.service("EncounterSchedule/GetInpatientSchedule", c -> json(c, wrap("Schedule", wrap("Events", Util.arr(data(c), "inpatientEvents")))));
        for (String kind : new String[]{"Appointment", "MedAdmin", "Surgery", "Task", "User"})
        {
            r.service("EncounterSchedule/GetInpatient" + kind + "EventDetails", c -> eventDetails(c, kind));
        }
        r.service("InfectionControl/GetCovidStatus", c -> json(c, Util.obj(data(c), "covidStatus")));
        r.service("Screenings", c -> json(c, wrap("Screenings", Util.arr(data(c), "screenings"))));
        r.service("Document/getDocument", this::document);
        r.service("pushnotification/pushnotificationDetails", this::pushNotification);
        r.service("getCommunityUpdateStatus", this::communityStatus);
        r.service("Preferences/SavePersonalPreferences", this::savePersonalPreferences);
        r.service("GetMyChartUrl", this::myChartUrl);
        r.service("WebSession/GetMyChartUrl", this::myChartUrl);
        // Two-factor authentication
        r.service("auth/twofactor/sendcode", this::sendCode);
        r.service("TwoFactorAuthentication/SendCode", this::sendCode);
        r.service("auth/twofactor/validatecode", this::validateCode);
        r.service("TwoFactorAuthentication/ValidateCode", this::validateCode);
        r.service("TwoFactorAuthentication/GetInfo", this::twoFactorInfo);
        r.service("TwoFactorAuthentication/VerifyContactInfo", this::verifyContactInfo);
        // A code proven for re-authentication switches the opt-in over; a skipped enrollment settles as opted out.
        r.service("TwoFactorAuthentication/UpdateOptInStatus", c -> {
            JsonObject tf = Util.obj(c.session.user, "twoFactor");
            if (tf.remove("_reauthenticated") != null)
            {
                tf.addProperty("IsOptedIn", !Util.bool(tf, "IsOptedIn"));
            }
            else if ("EnrollmentRequired".equals(Util.str(c.session.user, "twoFactorStatus")))
            {
                c.session.user.remove("twoFactorStatus");
                tf.addProperty("IsOptedIn", false);
            }
            return success(c);
        });
        // How-to videos: the organization's link per video key; a played video is logged
        r.service("video/GetVideoLink", c -> {
            JsonElement video = Util.obj(c.store.root(), "howToVideos").get(text(c, "VideoKey"));
            return json(c, video != null && video.isJsonObject() ? video : new JsonObject());
        });
        r.service("video/LogVideoView", c -> {
            JsonObject view = new JsonObject();
            view.addProperty("User", Util.str(c.session.user, "username"));
            view.addProperty("VideoKey", text(c, "VideoKey"));
            return record(c, "videoViews", view);
        });
        // Home page
        r.service("homepage", this::homepage);
    }

    // ---- helpers ----

    /** Answers the JSON, leaving out internal keys ("_...") and naming this server for {base}. */
    static LocalServer.Response json(Router.Ctx c, JsonElement body)
    {
        return LocalServer.Response.json(clean(body, c.call.origin()).toString());
    }

    static JsonElement clean(JsonElement e, String origin)
    {
        if (e.isJsonObject())
        {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet())
            {
                if (!f.getKey().startsWith("_"))
                {
                    out.add(f.getKey(), clean(f.getValue(), origin));
                }
            }
            return out;
        }
        if (e.isJsonArray())
        {
            JsonArray out = new JsonArray();
            e.getAsJsonArray().forEach(item -> out.add(clean(item, origin)));
            return out;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().contains("{base}"))
        {
            return new JsonPrimitive(PortalServices.expand(e.getAsString(), origin));
        }
        return e;
    }

    static JsonObject wrap(String key, JsonElement value)
    {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    static LocalServer.Response success(Router.Ctx c)
    {
        JsonObject o = new JsonObject();
        o.addProperty("Success", true);
        return json(c, o);
    }

    private static LocalServer.Response record(Router.Ctx c, String kind, JsonElement entry)
    {
        c.store.record(kind, entry);
        return success(c);
    }

    /** The patient's JSON-service records. */
    static JsonObject data(Router.Ctx c)
    {
        return Util.obj(c.patient(), "json");
    }

    private static JsonObject todo(Router.Ctx c)
    {
        return Util.obj(data(c), "todo");
    }

    /** A request value from the JSON body or the query string, ignoring the case of the name. */
    static JsonElement param(Router.Ctx c, String name)
    {
        for (Map.Entry<String, JsonElement> e : c.json().entrySet())
        {
            if (e.getKey().equalsIgnoreCase(name))
            {
                return e.getValue();
            }
        }
        String q = c.call.queryParam(name);
        return q == null ? null : new JsonPrimitive(q);
    }

    static String text(Router.Ctx c, String name)
    {
        JsonElement e = param(c, name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    // ---- To Do ----

    private JsonObject todos(Router.Ctx c)
    {
        JsonObject todo = todo(c);
        JsonObject out = new JsonObject();
        out.add("Appointments", new JsonArray());
        out.add("HealthAdvisories", new JsonArray());
        out.add("Tasks", Util.arr(todo, "tasks"));
        out.addProperty("IsNotifOn", !todo.has("isNotifOn") || Util.bool(todo, "isNotifOn"));
        out.add("AdditionalTimeZoneSettings", Util.obj(todo, "timeZone"));
        return out;
    }

    /** The names of the task status numbers. */
    private static final Map<Integer, String> TASK_STATUS_NAMES = Map.of(0, "Incomplete", 1, "Completed", 5, "Skipped");

    /** The instance of a task at an instant (instances are keyed by TaskInstant). */
    private static JsonObject taskInstance(Router.Ctx c, String taskId, String instant)
    {
        JsonObject task = Util.find(Util.arr(todo(c), "tasks"), "TaskID", taskId);
        if (task == null)
        {
            task = Util.find(Util.arr(todo(c), "persistentTasks"), "TaskID", taskId);
        }
        return task == null ? null : Util.find(Util.arr(task, "TaskInstances"), "TaskInstant", instant);
    }

    private static boolean setStatus(Router.Ctx c, String taskId, String instant, JsonElement status, JsonElement educationStatus)
    {
        JsonObject instance = taskInstance(c, taskId, instant);
        if (instance == null || status == null)
        {
            return false;
        }
        Util.obj(instance, "TaskStatus").addProperty("Value", status.getAsInt());
        Util.obj(instance, "TaskStatus").addProperty("Name", TASK_STATUS_NAMES.getOrDefault(status.getAsInt(), "Unknown"));
        JsonObject task = Util.find(Util.arr(todo(c), "tasks"), "TaskID", taskId);
        if (task != null && educationStatus != null && task.has("EducationPoint"))
        {
            Util.obj(Util.obj(task, "EducationPoint"), "EducationPointStatus").addProperty("Value", educationStatus.getAsInt());
        }
        return true;
    }

    private LocalServer.Response putTaskStatus(Router.Ctx c)
    {
        boolean ok = setStatus(c, text(c, "TaskID"), text(c, "TaskInstant"), param(c, "Status"), param(c, "EducationPointStatus"));
        JsonObject o = new JsonObject();
        o.addProperty("Success", ok);
        return json(c, o);
    }

    private LocalServer.Response putTaskInstances(Router.Ctx c)
    {
        JsonArray results = new JsonArray();
        boolean all = true;
        JsonElement list = param(c, "TaskInstances");
        for (JsonElement e : list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray())
        {
            JsonObject item = e.getAsJsonObject().deepCopy();
            boolean ok = setStatus(c, Util.str(item, "TaskID"), Util.str(item, "TaskInstant"), item.get("Status"), item.get("EducationPointStatus"));
            item.addProperty("Success", ok);
            all &= ok;
            results.add(item);
        }
        JsonObject o = new JsonObject();
        o.addProperty("AllSuccess", all);
        o.add("TaskInstances", results);
        return json(c, o);
    }

    private LocalServer.Response putViewedChange(Router.Ctx c)
    {
        JsonObject change = Util.find(Util.arr(todo(c), "changes"), "ChangeID", text(c, "ChangeID"));
        if (change != null)
        {
            change.addProperty("ViewedByUser", true);
        }
        JsonObject o = new JsonObject();
        o.addProperty("Success", change != null);
        return json(c, o);
    }

    private LocalServer.Response personalizedGroups(Router.Ctx c)
    {
        JsonObject todo = todo(c);
        JsonObject tz = Util.obj(todo, "timeZone");
        JsonObject o = new JsonObject();
        o.add("PersonalizedGroups", Util.arr(todo, "groups"));
        o.addProperty("NotificationTimeZoneTitle", Util.str(tz, "NotificationTimeZoneTitle"));
        o.addProperty("ServerTimeZoneTitle", Util.str(tz, "ServerTimeZoneTitle"));
        o.addProperty("AlertWhenTimeZoneDiffers", Util.bool(tz, "AlertWhenTimeZoneDiffers"));
        return json(c, o);
    }

    /** Moves a reminder group to a time of day given in seconds after midnight. */
    private LocalServer.Response putPersonalizedTime(Router.Ctx c)
    {
        JsonObject group = null;
        for (JsonElement g : Util.arr(todo(c), "groups"))
        {
            if (Util.str(g.getAsJsonObject(), "Number").equals(text(c, "GroupID")))
            {
                group = g.getAsJsonObject();
            }
        }
        if (group == null)
        {
            throw new LocalServer.HttpError(404, "No reminder group " + text(c, "GroupID"));
        }
        int seconds = Integer.parseInt(text(c, "PersonalizedTimeInSeconds").isEmpty() ? "0" : text(c, "PersonalizedTimeInSeconds"));
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.set(java.util.Calendar.HOUR_OF_DAY, seconds / 3600);
        cal.set(java.util.Calendar.MINUTE, (seconds % 3600) / 60);
        cal.set(java.util.Calendar.SECOND, seconds % 60);
        cal.set(java.util.Calendar.MILLISECOND, 0);
        group.addProperty("PersonalizedTime", Util.format(cal.getTime(), "utc"));
        return success(c);
    }

    private LocalServer.Response setTimeZone(Router.Ctx c, String key)
    {
        Util.obj(todo(c), "timeZone").add(key, c.json().entrySet().isEmpty() ? new JsonPrimitive("") : c.json().entrySet().iterator().next().getValue());
        return success(c);
    }

    private LocalServer.Response submitPatientTask(Router.Ctx c)
    {
        JsonElement task = param(c, "Task");
        if (task == null || !task.isJsonObject())
        {
            throw new LocalServer.HttpError(400, "Task is required");
        }
        JsonObject t = task.getAsJsonObject().deepCopy();
        JsonArray list = Util.arr(todo(c), "patientCreatedTasks");
        JsonObject old = t.has("TaskID") ? Util.find(list, "TaskID", Util.str(t, "TaskID")) : null;
        if (old != null)
        {
            list.remove(old);
        }
        if (Util.str(t, "TaskID").isEmpty())
        {
            t.addProperty("TaskID", c.store.nextId("PCT"));
        }
        t.addProperty("IsPatientCreated", true);
        list.add(t);
        return success(c);
    }

    private LocalServer.Response discontinuePatientTask(Router.Ctx c)
    {
        JsonElement task = param(c, "Task");
        JsonArray list = Util.arr(todo(c), "patientCreatedTasks");
        JsonObject old = task != null && task.isJsonObject() ? Util.find(list, "TaskID", Util.str(task.getAsJsonObject(), "TaskID")) : null;
        if (old != null)
        {
            list.remove(old);
        }
        JsonObject o = new JsonObject();
        o.addProperty("Success", old != null);
        return json(c, o);
    }

    /** Completed and total task instances per content type (the task's DocType value), and overall (-1). */
    private LocalServer.Response progress(Router.Ctx c)
    {
        Map<Integer, int[]> counts = new java.util.TreeMap<>();
        for (JsonElement e : Util.arr(todo(c), "tasks"))
        {
            JsonObject task = e.getAsJsonObject();
            int type = (int) Util.num(Util.obj(task, "DocType"), "Value");
            for (JsonElement i : Util.arr(task, "TaskInstances"))
            {
                for (int key : new int[]{type, -1})
                {
                    int[] n = counts.computeIfAbsent(key, k -> new int[2]);
                    n[1]++;
                    if ((int) Util.num(Util.obj(i.getAsJsonObject(), "TaskStatus"), "Value") == 1)
                    {
                        n[0]++;
                    }
                }
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, int[]> e : counts.entrySet())
        {
            JsonObject p = new JsonObject();
            p.addProperty("ContentType", e.getKey());
            p.addProperty("Complete", e.getValue()[0]);
            p.addProperty("Total", e.getValue()[1]);
            list.add(p);
        }
        return json(c, wrap("ProgressList", list));
    }

    // ---- education ----

    private LocalServer.Response education(Router.Ctx c)
    {
        JsonArray titles = Util.arr(data(c), "educationTitles");
        String titleId = text(c, "TitleId");
        JsonArray out = new JsonArray();
        for (JsonElement e : titles)
        {
            JsonObject title = e.getAsJsonObject();
            if (titleId.isEmpty())
            {
                JsonObject t = new JsonObject();
                t.addProperty("ElementId", Util.str(title, "ElementId"));
                t.addProperty("DisplayName", Util.str(title, "DisplayName"));
                t.addProperty("TitleAssignedAt", Util.str(title, "TitleAssignedAt"));
                t.addProperty("IsTitleComplete", isComplete(title));
                out.add(t);
            }
            else if (titleId.equals(Util.str(title, "ElementId")))
            {
                out.addAll(Util.arr(title, "ChildEducationElements"));
            }
        }
        return json(c, wrap("PatientEducationList", wrap("ChildEducationElements", out)));
    }

    /** A title is complete when each of its leaf elements has a status. */
    private static boolean isComplete(JsonObject element)
    {
        JsonArray children = Util.arr(element, "ChildEducationElements");
        if (children.size() == 0)
        {
            return Util.arr(element, "StatusList").size() > 0;
        }
        for (JsonElement child : children)
        {
            if (!isComplete(child.getAsJsonObject()))
            {
                return false;
            }
        }
        return true;
    }

    private static JsonObject findElement(JsonArray elements, String id)
    {
        for (JsonElement e : elements)
        {
            JsonObject el = e.getAsJsonObject();
            if (id.equals(Util.str(el, "ElementId")) || id.equals(Util.str(el, "ElementKey")) || id.equals(Util.str(el, "EncryptedElementId")))
            {
                return el;
            }
            JsonObject inner = findElement(Util.arr(el, "ChildEducationElements"), id);
            if (inner != null)
            {
                return inner;
            }
        }
        return null;
    }

    /** Keeps each status update on its element: a field naming the element, the other the status. */
    private LocalServer.Response updateEducation(Router.Ctx c)
    {
        JsonElement statuses = param(c, "Statuses");
        JsonArray titles = Util.arr(data(c), "educationTitles");
        int kept = 0;
        for (JsonElement s : statuses != null && statuses.isJsonArray() ? statuses.getAsJsonArray() : new JsonArray())
        {
            JsonObject update = s.getAsJsonObject();
            JsonObject element = null;
            JsonElement status = null;
            for (Map.Entry<String, JsonElement> f : update.entrySet())
            {
                JsonObject found = f.getValue().isJsonPrimitive() ? findElement(titles, f.getValue().getAsString()) : null;
                if (found != null && element == null)
                {
                    element = found;
                }
                else
                {
                    status = f.getValue();
                }
            }
            if (element != null && status != null)
            {
                JsonObject entry = new JsonObject();
                entry.add("Status", status);
                entry.addProperty("EnteredAt", Util.format(new Date(), "utc"));
                Util.arr(element, "StatusList").add(entry);
                kept++;
            }
        }
        c.store.record("educationStatus", new JsonPrimitive(kept));
        return LocalServer.Response.json("");
    }

    // ---- share, now, test results, care team ----

    /** Issues a new share code per request and keeps it on the patient. */
    private LocalServer.Response shareToken(Router.Ctx c)
    {
        String token = UUID.randomUUID().toString().substring(0, 8).toUpperCase(Locale.US);
        Date expires = new Date(System.currentTimeMillis() + 3600_000L);
        JsonObject issued = new JsonObject();
        issued.addProperty("Token", token);
        issued.addProperty("AccessorName", text(c, "AccessorName"));
        issued.addProperty("Expiration", Util.format(expires, "utc"));
        Util.arr(data(c), "shareTokens").add(issued);
        JsonObject o = new JsonObject();
        o.addProperty("ShareEverywhereToken", token);
        o.addProperty("Expiration", Util.format(expires, "utc"));
        return json(c, o);
    }

    /** What the patient has not seen of the named hub feature: unread results, else unread inbox messages. */
    private LocalServer.Response badgeCount(Router.Ctx c)
    {
        int unread = 0;
        for (JsonElement e : c.list("WB_RESULTS".equalsIgnoreCase(text(c, "Name")) ? "testResults" : "messages"))
        {
            JsonObject m = e.getAsJsonObject();
            if (!"sent".equals(Util.str(m, "_folder")) && !Util.bool(m, "Read"))
            {
                unread++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("BadgeCount", unread);
        return json(c, o);
    }

    /**
     * The same results the XML test detail serves, in the list's JSON form: those of the patient's own
     * organization and of each community organization the patient has linked (named by a result's
     * _organization), each organization a page at a time (server.resultsPageSize): the organization's tracker
     * the app sends back (nextLabMaps) says where its next page starts, and the answer's tracker where the one
     * after starts, or that all are sent.
     */
    private JsonObject testResults(Router.Ctx c)
    {
        JsonElement sent = param(c, "nextLabMaps");
        JsonArray orgs = ClinicalServices.patientOrganizations(c);
        String own = Util.str(orgs.get(0).getAsJsonObject(), "OrganizationID");
        JsonArray list = new JsonArray();
        JsonArray trackers = new JsonArray();
        for (JsonElement each : orgs)
        {
            JsonObject org = each.getAsJsonObject();
            String from = "";
            for (JsonElement e : sent != null && sent.isJsonArray() ? sent.getAsJsonArray() : new JsonArray())
            {
                JsonObject tracker = e.getAsJsonObject();
                if (Util.str(Util.obj(tracker, "Organization"), "OrganizationID").equals(Util.str(org, "OrganizationID")))
                {
                    from = Util.bool(tracker, "Done") ? null : Util.str(tracker, "NextItemID");
                }
            }
            JsonArray all = new JsonArray();
            for (JsonElement e : c.list("testResults"))
            {
                String owner = Util.str(e.getAsJsonObject(), "_organization");
                if ((owner.isEmpty() ? own : owner).equals(Util.str(org, "OrganizationID")))
                {
                    all.add(e);
                }
            }
            int start = from == null ? all.size() : 0;
            while (start < all.size() && !from.isEmpty() && !Util.str(all.get(start).getAsJsonObject(), "ObjectID").equals(from))
            {
                start++;
            }
            int end = Math.min(all.size(), start + (int) Util.num(c.store.server(), "resultsPageSize"));
            for (int i = start; i < end; i++)
            {
                JsonObject r = all.get(i).getAsJsonObject();
                JsonObject t = new JsonObject();
                for (String key : new String[]{"ObjectID", "Name", "DAT", "OrderedBy", "Status", "ResultDate", "Read", "IsAbnormal", "IsResultTimeNull", "PreviewBody", "PreviewName"})
                {
                    if (r.has(key))
                    {
                        t.add(key, r.get(key));
                    }
                }
                t.add("Organization", org);
                list.add(t);
            }
            JsonObject next = new JsonObject();
            next.add("Organization", org);
            next.addProperty("NextItemID", end < all.size() ? Util.str(all.get(end).getAsJsonObject(), "ObjectID") : "");
            next.addProperty("Done", end == all.size());
            trackers.add(next);
        }
        JsonObject o = new JsonObject();
        o.add("TestList", list);
        o.add("nextLabMap", trackers);
        return o;
    }

    /** The care team in JSON (2016 POST with a JSON body); XML bodies go to the library's service. */
    LocalServer.Response outpatientProviders(Router.Ctx c)
    {
        JsonArray list = new JsonArray();
        for (JsonElement id : Util.arr(c.patient(), "careTeam"))
        {
            JsonObject p = c.store.provider(id.getAsString());
            if (p == null)
            {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("ID", id.getAsString());
            o.addProperty("ObjectID", id.getAsString());
            for (Map.Entry<String, JsonElement> e : p.entrySet())
            {
                if (!e.getKey().startsWith("_"))
                {
                    o.add(e.getKey(), e.getValue());
                }
            }
            String status = Util.str(Util.obj(c.patient(), "_careTeamStatus"), id.getAsString());
            if (!status.isEmpty())
            {
                o.addProperty("ProviderCareTeamStatus", Integer.parseInt(status));
            }
            list.add(o);
        }
        return json(c, wrap("Providers", list));
    }

    private LocalServer.Response careTeamStatus(Router.Ctx c)
    {
        String id = text(c, "ProviderID");
        boolean known = c.store.provider(id) != null;
        if (known)
        {
            Util.obj(c.patient(), "_careTeamStatus").addProperty(id, text(c, "ProviderCareTeamStatus"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("Success", known);
        return json(c, o);
    }

    private LocalServer.Response providerBio(Router.Ctx c)
    {
        JsonObject p = Util.find(Util.arr(data(c), "encounterProviders"), "ObjectID", text(c, "ProviderID"));
        if (p == null)
        {
            throw new LocalServer.HttpError(404, "No provider " + text(c, "ProviderID"));
        }
        return json(c, wrap("Provider", p));
    }

    private LocalServer.Response eventDetails(Router.Ctx c, String kind)
    {
        JsonObject event = Util.find(Util.arr(data(c), "inpatientEvents"), "EventId", text(c, "EventID"));
        if (event == null)
        {
            throw new LocalServer.HttpError(404, "No event " + text(c, "EventID"));
        }
        return json(c, wrap("EventDetails", event.has("_details") ? event.get("_details") : event));
    }

    // ---- documents, notifications, community, personalize, web session ----

    /** A document by DcsId: the patient's documents and message attachments. Data is a byte array. */
    private LocalServer.Response document(Router.Ctx c)
    {
        String id = text(c, "DcsId");
        JsonObject doc = Util.find(Util.arr(data(c), "documents"), "DcsId", id);
        if (doc == null)
        {
            for (JsonElement m : c.list("messages"))
            {
                JsonObject found = Util.find(Util.arr(m.getAsJsonObject(), "_attachments"), "DcsId", id);
                doc = found != null ? found : doc;
            }
        }
        if (doc == null)
        {
            throw new LocalServer.HttpError(404, "No document " + id);
        }
        JsonObject a = new JsonObject();
        a.addProperty("Label", Util.str(doc, "Label"));
        a.addProperty("DcsId", id);
        a.addProperty("FileExtension", Util.str(doc, "FileExtension"));
        JsonArray bytes = new JsonArray();
        for (byte b : java.util.Base64.getMimeDecoder().decode(Util.str(doc, "Base64Data")))
        {
            bytes.add(b);
        }
        a.add("Data", bytes);
        return json(c, wrap("Attachment", a));
    }

    private LocalServer.Response pushNotification(Router.Ctx c)
    {
        String id = text(c, "PushNotificationID");
        for (String patientId : c.session.patients)
        {
            JsonObject n = Util.find(Util.arr(Util.obj(c.store.patient(patientId), "json"), "pushNotifications"), "PushNotificationID", id);
            if (n != null)
            {
                return json(c, wrap("PushNotification", n));
            }
        }
        throw new LocalServer.HttpError(404, "No push notification " + id);
    }

    private LocalServer.Response communityStatus(Router.Ctx c)
    {
        JsonArray out = new JsonArray();
        JsonElement ids = param(c, "DxoIds");
        for (JsonElement id : ids != null && ids.isJsonArray() ? ids.getAsJsonArray() : new JsonArray())
        {
            JsonObject s = new JsonObject();
            s.addProperty("Success", 1);
            s.addProperty("DxoId", id.getAsString());
            s.addProperty("OrganizationName", Util.str(MessageServices.orgInfo(c.store), "OrganizationName"));
            s.addProperty("FocusWPR", c.patientId());
            out.add(s);
        }
        return json(c, wrap("CommunityUpdateStatuses", out));
    }

    private LocalServer.Response savePersonalPreferences(Router.Ctx c)
    {
        JsonElement list = param(c, "UpdatedPersonalPreferencesList");
        for (JsonElement e : list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray())
        {
            JsonObject prefs = e.getAsJsonObject();
            JsonObject patient = c.store.patient(c.session.patientId((int) Util.num(prefs, "PatientIndex")));
            if (prefs.has("DisplayName"))
            {
                patient.addProperty("DisplayName", Util.str(prefs, "DisplayName"));
            }
            if (prefs.has("ColorIndex") && !prefs.get("ColorIndex").isJsonNull())
            {
                patient.addProperty("ColorIndex", Util.str(prefs, "ColorIndex"));
            }
            JsonObject photo = prefs.has("Photo") && prefs.get("Photo").isJsonObject() ? prefs.getAsJsonObject("Photo") : null;
            if (photo != null && photo.has("Data"))
            {
                JsonArray data = photo.getAsJsonArray("Data");
                byte[] bytes = new byte[data.size()];
                for (int i = 0; i < bytes.length; i++)
                {
                    bytes[i] = (byte) data.get(i).getAsInt();
                }
                patient.addProperty("Photo", Util.base64(bytes));
            }
        }
        return success(c);
    }

    /** The direct web address for a mode (same pages as GetMyChartLoginToken). */
    private LocalServer.Response myChartUrl(Router.Ctx c)
    {
        String mode = text(c, "Mode");
        JsonObject params = new JsonObject();
        JsonElement list = param(c, "Parameters");
        for (JsonElement p : list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray())
        {
            params.addProperty(Util.str(p.getAsJsonObject(), "Name"), Util.str(p.getAsJsonObject(), "Value"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("RedirectURL", WebPages.issue(c, mode, params));
        JsonArray hosts = new JsonArray();
        hosts.add("127.0.0.1");
        hosts.add("localhost");
        o.add("AllowedHosts", hosts);
        return json(c, o);
    }

    // ---- two-factor ----

    private LocalServer.Response sendCode(Router.Ctx c)
    {
        JsonObject tf = Util.obj(c.session.user, "twoFactor");
        // No code is delivered to anyone here. It is kept on the user for ten minutes and logged
        // as "username:code" in the store's twoFactorCodes record. The portal's own service,
        // unlike this stub, sends the code out to the patient's email or phone.
        String code = String.format(Locale.US, "%06d", new java.security.SecureRandom().nextInt(1_000_000));
        tf.addProperty("_code", code);
        tf.addProperty("_codeExpires", System.currentTimeMillis() + 10 * 60_000L);
        c.store.record("twoFactorCodes", new JsonPrimitive(Util.str(c.session.user, "username") + ":" + code));
        JsonObject o = new JsonObject();
        o.addProperty("DeliveryStatus", 1);
        return json(c, o);
    }

    /** 1 success, 2 wrong code, 5 expired; a correct code clears the pending two-factor status. */
    private LocalServer.Response validateCode(Router.Ctx c)
    {
        JsonObject tf = Util.obj(c.session.user, "twoFactor");
        String code = text(c, "Code");
        int status;
        if (!tf.has("_code"))
        {
            status = 2;
        }
        else if (System.currentTimeMillis() > (long) Util.num(tf, "_codeExpires"))
        {
            status = 5;
        }
        else
        {
            status = code.equals(Util.str(tf, "_code")) ? 1 : 2;
        }
        if (status == 1)
        {
            tf.remove("_code");
            if ("EnrollmentRequired".equals(Util.str(c.session.user, "twoFactorStatus")))
            {
                tf.addProperty("IsOptedIn", true);
            }
            if (Util.bool(c.json(), "IsForReauthentication"))
            {
                tf.addProperty("_reauthenticated", true);
            }
            c.session.user.remove("twoFactorStatus");
            if (Util.bool(c.json(), "TrustThisDevice"))
            {
                Util.arr(tf, "trustedDevices").add(param(c, "Device") == null ? new JsonObject() : param(c, "Device"));
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("AuthenticationStatus", status);
        return json(c, o);
    }

    private LocalServer.Response twoFactorInfo(Router.Ctx c)
    {
        JsonObject tf = Util.obj(c.session.user, "twoFactor");
        JsonObject patient = c.session.user.has("patient") ? c.store.patient(Util.str(c.session.user, "patient")) : new JsonObject();
        JsonObject o = new JsonObject();
        JsonArray methods = new JsonArray();
        methods.add(1);
        o.add("UserDeliveryMethods", methods);
        o.add("SystemDeliveryMethods", methods.deepCopy());
        o.addProperty("Email", Util.str(patient, "Email"));
        o.addProperty("Phone", Util.str(patient, "Phone"));
        o.addProperty("AllowOptIn", true);
        o.addProperty("IsOptedIn", Util.bool(tf, "IsOptedIn"));
        o.addProperty("CanTrustDevice", true);
        return json(c, o);
    }

    private LocalServer.Response verifyContactInfo(Router.Ctx c)
    {
        // enrollment follows the login just made and asks for no password
        boolean passwordOk = Util.bool(c.json(), "IsForEnrollment") || Util.str(c.session.user, "password").equals(text(c, "Password"));
        String email = text(c, "Email");
        String phone = text(c, "Phone");
        boolean emailInvalid = !email.isEmpty() && !email.contains("@");
        boolean phoneInvalid = !phone.isEmpty() && phone.replaceAll("[^0-9]", "").length() < 10;
        boolean ok = passwordOk && !emailInvalid && !phoneInvalid;
        if (ok && c.session.user.has("patient"))
        {
            JsonObject patient = c.store.patient(Util.str(c.session.user, "patient"));
            if (!email.isEmpty())
            {
                patient.addProperty("Email", email);
            }
            if (!phone.isEmpty())
            {
                patient.addProperty("Phone", phone);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("PasswordVerified", passwordOk);
        o.addProperty("Success", ok);
        o.addProperty("PhoneInvalid", phoneInvalid);
        o.addProperty("EmailInvalid", emailInvalid);
        o.addProperty("MustLogout", false);
        return json(c, o);
    }

    // ---- home page ----

    /**
     * homepage/getmenus, homepage/getmixeditemfeed, homepage/{index}/AuditFeedItemAction,
     * homepage/{index}/AuditExploreMore{View,Action}, and the feed item actions
     * homepage/{index}/{action}?... (an action named Dismiss... removes the item).
     */
    private LocalServer.Response homepage(Router.Ctx c)
    {
        String first = c.arg(0);
        if (first.equalsIgnoreCase("getmenus"))
        {
            return json(c, Util.obj(Util.obj(c.store.root(), "homepage"), "menus"));
        }
        if (first.equalsIgnoreCase("getmixeditemfeed"))
        {
            JsonArray subjects = new JsonArray();
            for (String id : c.session.patients)
            {
                JsonObject patient = c.store.patient(id);
                JsonObject subject = new JsonObject();
                subject.addProperty("AccountID", Util.str(patient, "AccountID"));
                subject.add("FeedItems", Util.arr(Util.obj(patient, "json"), "feedItems"));
                subjects.add(subject);
            }
            return json(c, wrap("Subjects", subjects));
        }
        int index = first.matches("-?\\d+") ? Integer.parseInt(first) : -1;
        String action = c.arg(1);
        if (action.toLowerCase(Locale.US).startsWith("audit"))
        {
            return record(c, "homepageAudit", c.json());
        }
        String patientId = c.session.patientId(index);
        JsonArray items = Util.arr(Util.obj(c.store.patient(patientId), "json"), "feedItems");
        String itemId = c.call.queryParam("id") != null ? c.call.queryParam("id") : c.call.queryParam("identifier");
        JsonObject item = Util.find(items, "Identifier", itemId);
        if (action.toLowerCase(Locale.US).contains("dismiss") && item != null)
        {
            items.remove(item);
        }
        c.store.record("homepageActions", new JsonPrimitive(action + "?" + (c.call.query == null ? "" : c.call.query)));
        JsonObject o = new JsonObject();
        o.addProperty("Success", item != null);
        return json(c, o);
    }
}
