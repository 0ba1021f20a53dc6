/*
 * Part of the local replacement server (see LocalServer): small helpers for dates, query strings
 * and JSON values.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Util
{
    private Util()
    {
    }

    /** "@+3d", "@-10dT09:30", "@+1dT14:00|date": a date relative to now, in the format after '|'. */
    private static final Pattern RELATIVE = Pattern.compile("^@([+-]\\d+)d(?:T(\\d\\d):(\\d\\d))?(?:\\|(\\w+))?$");

    static String resolveRelativeDate(String value)
    {
        Matcher m = RELATIVE.matcher(value);
        if (!m.matches())
        {
            return value;
        }
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1)));
        if (m.group(2) != null)
        {
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(2)));
            c.set(Calendar.MINUTE, Integer.parseInt(m.group(3)));
        }
        else
        {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
        }
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return format(c.getTime(), m.group(4) == null ? "server" : m.group(4));
    }

    /** Formats: server (yyyy-MM-ddTHH:mm:ss), date, time, iso (with +0000 offset), utc (…Z), us (M/d/yyyy), millis. */
    static String format(Date date, String kind)
    {
        switch (kind)
        {
            case "date":
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
            case "time":
                return new SimpleDateFormat("HH:mm:ss", Locale.US).format(date);
            case "iso":
                // RFC 822 offset (+0000): the JVM's SimpleDateFormat "Z" does not read "+00:00".
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(date);
            case "utc":
            {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                return f.format(date);
            }
            case "us":
                return new SimpleDateFormat("M/d/yyyy", Locale.US).format(date);
            case "millis":
                return Long.toString(date.getTime());
            default:
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(date);
        }
    }

    static String now()
    {
        return format(new Date(), "server");
    }

    /** Parses the server format or a date-only value; null when neither fits. */
    static Date parse(String value)
    {
        if (value == null)
        {
            return null;
        }
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd", "M/d/yyyy"};
        for (String p : patterns)
        {
            try
            {
                SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
                f.setLenient(false);
                return f.parse(value.trim());
            }
            catch (Exception ignored)
            {
            }
        }
        return null;
    }

    /** Replaces relative dates in every string of the tree, in place. */
    static JsonElement resolveDates(JsonElement e)
    {
        if (e.isJsonObject())
        {
            JsonObject o = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : o.entrySet())
            {
                entry.setValue(resolveDates(entry.getValue()));
            }
        }
        else if (e.isJsonArray())
        {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++)
            {
                a.set(i, resolveDates(a.get(i)));
            }
        }
        else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("@"))
        {
            return new JsonPrimitive(resolveRelativeDate(e.getAsString()));
        }
        return e;
    }

    static String queryParam(String query, String name)
    {
        return formDecode(query).get(name.toLowerCase(Locale.US));
    }

    /** Decodes a query string or form body; keys are lower-cased. */
    static Map<String, String> formDecode(String text)
    {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty())
        {
            return map;
        }
        for (String pair : text.split("&"))
        {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(key).toLowerCase(Locale.US), decode(value));
        }
        return map;
    }

    static String decode(String s)
    {
        try
        {
            return URLDecoder.decode(s, StandardCharsets.UTF_8.name());
        }
        catch (Exception e)
        {
            return s;
        }
    }

    static String encode(String s)
    {
        try
        {
            return java.net.URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8.name());
        }
        catch (Exception e)
        {
            return s;
        }
    }

    static String str(JsonObject o, String key)
    {
        return str(o, key, "");
    }

    static String str(JsonObject o, String key, String def)
    {
        if (o == null)
        {
            return def;
        }
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? def : (e.isJsonPrimitive() ? e.getAsString() : e.toString());
    }

    static boolean bool(JsonObject o, String key)
    {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : "true".equalsIgnoreCase(e.getAsString()));
    }

    static double num(JsonObject o, String key)
    {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || !e.isJsonPrimitive())
        {
            return 0;
        }
        try
        {
            return e.getAsDouble();
        }
        catch (NumberFormatException ex)
        {
            return 0;
        }
    }

    static JsonArray arr(JsonObject o, String key)
    {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonArray())
        {
            JsonArray a = new JsonArray();
            o.add(key, a);
            return a;
        }
        return e.getAsJsonArray();
    }

    static JsonObject obj(JsonObject o, String key)
    {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonObject())
        {
            JsonObject created = new JsonObject();
            o.add(key, created);
            return created;
        }
        return e.getAsJsonObject();
    }

    /** The first object of the array whose key equals value (ignoring case), or null. */
    static JsonObject find(JsonArray array, String key, String value)
    {
        if (array == null || value == null)
        {
            return null;
        }
        for (JsonElement e : array)
        {
            if (e.isJsonObject() && value.equalsIgnoreCase(str(e.getAsJsonObject(), key)))
            {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static String money(double amount)
    {
        return String.format(Locale.US, "%.2f", amount);
    }

    static String html(String s)
    {
        if (s == null)
        {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A one-page PDF showing the given lines (after-visit summaries, statements, guides, ID cards). */
    static byte[] pdf(java.util.List<String> lines)
    {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 750 Td 16 TL\n");
        for (String line : lines)
        {
            text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        text.append("ET\n");
        String[] objects = {
                "<</Type/Catalog/Pages 2 0 R>>",
                "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 612 792]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
                "<</Length " + text.length() + ">>\nstream\n" + text + "endstream",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++)
        {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets)
        {
            pdf.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<</Size ").append(objects.length + 1).append("/Root 1 0 R>>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    static String base64(byte[] data)
    {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
