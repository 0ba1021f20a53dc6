/*
 * Stands in for the servers the app talks to and that can't be had here: the portal's XML and JSON
 * web services, its web pages (by mode), the organization directory and branding files, the app's
 * auth token API and its analytics endpoints. It does the real work on in-memory state loaded from
 * one data file (resource /localserver/data.json). Plain JDK HTTP server plus Gson, no Android
 * classes, so it runs inside Robolectric tests and from a plain `java localserver.LocalServer [port]`.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The replacement server: start it, point the app at it (see the URL getters), stop it. */
public final class LocalServer
{
    /** Path of the portal under the server root; the library appends its REST suffix to it. */
    public static final String PORTAL = "/MyChart";
    /** The REST suffix the library appends to an organization's URL. */
    public static final String REST = PORTAL + "/WCF/Epic.MyChartMobile/MyChartMobile.svc/rest";

    private final Store _store;
    private final List<HttpServer> _servers = new ArrayList<>();
    private final ExecutorService _executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "localserver");
        t.setDaemon(true);
        return t;
    });
    private final Router _router;
    private int _port;

    private LocalServer(Store store)
    {
        _store = store;
        _router = new Router(store);
    }

    /** Starts on the given loopback port (0 = any free port), with the data file from the class path. */
    public static LocalServer start(int port) throws IOException
    {
        return start(port, Store.loadDefault());
    }

    /** Starts on the given loopback port with the given state. Also listens on port 80 when it can. */
    public static LocalServer start(int port, Store store) throws IOException
    {
        LocalServer server = new LocalServer(store);
        server._port = server.listen(port).getAddress().getPort();
        if (server._port != 80)
        {
            try
            {
                server.listen(80);
            }
            catch (IOException ignored)
            {
                // Port 80 only serves the app's reachability probe; without it the rest still works.
            }
        }
        return server;
    }

    private HttpServer listen(int port) throws IOException
    {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        http.createContext("/", this::handle);
        http.setExecutor(_executor);
        http.start();
        _servers.add(http);
        return http;
    }

    public void stop()
    {
        for (HttpServer http : _servers)
        {
            http.stop(0);
        }
        _servers.clear();
        _executor.shutdownNow();
    }

    public int port()
    {
        return _port;
    }

    /** http://127.0.0.1:port */
    public String baseUrl()
    {
        return "http://127.0.0.1:" + _port;
    }

    /** The organization's server URL: the library's custom-server preference or interconnect testing URL. */
    public String webServerUrl()
    {
        return baseUrl() + PORTAL;
    }

    /** The organization directory (a custom-server preference ending in .xml is read as a directory). */
    public String phonebookUrl()
    {
        return baseUrl() + "/orginfo.xml";
    }

    /** Base URL for the app's auth API (config baseUrl); served on port 80 too, for the reachability probe. */
    public String authBaseUrl()
    {
        return baseUrl() + "/";
    }

    /** The app's analytics endpoint (config advancedAnalyticsEndpoint). */
    public String analyticsUrl()
    {
        return baseUrl() + "/api/SaveToActivityLog";
    }

    /** The video module's analytics endpoint (the aaUrl the JavaScript hands over). */
    public String videoAnalyticsUrl()
    {
        return baseUrl() + "/api/VideoActivityLog";
    }

    /** The in-memory state; tests may read what a call changed or recorded. */
    public Store store()
    {
        return _store;
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        Call call;
        try
        {
            call = new Call(exchange, readAll(exchange.getRequestBody()));
        }
        catch (RuntimeException e)
        {
            respond(exchange, Response.error(400, e.toString()));
            return;
        }
        Response response;
        try
        {
            response = _router.route(call);
        }
        catch (HttpError e)
        {
            response = Response.error(e.status, e.getMessage());
        }
        catch (RuntimeException e)
        {
            response = Response.error(500, e.toString());
        }
        respond(exchange, response);
    }

    private static void respond(HttpExchange exchange, Response response) throws IOException
    {
        byte[] body = response.body;
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        for (String[] header : response.headers)
        {
            exchange.getResponseHeaders().add(header[0], header[1]);
        }
        exchange.sendResponseHeaders(response.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0)
        {
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        }
        exchange.close();
    }

    static byte[] readAll(InputStream in) throws IOException
    {
        return in.readAllBytes();
    }

    /** Runs the server until the process ends: java localserver.LocalServer [port] */
    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        LocalServer server = start(port);
        System.out.println("Local server at " + server.baseUrl());
        System.out.println("  web server URL: " + server.webServerUrl());
        System.out.println("  directory:      " + server.phonebookUrl());
        System.out.println("  auth base URL:  " + server.authBaseUrl());
        System.out.println("  analytics:      " + server.analyticsUrl());
        Thread.currentThread().join();
    }

    /** One HTTP request, with the parts the handlers read. */
    static final class Call
    {
        final String method;
        final String path;
        final String query;
        final byte[] rawBody;
        final String body;
        final HttpExchange exchange;

        Call(HttpExchange exchange, byte[] body)
        {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod().toUpperCase(Locale.US);
            URI uri = exchange.getRequestURI();
            String p = uri.getRawPath() == null ? "/" : uri.getRawPath();
            // Relative organization URLs ("./MyChart") arrive as "/./MyChart".
            this.path = URI.create(p.replace("//", "/")).normalize().getRawPath();
            this.query = uri.getRawQuery();
            this.rawBody = body;
            this.body = new String(body, StandardCharsets.UTF_8);
        }

        String header(String name)
        {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** scheme://host:port as the client addressed this server. */
        String origin()
        {
            String host = header("Host");
            return "http://" + (host == null ? "127.0.0.1" : host);
        }

        String queryParam(String name)
        {
            return Util.queryParam(query, name);
        }
    }

    static final class Response
    {
        final int status;
        final String contentType;
        final byte[] body;
        final List<String[]> headers = new ArrayList<>();

        Response(int status, String contentType, byte[] body)
        {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Response xml(String xml)
        {
            return new Response(200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        }

        static Response json(String json)
        {
            return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        static Response json(int status, String json)
        {
            return new Response(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        static Response html(String html)
        {
            return new Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static Response text(String contentType, String text)
        {
            return new Response(200, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        static Response bytes(String contentType, byte[] data)
        {
            return new Response(200, contentType, data);
        }

        static Response error(int status, String message)
        {
            return new Response(status, "text/plain; charset=utf-8",
                    (message == null ? "" : message).getBytes(StandardCharsets.UTF_8));
        }

        static Response redirect(String location)
        {
            Response r = new Response(302, "text/plain", new byte[0]);
            r.headers.add(new String[]{"Location", location});
            return r;
        }

        Response header(String name, String value)
        {
            headers.add(new String[]{name, value});
            return this;
        }
    }

    /** Thrown by a handler to answer with an HTTP error status. */
    static final class HttpError extends RuntimeException
    {
        final int status;

        HttpError(int status, String message)
        {
            super(message);
            this.status = status;
        }
    }
}
