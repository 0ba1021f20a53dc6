/*
 * Part of the local replacement server (see LocalServer): the organization directory, branding
 * files, login and session services of the portal (authenticate, token/authenticate,
 * auth/device/authenticate, patientAccesses, patientInformation, customStrings, terms, ticket
 * renewal, logout, audit log).
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

final class PortalServices
{
    private final Store _store;

    PortalServices(Router r)
    {
        _store = r.store();
        r.open("authenticate", c -> login(c, "Password"));
        r.open("token/authenticate", c -> login(c, "Token"));
        r.open("auth/device/authenticate", c -> login(c, "AuthenticationToken"));
        r.service("patientAccesses", this::patientAccesses);
        r.service("patientInformation", this::patientInformation);
        r.service("customStrings", this::customStrings);
        r.service("termsConditions", c -> terms(c, "termsConditions"));
        r.service("proxyDisclaimer", c -> terms(c, "proxyDisclaimer"));
        r.service("acceptTermsConditions", this::acceptTerms);
        r.service("updateTicket", this::updateTicket);
        r.service("logout", this::logout);
        r.service("setaffiliatebranding", this::setAffiliateBranding);
        r.open("logAudit", c -> {
            c.store.record("audit", new com.google.gson.JsonPrimitive(c.call.body));
            return c.success("LogAuditResponse", "Success", true);
        });
    }

    /** Keeps the website the app names for the session's branding; one the data file's organizations don't name is refused. */
    private LocalServer.Response setAffiliateBranding(Router.Ctx c)
    {
        String name = c.in().text("WebsiteName");
        boolean known = false;
        for (JsonElement org : _store.organizations())
        {
            known |= Util.str(org.getAsJsonObject(), "WebsiteName").equalsIgnoreCase(name);
        }
        if (known)
        {
            c.session.websiteName = name;
        }
        return c.success("SetAffiliateBrandingWebsiteResponse", "Success", known);
    }

    // ---- directory and branding ----

    /** The organization list (ArrayOfWebServer) the pre-login screens read. */
    LocalServer.Response directory(LocalServer.Call call)
    {
        String origin = call.origin();
        Xml x = new Xml("ArrayOfWebServer", "http://schemas.datacontract.org/2004/07/MyChartDirectory");
        for (JsonElement e : _store.organizations())
        {
            JsonObject org = e.getAsJsonObject();
            x.open("WebServer");
            for (String key : new String[]{"OrgID", "name", "MyChartBrandName", "country", "locations", "url", "imageHandle", "loginIDlabel", "loginPWlabel", "WebsiteName"})
            {
                if (org.has(key))
                {
                    x.el(key, expand(Util.str(org, key), origin));
                }
            }
            x.open("ArrayOfOptions");
            for (Map.Entry<String, JsonElement> o : Util.obj(org, "options").entrySet())
            {
                x.open("Option").el("key", o.getKey()).el("value", expand(o.getValue().getAsString(), origin)).close();
            }
            x.close().close();
        }
        JsonObject server = _store.server();
        x.el("MinAndroidVersion", Util.str(server, "minAndroidVersion", "0"));
        x.el("ReportAddress", origin + LocalServer.PORTAL + "/Report");
        x.el("ConnectionTestTimeout", Util.str(server, "connectionTestTimeout", "500"));
        return LocalServer.Response.xml(x.toString());
    }

    /** Values may name the server as {base}; it becomes the address the client used. */
    static String expand(String value, String origin)
    {
        return value == null ? "" : value.replace("{base}", origin);
    }

    /** Branding paths, branding CSS and placeholder images under /MyChart; null for other paths. */
    LocalServer.Response staticFile(LocalServer.Call call, String path)
    {
        String lower = path.toLowerCase(Locale.US);
        JsonObject branding = Util.obj(_store.root(), "branding");
        if (lower.equals("/api/mobileassets/loadmobileassets"))
        {
            String lang = call.queryParam("lang") == null ? "en-US" : call.queryParam("lang");
            JsonObject paths = new JsonObject();
            paths.addProperty("BrandingSettings", lang + "/styles/brandingsettings.css");
            paths.addProperty("BackgroundImage", lang + "/images/background_mobile.png");
            paths.addProperty("BaseImageDirectory", lang + "/images/");
            paths.addProperty("HasAcordexLicense", Util.bool(branding, "hasAcordexLicense"));
            return LocalServer.Response.json(paths.toString());
        }
        if (lower.endsWith("/styles/brandingsettings.css"))
        {
            StringBuilder css = new StringBuilder("#_BrandingSettings-Colors {\n");
            for (Map.Entry<String, JsonElement> c : Util.obj(branding, "colors").entrySet())
            {
                css.append("    --").append(c.getKey()).append(": ").append(c.getValue().getAsString()).append(";\n");
            }
            css.append("}\n");
            return LocalServer.Response.text("text/css", css.toString());
        }
        if (lower.equals("/video/soap"))
        {
            return joinConference(call);
        }
        if (lower.equals("/video"))
        {
            return videoMember(call);
        }
        // Any path ending in .png or .jpg gets a generated solid-colour PNG from placeholderImage,
        // even for images that do not exist and for .jpg names. A real portal would return the
        // stored image file and an error for a missing one.
        if (lower.endsWith(".png") || lower.endsWith(".jpg"))
        {
            return LocalServer.Response.bytes("image/png", placeholderImage(path));
        }
        return null;
    }

    /** A solid placeholder image; its colour comes from the file name so different images differ. */
    static byte[] placeholderImage(String name)
    {
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.7f));
        for (int x = 0; x < image.getWidth(); x++)
        {
            for (int y = 0; y < image.getHeight(); y++)
            {
                image.setRGB(x, y, color.getRGB());
            }
        }
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        }
        catch (IOException e)
        {
            throw new LocalServer.HttpError(500, e.toString());
        }
    }

    // ---- video visits (the video vendor's portal and conference service) ----

    /**
     * SOAP JoinConference: the room is the one Telemedicine/Initialize issued for a visit ("room-" and
     * its video visit key), joined with that visit's member credentials; the visit records the join.
     */
    private LocalServer.Response joinConference(LocalServer.Call call)
    {
        String room = Xml.In.parse(call.body).text("conferenceID");
        synchronized (_store)
        {
            JsonObject visit = room.startsWith("room-") ? videoVisit(room.substring(5)) : null;
            String answer;
            if (visit == null || visit != videoVisit(memberPassword(call)))
            {
                answer = "<Fault><Code><Value>Sender</Value></Code><Reason><Text>No such conference: " + Util.html(room) + "</Text></Reason></Fault>";
            }
            else
            {
                visit.addProperty("_conferenceJoined", true);
                answer = "<JoinConferenceResponse><OK>OK</OK></JoinConferenceResponse>";
            }
            return LocalServer.Response.text("application/soap+xml; charset=utf-8",
                    "<?xml version=\"1.0\" encoding=\"utf-8\"?><Envelope xmlns=\"http://www.w3.org/2003/05/soap-envelope\"><Body>"
                            + answer + "</Body></Envelope>");
        }
    }

    /**
     * The portal the video client signs in to with the visit's member credentials: GET tells whether
     * the member is in the conference and who else is; DELETE signs off (leaves the conference).
     */
    private LocalServer.Response videoMember(LocalServer.Call call)
    {
        synchronized (_store)
        {
            JsonObject visit = videoVisit(memberPassword(call));
            if (visit == null)
            {
                throw new LocalServer.HttpError(401, "Unknown video member");
            }
            if (call.method.equals("DELETE"))
            {
                visit.addProperty("_conferenceJoined", false);
            }
            JsonObject state = new JsonObject();
            state.addProperty("joined", Util.bool(visit, "_conferenceJoined"));
            state.addProperty("participants", Util.bool(visit, "_providerConnected") ? 2 : 1);
            return LocalServer.Response.json(state.toString());
        }
    }

    /** The password of the request's Basic credentials: the visit's video visit key. */
    private static String memberPassword(LocalServer.Call call)
    {
        String auth = call.header("Authorization");
        if (auth == null || !auth.startsWith("Basic "))
        {
            return "";
        }
        String pair = new String(java.util.Base64.getDecoder().decode(auth.substring(6).trim()), java.nio.charset.StandardCharsets.UTF_8);
        return pair.substring(pair.indexOf(':') + 1);
    }

    /** The appointment (of any patient) whose video visit key is the given one, or null. */
    private JsonObject videoVisit(String key)
    {
        for (Map.Entry<String, JsonElement> patient : Util.obj(_store.root(), "patients").entrySet())
        {
            JsonObject visit = key.isEmpty() ? null : Util.find(Util.arr(patient.getValue().getAsJsonObject(), "appointments"), "_videoVisitKey", key);
            if (visit != null)
            {
                return visit;
            }
        }
        return null;
    }

    // ---- login ----

    private LocalServer.Response login(Router.Ctx c, String secretTag)
    {
        Xml.In in = c.in();
        String username = in.text("Username");
        String secret = in.text(secretTag);
        JsonObject user = _store.user(username);
        String status;
        if ("Password".equals(secretTag))
        {
            status = checkPassword(user, secret);
        }
        else
        {
            status = checkToken(user, secretTag, secret, in.text("DeviceID"));
            if (user == null && "Token".equals(secretTag))
            {
                // A one-time login token may stand for the user on its own.
                user = userForLoginToken(secret);
                status = user == null ? "Failed" : checkToken(user, secretTag, secret, in.text("DeviceID"));
            }
        }
        Xml x = c.xml("AuthenticateResponse");
        x.el("Status", status);
        if (!"Success".equals(status) && !"PasswordExpired".equals(status))
        {
            x.el("CanRedirectToPasswordReset", Util.bool(user, "canResetPassword"));
            return c.ok(x);
        }
        Store.Sess s = _store.newSession(user, patientsOf(user));
        writeUser(c, x, s);
        return c.ok(x);
    }

    private String checkPassword(JsonObject user, String password)
    {
        if (user == null)
        {
            return "Failed";
        }
        if (Util.bool(user, "locked"))
        {
            return "MaxAttemptsExceeded";
        }
        if (!Util.str(user, "password").equals(password))
        {
            int failed = (int) Util.num(user, "failedAttempts") + 1;
            user.addProperty("failedAttempts", failed);
            int max = (int) Util.num(_store.server(), "maxLoginAttempts");
            if (max > 0 && failed >= max)
            {
                user.addProperty("locked", true);
                return "MaxAttemptsExceeded";
            }
            return "Failed";
        }
        user.addProperty("failedAttempts", 0);
        return Util.str(user, "status", "Success");
    }

    /** Device tokens come from auth/device/add; one-time login tokens are listed on the user. */
    private String checkToken(JsonObject user, String tag, String token, String deviceId)
    {
        if (user == null || token.isEmpty())
        {
            return "Failed";
        }
        if (Util.bool(user, "locked"))
        {
            return "MaxAttemptsExceeded";
        }
        for (JsonElement d : Util.arr(user, "devices"))
        {
            JsonObject device = d.getAsJsonObject();
            if (token.equals(Util.str(device, "_token")))
            {
                device.addProperty("LastLoginInstantUTC", Util.format(new java.util.Date(), "utc"));
                return Util.str(user, "status", "Success");
            }
        }
        JsonArray oneTime = Util.arr(user, "loginTokens");
        for (int i = 0; i < oneTime.size(); i++)
        {
            if (token.equals(oneTime.get(i).getAsString()) && "Token".equals(tag))
            {
                oneTime.remove(i);
                return Util.str(user, "status", "Success");
            }
        }
        return "AuthenticationToken".equals(tag) ? "SecondaryLoginInvalidAuthToken" : "Failed";
    }

    private JsonObject userForLoginToken(String token)
    {
        for (JsonElement u : Util.arr(_store.root(), "users"))
        {
            for (JsonElement t : Util.arr(u.getAsJsonObject(), "loginTokens"))
            {
                if (t.getAsString().equals(token))
                {
                    return u.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The patients a user may act for, by index: the user's own record first, then proxy accesses. */
    static List<String> patientsOf(JsonObject user)
    {
        List<String> ids = new ArrayList<>();
        if (user.has("patient"))
        {
            ids.add(Util.str(user, "patient"));
        }
        for (JsonElement p : Util.arr(user, "proxyFor"))
        {
            ids.add(p.getAsString());
        }
        return ids;
    }

    private void writeUser(Router.Ctx c, Xml x, Store.Sess s)
    {
        JsonObject user = s.user;
        JsonObject server = _store.server();
        JsonObject self = user.has("patient") ? _store.patient(Util.str(user, "patient")) : null;
        JsonObject features = Util.obj(_store.root(), "features");
        x.el("Ticket", s.ticket);
        x.el("Method", "1");
        x.el("Name", self != null ? Util.str(self, "Name") : Util.str(user, "Name"));
        x.el("LegalName", self != null ? Util.str(self, "LegalName", Util.str(self, "Name")) : Util.str(user, "Name"));
        x.el("AccountID", self != null ? Util.str(self, "AccountID") : "");
        x.el("HomeUrl", "");
        x.el("IsPatient", self != null);
        x.el("ShowTerms", Util.str(user, "showTerms", "None"));
        x.el("DeviceTimeout", Util.str(server, "deviceTimeoutMinutes", "20"));
        x.el("TicketTimeout", Util.str(server, "ticketTimeoutMinutes", "20"));
        x.el("ReadOnlyServer", false);
        x.el("AllowRxRefill", true);
        x.el("IsAdmitted", self != null && Util.bool(self, "IsAdmitted"));
        x.el("IsInED", false);
        if (self != null && self.has("NowContextID"))
        {
            x.el("NowContextID", Util.str(self, "NowContextID"));
        }
        for (int year = 2011; year <= 2021; year++)
        {
            x.el("Available" + year + "Features", Util.str(features, "Available" + year + "Features", "0"));
        }
        Set<String> enabled = new LinkedHashSet<>(securityPoints(self));
        if (s.patients.size() > (self != null ? 1 : 0))
        {
            enabled.add("PROXYACCESS");
        }
        x.strings("EnabledFeatures", enabled);
        x.strings("DisabledFeatures", new ArrayList<String>());
        List<String> educationSources = new ArrayList<>();
        for (JsonElement e : Util.arr(features, "EducationContentSourceFlags"))
        {
            educationSources.add(e.getAsString());
        }
        x.strings("EducationContentSourceFlags", educationSources);
        if (self != null)
        {
            x.el("DisplayName", Util.str(self, "DisplayName"));
            x.el("Photo", Util.str(self, "Photo"));
            x.el("ColorIndex", Util.str(self, "ColorIndex", "1"));
        }
        x.strings("AllowedHosts", List.of("127.0.0.1", "localhost"));
        if (Util.bool(Util.obj(_store.root(), "branding"), "enabled"))
        {
            x.el("MychartBrandingConfigurationUrl", c.call.origin() + LocalServer.PORTAL + "/");
        }
        if (user.has("twoFactorStatus"))
        {
            x.el("TwoFactorStatus", Util.str(user, "twoFactorStatus"));
        }
    }

    /** A patient's security points: the data file's defaults plus the patient's own, less its denied ones. */
    List<String> securityPoints(JsonObject patient)
    {
        Set<String> points = new LinkedHashSet<>();
        for (JsonElement e : Util.arr(Util.obj(_store.root(), "features"), "EnabledFeatures"))
        {
            points.add(e.getAsString());
        }
        if (patient != null)
        {
            for (JsonElement e : Util.arr(patient, "_enabledFeatures"))
            {
                points.add(e.getAsString());
            }
            for (JsonElement e : Util.arr(patient, "_disabledFeatures"))
            {
                points.remove(e.getAsString());
            }
        }
        return new ArrayList<>(points);
    }

    private LocalServer.Response patientAccesses(Router.Ctx c)
    {
        Xml x = c.xml("ArrayOfPatientAccess");
        List<String> ids = c.session.patients;
        int start = c.session.user.has("patient") ? 1 : 0;
        for (int i = start; i < ids.size(); i++)
        {
            JsonObject p = _store.patient(ids.get(i));
            x.open("PatientAccess");
            x.el("Name", Util.str(p, "Name"));
            x.el("LegalName", Util.str(p, "LegalName", Util.str(p, "Name")));
            x.el("AccountID", Util.str(p, "AccountID"));
            x.el("HomeUrl", "");
            x.el("DisplayName", Util.str(p, "DisplayName"));
            x.el("Photo", Util.str(p, "Photo"));
            x.el("ColorIndex", Util.str(p, "ColorIndex", String.valueOf(i + 1)));
            x.el("IsAdmitted", Util.bool(p, "IsAdmitted"));
            x.el("IsInED", false);
            if (p.has("NowContextID"))
            {
                x.el("NowContextID", Util.str(p, "NowContextID"));
            }
            x.el("NeedsDataFromHomeDeployment", false);
            x.strings("EnabledFeatures", securityPoints(p));
            x.strings("DisabledFeatures", new ArrayList<String>());
            x.close();
        }
        return c.ok(x);
    }

    private LocalServer.Response patientInformation(Router.Ctx c)
    {
        JsonObject p = c.patient();
        return c.ok(c.xml("PatientInformation")
                .el("AccountID", Util.str(p, "AccountID"))
                .el("Name", Util.str(p, "Name"))
                .el("DateOfBirth", Util.str(p, "DateOfBirth")));
    }

    private LocalServer.Response customStrings(Router.Ctx c)
    {
        JsonObject org = _store.organizations().size() > 0 ? _store.organizations().get(0).getAsJsonObject() : new JsonObject();
        Map<String, String> strings = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : Util.obj(org, "customStrings").entrySet())
        {
            strings.put(e.getKey(), e.getValue().getAsString());
        }
        Xml x = c.xml("dict");
        for (Map.Entry<String, String> e : strings.entrySet())
        {
            x.el("key", e.getKey()).el("string", e.getValue());
        }
        return c.ok(x);
    }

    private LocalServer.Response terms(Router.Ctx c, String which)
    {
        String text = Util.str(Util.obj(_store.root(), "terms"), which);
        return LocalServer.Response.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?><string xmlns=\"" + c.ns() + "\">" + Xml.escape(text) + "</string>");
    }

    private LocalServer.Response acceptTerms(Router.Ctx c)
    {
        c.session.user.addProperty("showTerms", "None");
        return c.success("AcceptTermsConditionsResponse", "Success", true);
    }

    /** Keeps the session alive and hands out a further ticket in X-Epic-Authenticator. */
    private LocalServer.Response updateTicket(Router.Ctx c)
    {
        String ticket = _store.renew(c.session);
        return c.success("UpdateTicketResponse", "Success", true).header("X-Epic-Authenticator", ticket);
    }

    private LocalServer.Response logout(Router.Ctx c)
    {
        _store.end(c.session);
        return c.success("LogoutResponse", "Success", true);
    }
}
