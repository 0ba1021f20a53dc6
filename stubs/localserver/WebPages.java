/*
 * Part of the local replacement server (see LocalServer): the portal's web pages. After
 * GetMyChartLoginToken (or the direct-URL service) the app opens /MyChart/inside.asp?mode=...&token=...
 * which shows that mode's data for the signed-in patient as plain HTML. Forms do the work (send a
 * message, pay, book, check in, answer a questionnaire, link an organization) and then go to a URL
 * carrying the query parameters the app watches for (status=finished, moworkflow=completeandclose,
 * workflowcomplete=1, qtnStatus=finished).
 * The login screen's sign-up and recovery pages and the help page need no token.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class WebPages
{
    private static final String PAGE = LocalServer.PORTAL + "/inside.asp";
    /** The modes the login screen opens before sign-in (the directory's SIGNUPURL, PASSWORDRECOVERYURL, USERNAMERECOVERYURL). */
    private static final String PRE_SIGN_IN = "signup|passwordreset|usernamerecovery";
    /** Pages anyone may open: those and the help page (the springboard's custom web tile links to it). */
    private static final String OPEN_PAGES = PRE_SIGN_IN + "|help";

    private final Store _store;

    WebPages(Router r)
    {
        _store = r.store();
        r.service("GetMyChartLoginToken", this::loginToken);
        r.service("GetMyChartLoginTokenForNpp", this::loginToken);
    }

    /** Issues a web token for the mode and answers the page address to open. */
    private LocalServer.Response loginToken(Router.Ctx c)
    {
        JsonObject params = new JsonObject();
        for (org.w3c.dom.Element p : c.in().all("Parameter"))
        {
            params.addProperty(Xml.In.text(p, "Name"), Xml.In.text(p, "Value"));
        }
        String url = issue(c, c.in().text("Mode"), params);
        return c.ok(c.xml("GetMyChartLoginTokenResponse").el("RedirectURL", url).el("IsSSOPost", false)
                .strings("AllowedHosts", java.util.List.of("127.0.0.1", "localhost"))
                .json("OrganizationInfo", MessageServices.orgInfo(c.store)));
    }

    /** Keeps a web token for the session and patient; the page address carries it. */
    static String issue(Router.Ctx c, String mode, JsonObject params)
    {
        String token = UUID.randomUUID().toString().replace("-", "");
        JsonObject entry = new JsonObject();
        entry.addProperty("mode", mode);
        entry.addProperty("index", c.index);
        entry.add("params", params);
        c.session.webTokens.put(token, entry);
        StringBuilder url = new StringBuilder(c.call.origin() + PAGE + "?mode=" + Util.encode(mode) + "&token=" + token);
        for (Map.Entry<String, JsonElement> p : params.entrySet())
        {
            if (!p.getKey().equalsIgnoreCase("mode") || "custommode".equalsIgnoreCase(mode))
            {
                url.append('&').append(Util.encode(p.getKey())).append('=').append(Util.encode(p.getValue().getAsString()));
            }
        }
        return url.toString();
    }

    /** Pages under /MyChart: inside.asp (by mode), Extensibility/Link and the error Report address. */
    LocalServer.Response page(LocalServer.Call call, String path)
    {
        String lower = path.toLowerCase(Locale.US);
        if (lower.equals("/report") && call.method.equals("POST"))
        {
            // The error reports the app sends to the directory's ReportAddress.
            _store.record("errorReport", new com.google.gson.JsonPrimitive(call.body));
            return LocalServer.Response.text("text/plain", "");
        }
        if (!lower.equals("/inside.asp") && !lower.equals("/extensibility/link") && !lower.equals("/default.asp"))
        {
            throw new LocalServer.HttpError(404, "No page " + path);
        }
        Map<String, String> q = Util.formDecode(call.query);
        if (call.method.equals("POST"))
        {
            q.putAll(Util.formDecode(call.body));
        }
        synchronized (_store)
        {
            String open = q.getOrDefault("mode", "").toLowerCase(Locale.US);
            if (!q.containsKey("token") && open.matches(OPEN_PAGES))
            {
                return openPage(open, q);
            }
            Store.Sess session = null;
            JsonObject token = null;
            for (Store.Sess s : sessions(q.get("token")))
            {
                session = s;
                token = s.webTokens.get(q.get("token"));
            }
            if (session == null || session.ended)
            {
                return LocalServer.Response.error(401, "Sign in again: the page token is not valid");
            }
            int index = (int) Util.num(token, "index");
            String mode = q.getOrDefault("mode", Util.str(token, "mode"));
            if ("custommode".equalsIgnoreCase(mode) && q.containsKey("mode"))
            {
                mode = q.get("mode");
            }
            if ("handleepichttp".equalsIgnoreCase(mode) && q.containsKey("epichttp"))
            {
                // A generic jump opens the page its link names: epichttp://Insurance is the insurance page.
                mode = q.get("epichttp").replaceFirst("(?i)^epichttp://", "").split("[/?\\[]")[0];
            }
            // The page's actions also see what its token was issued with (a message task's message and task).
            for (Map.Entry<String, JsonElement> p : Util.obj(token, "params").entrySet())
            {
                q.putIfAbsent(p.getKey(), p.getValue().getAsString());
            }
            JsonObject patient = _store.patient(session.patientId(index));
            String base = PAGE + "?token=" + q.get("token") + "&mode=" + Util.encode(mode);
            String action = q.get("action");
            if (action != null)
            {
                String done = act(session, patient, action, q);
                return LocalServer.Response.redirect(base + "&" + done);
            }
            return LocalServer.Response.html(render(patient, mode, base, q));
        }
    }

    /**
     * A page opened without a token. Help names the organization and links the pages for getting
     * into the portal. On those pages the patient is known by name and date of birth: sign-up adds
     * a login for the patient, password reset sets the password of the patient's login, username
     * recovery shows the patient's usernames. Sign-up and reset then go to the marker the app
     * watches for.
     */
    private LocalServer.Response openPage(String mode, Map<String, String> q)
    {
        String base = PAGE + "?mode=" + mode;
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(mode)
                .append("</title></head><body><h1>").append(mode).append("</h1><p>");
        if (mode.equals("help"))
        {
            h.append(Util.html(Util.str(MessageServices.orgInfo(_store), "OrganizationName"))).append("</p><ul>");
            for (String page : PRE_SIGN_IN.split("\\|"))
            {
                h.append("<li><a href=\"").append(PAGE).append("?mode=").append(page).append("\">").append(page).append("</a></li>");
            }
            return LocalServer.Response.html(h.append("</ul></body></html>").toString());
        }
        if ("submit".equals(q.get("action")))
        {
            String patient = null;
            for (Map.Entry<String, JsonElement> p : Util.obj(_store.root(), "patients").entrySet())
            {
                JsonObject record = p.getValue().getAsJsonObject();
                if (Util.str(record, "Name").equalsIgnoreCase(q.getOrDefault("name", "").trim())
                        && Util.str(record, "DateOfBirth").equals(q.getOrDefault("dob", "").trim()))
                {
                    patient = p.getKey();
                }
            }
            String username = q.getOrDefault("username", "").trim();
            JsonObject user = _store.user(username);
            String password = q.getOrDefault("password", "");
            int min = (int) Math.max(1, Util.num(_store.server(), "passwordMinLength"));
            String note;
            if (patient == null)
            {
                note = "No patient has that name and date of birth.";
            }
            else if (mode.equals("usernamerecovery"))
            {
                java.util.List<String> names = new java.util.ArrayList<>();
                for (JsonElement u : Util.arr(_store.root(), "users"))
                {
                    if (patient.equals(Util.str(u.getAsJsonObject(), "patient")))
                    {
                        names.add(Util.str(u.getAsJsonObject(), "username"));
                    }
                }
                note = names.isEmpty() ? "This patient has no login yet." : "Your username: " + String.join(", ", names);
            }
            else if (password.length() < min)
            {
                note = "The password needs at least " + min + " characters.";
            }
            else if (mode.equals("signup") && user == null && !username.isEmpty())
            {
                user = new JsonObject();
                user.addProperty("username", username);
                user.addProperty("password", password);
                user.addProperty("Name", Util.str(_store.patient(patient), "Name"));
                user.addProperty("patient", patient);
                Util.arr(_store.root(), "users").add(user);
                return LocalServer.Response.redirect(base + "&moworkflow=signupcomplete");
            }
            else if (mode.equals("passwordreset") && user != null && patient.equals(Util.str(user, "patient")))
            {
                user.addProperty("password", password);
                user.remove("locked");
                user.remove("failedAttempts");
                return LocalServer.Response.redirect(base + "&moworkflow=passwordresetcomplete");
            }
            else
            {
                note = mode.equals("signup") ? "That username is taken." : "That username is not this patient's login.";
            }
            h.append(Util.html(note));
        }
        h.append("</p><form method=\"post\" action=\"").append(base).append("&amp;action=submit\">")
                .append("<input name=\"name\" placeholder=\"Name\"><input name=\"dob\" placeholder=\"Date of birth (YYYY-MM-DD)\">");
        if (!mode.equals("usernamerecovery"))
        {
            h.append("<input name=\"username\" placeholder=\"Username\"><input name=\"password\" type=\"password\" placeholder=\"Password\">");
        }
        return LocalServer.Response.html(h.append("<button type=\"submit\">Continue</button></form><p><a id=\"close\" href=\"")
                .append(base).append("&amp;moworkflow=completeandclose\">Close</a></p></body></html>").toString());
    }

    private Iterable<Store.Sess> sessions(String token)
    {
        java.util.List<Store.Sess> found = new java.util.ArrayList<>();
        if (token == null)
        {
            return found;
        }
        for (Store.Sess s : _store.sessions())
        {
            if (s.webTokens.containsKey(token))
            {
                found.add(s);
                break;
            }
        }
        return found;
    }

    private static String section(String mode)
    {
        String m = mode.toLowerCase(Locale.US);
        if (m.matches("commcenter|conversation|askquestion|medicaladvice|customerservice|billingcustsvc|messages?"))
        {
            return "messages";
        }
        if (m.matches("accounts|billing.*|makepayment|visitpayment|rxrefillpayment|premiumbilling|financialassistance|patientestimates|estimatedetails"))
        {
            return "billing";
        }
        if (m.matches("visitslist|apptmake|scheduling|echeckin|apptreview|visitdetails|dxrvisits|avs.*|notes|admissions.*"))
        {
            return m.equals("apptmake") || m.equals("scheduling") ? "scheduling" : m.equals("echeckin") ? "echeckin" : "visits";
        }
        if (m.matches("medslist|medications"))
        {
            return "medications";
        }
        if (m.matches("letters|documentcenter"))
        {
            return "documents";
        }
        if (m.equals("preventivecare"))
        {
            return "reminders";
        }
        if (m.matches("(appt|appointment)?questionnaires?|appthistques|historyquestionnaire|generalquestionnaire|evisit|symptomchecker|screeningdetails"))
        {
            return "questionnaire";
        }
        if (m.equals("patienteducation"))
        {
            return "education";
        }
        if (m.equals("todochangedetails"))
        {
            return "todochanges";
        }
        if (m.equals("insurance"))
        {
            return "insurance";
        }
        if (m.equals("communitymanage"))
        {
            return "community";
        }
        return "general";
    }

    private String render(JsonObject patient, String mode, String base, Map<String, String> q)
    {
        base = base.replace("&", "&amp;");
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(Util.html(mode)).append("</title></head><body><h1>").append(Util.html(mode)).append("</h1><p>Patient: ")
                .append(Util.html(Util.str(patient, "Name"))).append("</p>");
        switch (section(mode))
        {
            case "messages":
                h.append("<h2>Messages</h2><ul>");
                for (JsonElement e : Util.arr(patient, "messages"))
                {
                    JsonObject m = e.getAsJsonObject();
                    h.append("<li>").append(Util.html(Util.str(m, "Subject"))).append(" - ").append(Util.html(Util.str(Util.obj(m, "From"), "Name"))).append("</li>");
                }
                h.append("</ul><form method=\"post\" action=\"").append(base).append("&amp;action=sendmessage\"><select name=\"to\">");
                for (JsonElement id : Util.arr(patient, "careTeam"))
                {
                    h.append("<option value=\"").append(Util.html(id.getAsString())).append("\">")
                            .append(Util.html(Util.str(_store.provider(id.getAsString()), "Name"))).append("</option>");
                }
                h.append("</select><input name=\"subject\"><textarea name=\"body\"></textarea><button type=\"submit\">Send</button></form>");
                break;
            case "billing":
                h.append("<h2>Billing</h2><ul>");
                for (JsonElement e : Util.arr(Util.obj(patient, "billing"), "accounts"))
                {
                    JsonObject a = e.getAsJsonObject();
                    String id = Util.str(Util.obj(a, "Account"), "ID");
                    h.append("<li>Account ").append(Util.html(id)).append(": $").append(Util.money(Util.num(a, "AmountDue")))
                            .append(" due <form method=\"post\" action=\"").append(base).append("&amp;action=pay\">")
                            .append("<input type=\"hidden\" name=\"account\" value=\"").append(Util.html(id)).append("\">")
                            .append("<input name=\"amount\" value=\"").append(Util.money(Util.num(a, "AmountDue"))).append("\">")
                            .append("<button type=\"submit\">Pay</button></form></li>");
                }
                h.append("</ul>");
                break;
            case "scheduling":
                h.append("<h2>Open times</h2><ul>");
                for (JsonElement e : Util.arr(Util.obj(_store.root(), "scheduling"), "slots"))
                {
                    JsonObject s = e.getAsJsonObject();
                    h.append("<li>").append(Util.html(Util.str(s, "Date").substring(0, 10))).append(' ').append(Util.html(Util.str(s, "Time")))
                            .append(" with ").append(Util.html(Util.str(_store.provider(Util.str(s, "Provider")), "Name")))
                            .append(" <a href=\"").append(base).append("&amp;action=book&amp;slot=").append(Util.encode(Util.str(s, "Date") + "|" + Util.str(s, "Time") + "|" + Util.str(s, "Provider")))
                            .append("\">Book</a></li>");
                }
                h.append("</ul>");
                break;
            case "echeckin":
            case "visits":
                h.append("<h2>Visits</h2><ul>");
                for (JsonElement e : Util.arr(patient, "appointments"))
                {
                    JsonObject a = e.getAsJsonObject();
                    h.append("<li>").append(Util.html(Util.str(a, "Date"))).append(' ').append(Util.html(Util.str(Util.obj(a, "VisitType"), "Name")))
                            .append(" with ").append(Util.html(Util.str(Util.obj(a, "PrimaryProvider"), "Name")));
                    if (section(mode).equals("echeckin") && AppointmentServices.isFuture(a))
                    {
                        h.append(" <a href=\"").append(base).append("&amp;action=echeckin&amp;csn=").append(Util.encode(Util.str(a, "Csn"))).append("\">eCheck-In</a>");
                    }
                    String notes = Util.str(Util.obj(a, "_visit"), "FollowUpInstructions");
                    if (!notes.isEmpty())
                    {
                        h.append("<p>").append(Util.html(notes)).append("</p>");
                    }
                    h.append("</li>");
                }
                h.append("</ul>");
                break;
            case "medications":
                h.append("<h2>Medications</h2><ul>");
                for (JsonElement e : Util.arr(patient, "medications"))
                {
                    h.append("<li>").append(Util.html(Util.str(e.getAsJsonObject(), "Name"))).append(": ")
                            .append(Util.html(Util.str(e.getAsJsonObject(), "Instructions"))).append("</li>");
                }
                h.append("</ul>");
                break;
            case "documents":
                h.append("<h2>Documents</h2><ul>");
                for (JsonElement e : Util.arr(Util.obj(patient, "json"), "documents"))
                {
                    JsonObject d = e.getAsJsonObject();
                    h.append("<li><a href=\"").append(base).append("&amp;dcsid=").append(Util.encode(Util.str(d, "DcsId"))).append("\">")
                            .append(Util.html(Util.str(d, "Label"))).append("</a></li>");
                }
                h.append("</ul>");
                break;
            case "reminders":
                h.append("<h2>Health reminders</h2><ul>");
                for (JsonElement e : Util.arr(patient, "healthAdvisories"))
                {
                    JsonObject a = e.getAsJsonObject();
                    h.append("<li>").append(Util.html(Util.str(a, "Name"))).append(": ").append(Util.html(Util.str(a, "StatusText"))).append("</li>");
                }
                h.append("</ul>");
                break;
            case "questionnaire":
                h.append("<form method=\"post\" action=\"").append(base).append("&amp;action=answer\"><label>")
                        .append(Util.html(mode)).append("<textarea name=\"answer\"></textarea></label><button type=\"submit\">Submit</button></form>");
                break;
            case "education":
                h.append("<h2>Education</h2><ul>");
                for (JsonElement e : Util.arr(Util.obj(patient, "json"), "educationTitles"))
                {
                    h.append("<li>").append(Util.html(Util.str(e.getAsJsonObject(), "DisplayName"))).append("</li>");
                }
                h.append("</ul>");
                break;
            case "todochanges":
                h.append("<h2>Changes to your To Do list</h2><ul>");
                for (JsonElement e : Util.arr(Util.obj(Util.obj(patient, "json"), "todo"), "changes"))
                {
                    JsonObject ch = e.getAsJsonObject();
                    h.append("<li>").append(Util.html(String.join(", ", reasons(ch)))).append("</li>");
                }
                h.append("</ul>");
                break;
            case "insurance":
                h.append("<h2>Coverages</h2><ul>");
                for (JsonElement e : Util.arr(patient, "coverages"))
                {
                    JsonObject cov = e.getAsJsonObject();
                    h.append("<li>").append(Util.html(Util.str(cov, "DisplayName"))).append(": member ID ")
                            .append(Util.html(Util.str(cov, "MemberID"))).append("</li>");
                }
                h.append("</ul>");
                break;
            case "community":
                h.append("<h2>Organizations you can link</h2><ul>");
                JsonArray linked = Util.arr(patient, "_linkedOrganizations");
                for (JsonElement e : Util.arr(Util.obj(_store.root(), "community"), "organizations"))
                {
                    JsonObject org = e.getAsJsonObject();
                    if (!linked.contains(org.get("OrganizationID")))
                    {
                        h.append("<li>").append(Util.html(Util.str(org, "OrganizationName"))).append(" <a href=\"").append(base)
                                .append("&amp;action=linkorg&amp;org=").append(Util.encode(Util.str(org, "OrganizationID"))).append("\">Link</a></li>");
                    }
                }
                h.append("</ul>");
                break;
            default:
                h.append("<p>").append(Util.html(Util.str(patient, "Name"))).append(" - ").append(Util.html(mode)).append("</p>");
                break;
        }
        h.append("<p><a id=\"finished\" href=\"").append(base).append("&amp;status=finished\">Finished</a> ")
                .append("<a id=\"close\" href=\"").append(base).append("&amp;moworkflow=completeandclose\">Close</a> ")
                .append("<a id=\"complete\" href=\"").append(base).append("&amp;workflowcomplete=1\">Done</a> ")
                .append("<a id=\"home\" href=\"epichttp://home\">Home</a></p></body></html>");
        return h.toString();
    }

    private static java.util.List<String> reasons(JsonObject change)
    {
        java.util.List<String> out = new java.util.ArrayList<>();
        Util.arr(change, "ChangeReason").forEach(r -> out.add(r.getAsString()));
        return out;
    }

    /** Does a page's work and answers the completion query the app watches for. */
    private String act(Store.Sess session, JsonObject patient, String action, Map<String, String> q)
    {
        switch (action)
        {
            case "sendmessage":
            {
                JsonObject m = new JsonObject();
                m.addProperty("ObjectID", _store.nextId("M"));
                m.addProperty("_folder", "sent");
                m.addProperty("Subject", q.getOrDefault("subject", ""));
                m.addProperty("Body", q.getOrDefault("body", ""));
                m.addProperty("Date", Util.now());
                m.addProperty("Read", true);
                m.addProperty("MessageType", 11);
                JsonObject to = new JsonObject();
                to.addProperty("ObjectID", q.getOrDefault("to", ""));
                to.addProperty("Name", Util.str(_store.provider(q.getOrDefault("to", "")), "Name"));
                m.add("To", to);
                Util.arr(patient, "messages").add(m);
                JsonObject provider = _store.provider(q.getOrDefault("to", ""));
                if (provider != null)
                {
                    JsonObject copy = m.deepCopy();
                    copy.addProperty("_folder", "inbox");
                    copy.addProperty("Read", false);
                    Util.arr(provider, "_inbox").add(copy);
                }
                return "moworkflow=completeandclose&status=finished";
            }
            case "pay":
            {
                double amount = Double.parseDouble(q.getOrDefault("amount", "0"));
                for (JsonElement e : Util.arr(Util.obj(patient, "billing"), "accounts"))
                {
                    JsonObject a = e.getAsJsonObject();
                    if (Util.str(Util.obj(a, "Account"), "ID").equals(q.get("account")) && amount > 0)
                    {
                        a.addProperty("OutstandingBalance", Math.max(0, Util.num(a, "OutstandingBalance") - amount));
                        a.addProperty("AmountDue", Math.max(0, Util.num(a, "AmountDue") - amount));
                        JsonObject payment = new JsonObject();
                        payment.addProperty("Amount", Util.money(amount));
                        payment.addProperty("Date", Util.now());
                        payment.addProperty("Source", "MyChart");
                        payment.addProperty("Description", "Online payment");
                        payment.addProperty("Reference", _store.nextId("T"));
                        Util.arr(a, "_payments").add(payment);
                        return "success=1&moworkflow=completeandclose";
                    }
                }
                return "success=0";
            }
            case "book":
            {
                String[] parts = q.getOrDefault("slot", "").split("\\|");
                JsonObject slot = null;
                for (JsonElement e : Util.arr(Util.obj(_store.root(), "scheduling"), "slots"))
                {
                    JsonObject s = e.getAsJsonObject();
                    if (parts.length == 3 && Util.str(s, "Date").equals(parts[0]) && Util.str(s, "Time").equals(parts[1]) && Util.str(s, "Provider").equals(parts[2]))
                    {
                        slot = s;
                    }
                }
                if (slot == null)
                {
                    return "workflowcomplete=0";
                }
                Util.arr(Util.obj(_store.root(), "scheduling"), "slots").remove(slot);
                JsonObject a = new JsonObject();
                a.addProperty("Csn", _store.nextId("A"));
                a.addProperty("Dat", _store.nextId(""));
                a.addProperty("Date", Util.str(slot, "Date").substring(0, 10) + "T" + Util.str(slot, "Time"));
                JsonObject provider = new JsonObject();
                provider.addProperty("ObjectID", Util.str(slot, "Provider"));
                provider.addProperty("Name", Util.str(_store.provider(Util.str(slot, "Provider")), "Name"));
                a.add("PrimaryProvider", provider);
                JsonObject department = Util.obj(_store.root(), "departments").getAsJsonObject(Util.str(slot, "Department")).deepCopy();
                department.addProperty("ID", Util.str(slot, "Department"));
                a.add("PrimaryDepartment", department);
                a.addProperty("SurgeryTimeOfDay", "");
                a.addProperty("CancelDirectAllowed", true);
                a.addProperty("ConfirmStatus", 0);
                Util.arr(patient, "appointments").add(a);
                return "workflowcomplete=1&scheduled=1&scheduledApptCount=1&eCSN=" + Util.encode(Util.str(a, "Csn"));
            }
            case "echeckin":
            {
                JsonObject a = Util.find(Util.arr(patient, "appointments"), "Csn", q.getOrDefault("csn", ""));
                if (a != null)
                {
                    a.addProperty("ECheckInStatus", 5);
                }
                return "workflowcomplete=1&status=finished";
            }
            case "answer":
            {
                JsonObject answer = new JsonObject();
                answer.addProperty("mode", q.getOrDefault("mode", ""));
                answer.addProperty("answer", q.getOrDefault("answer", ""));
                answer.addProperty("date", Util.now());
                Util.arr(patient, "_questionnaireAnswers").add(answer);
                // A message task's questionnaire completes its task; the message keeps the flag while any task is open.
                JsonObject message = Util.find(Util.arr(patient, "messages"), "ObjectID", q.get("mid"));
                if (message != null)
                {
                    boolean incomplete = false;
                    for (JsonElement e : Util.arr(message, "MessageTask"))
                    {
                        JsonObject task = e.getAsJsonObject();
                        if (Util.str(task, "ObjectID").equals(q.get("task")))
                        {
                            task.addProperty("IsCompleted", true);
                        }
                        incomplete |= !Util.bool(task, "IsCompleted");
                    }
                    message.addProperty("HasIncompleteTask", incomplete);
                }
                // qtnStatus is what an assigned questionnaire's screen reads.
                return "status=finished&moworkflow=completeandclose&qtnStatus=finished";
            }
            case "linkorg":
            {
                JsonObject org = Util.find(Util.arr(Util.obj(_store.root(), "community"), "organizations"), "OrganizationID", q.get("org"));
                if (org == null)
                {
                    throw new LocalServer.HttpError(404, "No organization " + q.get("org"));
                }
                JsonArray linked = Util.arr(patient, "_linkedOrganizations");
                if (!linked.contains(org.get("OrganizationID")))
                {
                    linked.add(org.get("OrganizationID"));
                }
                return "moworkflow=completeandclose";
            }
            default:
                throw new LocalServer.HttpError(404, "No page action " + action);
        }
    }
}
