/*
 * Part of the local replacement server (see LocalServer): the in-memory state, loaded from the one
 * data file (users, organizations, patients and their records), plus the live sessions and what the
 * analytics endpoints were sent.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Store
{
    public static final String RESOURCE = "/localserver/data.json";

    private final JsonObject _root;
    private final Map<String, Sess> _sessions = new ConcurrentHashMap<>();
    private final AtomicInteger _ids = new AtomicInteger(1000);

    private Store(JsonObject root)
    {
        _root = root;
        Util.resolveDates(root);
    }

    /** Loads the data file from the class path (or from the path in system property localserver.data). */
    public static Store loadDefault() throws IOException
    {
        String path = System.getProperty("localserver.data");
        InputStream in = path != null ? new FileInputStream(path) : LocalServer.class.getResourceAsStream(RESOURCE);
        if (in == null)
        {
            in = new FileInputStream("stubs/localserver/data.json");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8))
        {
            return load(reader);
        }
    }

    public static Store load(Reader reader)
    {
        return new Store(JsonParser.parseReader(reader).getAsJsonObject());
    }

    /** The whole state; handlers and tests change it in place (lock on this Store while doing so). */
    public JsonObject root()
    {
        return _root;
    }

    JsonObject server()
    {
        return Util.obj(_root, "server");
    }

    JsonObject user(String username)
    {
        return Util.find(Util.arr(_root, "users"), "username", username);
    }

    JsonObject patient(String id)
    {
        JsonElement e = Util.obj(_root, "patients").get(id);
        return e == null ? null : e.getAsJsonObject();
    }

    JsonObject provider(String id)
    {
        JsonElement e = Util.obj(_root, "providers").get(id);
        return e == null ? null : e.getAsJsonObject();
    }

    JsonArray organizations()
    {
        return Util.arr(_root, "organizations");
    }

    /** A new identifier with the given prefix, unique within this run. */
    String nextId(String prefix)
    {
        return prefix + _ids.incrementAndGet();
    }

    /** Keeps a record of something a client sent (analytics posts, audit logs, ...). */
    public synchronized void record(String kind, JsonElement entry)
    {
        Util.arr(Util.obj(_root, "recorded"), kind).add(entry);
    }

    /** What was recorded under the kind ("analytics", "videoAnalytics", "audit", ...). */
    public synchronized List<JsonElement> recorded(String kind)
    {
        List<JsonElement> out = new ArrayList<>();
        Util.arr(Util.obj(_root, "recorded"), kind).forEach(out::add);
        return out;
    }

    // ---- sessions ----

    Sess newSession(JsonObject user, List<String> patientIds)
    {
        Sess s = new Sess(UUID.randomUUID().toString().replace("-", ""), user, patientIds);
        _sessions.put(s.ticket, s);
        return s;
    }

    /** Issues a further ticket for the same session (the old one stays valid until logout). */
    String renew(Sess s)
    {
        String ticket = UUID.randomUUID().toString().replace("-", "");
        s.tickets.add(ticket);
        _sessions.put(ticket, s);
        return ticket;
    }

    Sess session(String ticket)
    {
        return ticket == null ? null : _sessions.get(ticket);
    }

    /** The live sessions (each once, whatever its number of tickets). */
    java.util.Collection<Sess> sessions()
    {
        return new java.util.LinkedHashSet<>(_sessions.values());
    }

    void end(Sess s)
    {
        for (String t : s.tickets)
        {
            _sessions.remove(t);
        }
        s.ended = true;
    }

    /** A signed-in user's session: the user and the patients by index (0 = the user when a patient). */
    static final class Sess
    {
        final String ticket;
        final List<String> tickets = new ArrayList<>();
        final JsonObject user;
        final List<String> patients;
        volatile long lastUsed = System.currentTimeMillis();
        volatile boolean ended;
        /** One-time tokens issued for web pages, by token. */
        final Map<String, JsonObject> webTokens = new ConcurrentHashMap<>();
        /** The website whose branding the app asked for (setaffiliatebranding). */
        volatile String websiteName = "";

        Sess(String ticket, JsonObject user, List<String> patients)
        {
            this.ticket = ticket;
            this.tickets.add(ticket);
            this.user = user;
            this.patients = patients;
        }

        String username()
        {
            return Util.str(user, "username");
        }

        /** The patient id at the index; -1 (or any index out of range) gives the first patient. */
        String patientId(int index)
        {
            if (patients.isEmpty())
            {
                return null;
            }
            return index >= 0 && index < patients.size() ? patients.get(index) : patients.get(0);
        }
    }
}
