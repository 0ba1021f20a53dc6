/*
 * Part of the local replacement server (see LocalServer): the app's own back end. POST .../token is
 * the auth API's OAuth token endpoint (form fields grant_type, username, password, client_id,
 * client_secret, device_id; users and the app's client secret come from the data file); the
 * analytics endpoints record every post they are sent; .../carrier/ip echoes the caller's address and
 * .../carrier/verify?session=... gives a carrier fingerprint ("vfp") for it.
 */
package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

final class AppServices
{
    private final Store _store;

    AppServices(Store store)
    {
        _store = store;
    }

    /** Answers the app's calls, or null when the path is none of them. */
    LocalServer.Response handle(LocalServer.Call call)
    {
        String path = call.path.toLowerCase(Locale.US);
        if (call.method.equals("POST") && (path.equals("/token") || path.endsWith("/token")))
        {
            synchronized (_store)
            {
                return token(Util.formDecode(call.body));
            }
        }
        if (path.endsWith("/savetoactivitylog"))
        {
            _store.record("analytics", parse(call.body));
            return LocalServer.Response.json("\"Saved\"");
        }
        if (path.endsWith("/videoactivitylog"))
        {
            _store.record("videoAnalytics", parse(call.body));
            return LocalServer.Response.json("\"Saved\"");
        }
        if (path.endsWith("/carrier/ip"))
        {
            return LocalServer.Response.text("text/plain", call.exchange.getRemoteAddress().getAddress().getHostAddress());
        }
        if (path.endsWith("/carrier/verify"))
        {
            return carrierVerify(call);
        }
        return null;
    }

    /** Carrier verification of a JavaScript-started session: a fingerprint for the calling address. */
    private LocalServer.Response carrierVerify(LocalServer.Call call)
    {
        String session = call.queryParam("session");
        if (session == null || session.isEmpty())
        {
            throw new LocalServer.HttpError(404, "No such verification session");
        }
        JsonObject verification = new JsonObject();
        verification.addProperty("session", session);
        verification.addProperty("ip", call.exchange.getRemoteAddress().getAddress().getHostAddress());
        verification.addProperty("vfp", UUID.randomUUID().toString());
        _store.record("carrierVerifications", verification);
        JsonObject o = new JsonObject();
        o.addProperty("vfp", verification.get("vfp").getAsString());
        return LocalServer.Response.json(o.toString());
    }

    private static JsonElement parse(String body)
    {
        try
        {
            return JsonParser.parseString(body);
        }
        catch (RuntimeException e)
        {
            return new JsonPrimitive(body);
        }
    }

    private static LocalServer.Response error(String error, String description)
    {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        return LocalServer.Response.json(400, o.toString());
    }

    /** Password and client-credentials grants; refusals in the OAuth error form the app parses. */
    private LocalServer.Response token(Map<String, String> form)
    {
        JsonObject app = Util.obj(_store.root(), "app");
        String grant = form.getOrDefault("grant_type", "");
        String clientId = form.getOrDefault("client_id", "");
        if (!clientId.equals(Util.str(app, "clientId")))
        {
            return error("invalid_client", "Client '" + clientId + "' is not known.");
        }
        if (grant.equals("client_credentials"))
        {
            if (!form.getOrDefault("client_secret", "").equals(Util.str(app, "clientSecret")))
            {
                return error("invalid_client", "The client secret is not correct.");
            }
            return LocalServer.Response.json(tokenBody(null, clientId).toString());
        }
        // A refresh_token grant also ends here as unsupported, even though tokenBody hands out a
        // refresh token; an OAuth server takes that grant at its token endpoint and trades the
        // refresh token for a new access token.
        if (!grant.equals("password"))
        {
            return error("unsupported_grant_type", "The grant type is not supported.");
        }
        JsonObject user = _store.user(form.getOrDefault("username", ""));
        if (user == null)
        {
            return error("invalid_grant", "The user name or password is incorrect.");
        }
        if (Util.bool(user, "locked"))
        {
            return error("invalid_grant", "The user is locked out.");
        }
        if (!Util.str(user, "password").equals(form.getOrDefault("password", "")))
        {
            int failed = (int) Util.num(user, "failedAttempts") + 1;
            user.addProperty("failedAttempts", failed);
            int max = (int) Util.num(_store.server(), "maxLoginAttempts");
            if (max > 0 && failed >= max)
            {
                user.addProperty("locked", true);
                return error("invalid_grant", "The user is locked out.");
            }
            return error("invalid_grant", "The user name or password is incorrect.");
        }
        String duplicate = Util.str(user, "duplicate");
        if (duplicate.equals("possible"))
        {
            return error("invalid_grant", "possible duplicate user");
        }
        if (duplicate.equals("fc"))
        {
            return error("invalid_grant", "fc duplicate user found");
        }
        user.addProperty("failedAttempts", 0);
        JsonObject device = new JsonObject();
        device.addProperty("deviceId", form.getOrDefault("device_id", ""));
        device.addProperty("date", Util.now());
        Util.arr(user, "appLogins").add(device);
        return LocalServer.Response.json(tokenBody(user, clientId).toString());
    }

    private JsonObject tokenBody(JsonObject user, String clientId)
    {
        long lifetime = 3600;
        Date issued = new Date();
        Date expires = new Date(issued.getTime() + lifetime * 1000);
        SimpleDateFormat f = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        String token = UUID.randomUUID().toString().replace("-", "");
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", lifetime);
        o.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        o.addProperty("as:client_id", clientId);
        o.addProperty("RefreshTokenLifeTime", "43200");
        o.addProperty(".issued", f.format(issued));
        o.addProperty(".expires", f.format(expires));
        if (user != null)
        {
            JsonObject patient = _store.patient(Util.str(user, "patient"));
            o.addProperty("Id", Util.str(user, "id", Util.str(user, "username")));
            o.addProperty("EPID", Util.str(user, "epid"));
            o.addProperty("userName", Util.str(user, "username"));
            o.addProperty("Surname", Util.str(user, "surname", Util.str(patient, "LastName")));
            o.addProperty("GivenName", Util.str(user, "givenName", Util.str(patient, "FirstName")));
            o.addProperty("Email", Util.str(patient, "Email"));
            o.addProperty("Roles", Util.str(user, "roles", "Patient"));
            o.addProperty("Logins", "");
            o.addProperty("ACO", Util.str(user, "aco"));
            Util.arr(user, "appTokens").add(token);
        }
        return o;
    }
}
