/*
 * Part of the local replacement server (see LocalServer): maps request paths to the handlers.
 * Web services: /MyChart/WCF/Epic.MyChartMobile/MyChartMobile.svc/rest[_20NN][/patientIndex]/service[/args].
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Router
{
    interface Handler
    {
        LocalServer.Response handle(Ctx ctx);
    }

    private static final Pattern SERVICE = Pattern.compile("^(?:_(20\\d\\d))?/(?:(-?\\d+)/)?(.+)$");

    private final Store _store;
    private final Map<String, Handler> _services = new HashMap<>();
    private final Map<String, Boolean> _open = new HashMap<>();
    private final WebPages _pages;
    private final AppServices _app;
    private final PortalServices _portal;
    JsonServices json;

    Router(Store store)
    {
        _store = store;
        _portal = new PortalServices(this);
        new MessageServices(this);
        new AppointmentServices(this);
        new ClinicalServices(this);
        new BillingServices(this);
        new AccountServices(this);
        json = new JsonServices(this);
        _pages = new WebPages(this);
        _app = new AppServices(store);
    }

    Store store()
    {
        return _store;
    }

    /** Registers a service that needs a signed-in session. */
    void service(String name, Handler handler)
    {
        _services.put(name.toLowerCase(Locale.US), handler);
    }

    /** Registers a service that answers without a ticket (login, directory, background posts). */
    void open(String name, Handler handler)
    {
        service(name, handler);
        _open.put(name.toLowerCase(Locale.US), true);
    }

    LocalServer.Response route(LocalServer.Call call)
    {
        String path = call.path;
        String lower = path.toLowerCase(Locale.US);
        if (lower.startsWith(LocalServer.REST.toLowerCase(Locale.US)))
        {
            return serve(call, path.substring(LocalServer.REST.length()));
        }
        if (lower.endsWith("orginfo.xml"))
        {
            return _portal.directory(call);
        }
        if (lower.startsWith(LocalServer.PORTAL.toLowerCase(Locale.US) + "/"))
        {
            LocalServer.Response r = _portal.staticFile(call, path.substring(LocalServer.PORTAL.length()));
            if (r != null)
            {
                return r;
            }
            return _pages.page(call, path.substring(LocalServer.PORTAL.length()));
        }
        LocalServer.Response r = _app.handle(call);
        if (r != null)
        {
            return r;
        }
        if (path.equals("/") || path.isEmpty())
        {
            return LocalServer.Response.text("text/plain", "local server");
        }
        throw new LocalServer.HttpError(404, "No such resource: " + path);
    }

    private LocalServer.Response serve(LocalServer.Call call, String rest)
    {
        Matcher m = SERVICE.matcher(rest);
        if (!m.matches())
        {
            throw new LocalServer.HttpError(404, "No service in " + rest);
        }
        String year = m.group(1) == null ? "" : m.group(1);
        int index = m.group(2) == null ? -1 : Integer.parseInt(m.group(2));
        List<String> segments = new ArrayList<>(Arrays.asList(m.group(3).split("/")));
        // The longest registered name wins; what follows it are the GET arguments.
        for (int n = segments.size(); n > 0; n--)
        {
            String name = String.join("/", segments.subList(0, n)).toLowerCase(Locale.US);
            Handler handler = _services.get(name);
            if (handler == null)
            {
                continue;
            }
            Ctx ctx = new Ctx(this, call, year, index, name, segments.subList(n, segments.size()));
            if (!_open.containsKey(name))
            {
                ctx.requireSession();
            }
            synchronized (_store)
            {
                return handler.handle(ctx);
            }
        }
        throw new LocalServer.HttpError(404, "Unknown service: " + m.group(3));
    }

    /** One web-service call: its year, patient index, service, arguments, body and session. */
    static final class Ctx
    {
        final Router router;
        final Store store;
        final LocalServer.Call call;
        final String year;
        final int index;
        final String service;
        final List<String> args;
        Store.Sess session;
        private Xml.In _in;
        private JsonObject _json;

        Ctx(Router router, LocalServer.Call call, String year, int index, String service, List<String> args)
        {
            this.router = router;
            this.store = router._store;
            this.call = call;
            this.year = year;
            this.index = index;
            this.service = service;
            this.args = new ArrayList<>();
            for (String a : args)
            {
                this.args.add(Util.decode(a));
            }
            this.session = sessionFromHeader(store, call.header("Authorization"));
        }

        static Store.Sess sessionFromHeader(Store store, String authorization)
        {
            if (authorization == null)
            {
                return null;
            }
            for (String part : authorization.split("[\\s:]+"))
            {
                Store.Sess s = store.session(part);
                if (s != null && !s.ended)
                {
                    return s;
                }
            }
            return null;
        }

        void requireSession()
        {
            if (session == null)
            {
                throw new LocalServer.HttpError(401, "A valid ticket is required");
            }
            long timeout = (long) (Util.num(store.server(), "ticketTimeoutMinutes") * 60_000L);
            long now = System.currentTimeMillis();
            if (timeout > 0 && now - session.lastUsed > timeout)
            {
                store.end(session);
                throw new LocalServer.HttpError(401, "The ticket has expired");
            }
            session.lastUsed = now;
        }

        /** The posted XML. */
        Xml.In in()
        {
            if (_in == null)
            {
                _in = Xml.In.parse(call.body);
            }
            return _in;
        }

        /** The posted JSON object ({} when the body is empty). */
        JsonObject json()
        {
            if (_json == null)
            {
                String body = call.body.trim();
                _json = body.isEmpty() ? new JsonObject() : com.google.gson.JsonParser.parseString(body).getAsJsonObject();
            }
            return _json;
        }

        /** The namespace of this call's service year. */
        String ns()
        {
            return Xml.ns(year);
        }

        Xml xml(String root)
        {
            return new Xml(root, ns());
        }

        String arg(int i)
        {
            return i < args.size() ? args.get(i) : "";
        }

        String patientId()
        {
            return session == null ? null : session.patientId(index);
        }

        /** The record of the patient this call is for. */
        JsonObject patient()
        {
            String id = patientId();
            JsonObject p = id == null ? null : store.patient(id);
            if (p == null)
            {
                throw new LocalServer.HttpError(404, "No patient at index " + index);
            }
            return p;
        }

        JsonArray list(String key)
        {
            return Util.arr(patient(), key);
        }

        int yearNumber()
        {
            return year.isEmpty() ? 2010 : Integer.parseInt(year);
        }

        /** The XML answer; data values may name this server as {base}. */
        LocalServer.Response ok(Xml xml)
        {
            return LocalServer.Response.xml(xml.toString().replace("{base}", call.origin()));
        }

        /** A one-element answer such as &lt;Root&gt;&lt;Success&gt;true&lt;/Success&gt;&lt;/Root&gt;. */
        LocalServer.Response success(String root, String element, Object value)
        {
            return ok(xml(root).el(element, value));
        }
    }
}
