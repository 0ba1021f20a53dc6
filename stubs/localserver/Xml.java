/*
 * Part of the local replacement server (see LocalServer): writes the XML documents the library's
 * parsers read (compact, no indentation: several parsers expect a child element right after its
 * parent's start tag) and reads the XML bodies the library posts.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

final class Xml
{
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    private final StringBuilder _sb = new StringBuilder();
    private final Deque<String> _open = new ArrayDeque<>();

    /** The namespace of a service year: "" or "2010" gives the 2010 namespace. */
    static String ns(String year)
    {
        return "urn:Epic-com:MyChartMobile." + (year == null || year.isEmpty() ? "2010" : year) + ".Services";
    }

    /** A document whose root element declares the given default namespace. */
    Xml(String root, String namespace)
    {
        _sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        _sb.append('<').append(root).append(" xmlns=\"").append(namespace).append("\" xmlns:i=\"").append(XSI).append("\">");
        _open.push(root);
    }

    Xml open(String name)
    {
        _sb.append('<').append(name).append('>');
        _open.push(name);
        return this;
    }

    Xml close()
    {
        _sb.append("</").append(_open.pop()).append('>');
        return this;
    }

    Xml el(String name, Object value)
    {
        if (value == null)
        {
            _sb.append('<').append(name).append(" i:nil=\"true\"/>");
        }
        else
        {
            _sb.append('<').append(name).append('>').append(escape(String.valueOf(value))).append("</").append(name).append('>');
        }
        return this;
    }

    /** Writes a list of strings as Name/string elements (the .NET array form). */
    Xml strings(String name, Iterable<?> values)
    {
        open(name);
        for (Object v : values)
        {
            el("string", v);
        }
        return close();
    }

    /** Writes a key/value dictionary in the .NET form: Name/KeyValueOfintstring/Key,Value. */
    Xml dictionary(String name, String itemName, Map<String, String> map)
    {
        open(name);
        for (Map.Entry<String, String> e : map.entrySet())
        {
            open(itemName).el("Key", e.getKey()).el("Value", e.getValue()).close();
        }
        return close();
    }

    /**
     * Writes a JSON value as XML: objects become child elements (keys starting with "_" are
     * internal and skipped), a key "List|Item" with an array becomes List/Item elements, any
     * other array repeats the element, null becomes i:nil.
     */
    Xml json(String name, JsonElement value)
    {
        if (name.startsWith("_"))
        {
            return this;
        }
        int bar = name.indexOf('|');
        if (value != null && value.isJsonArray())
        {
            JsonArray array = value.getAsJsonArray();
            if (bar >= 0)
            {
                open(name.substring(0, bar));
                for (JsonElement item : array)
                {
                    json(name.substring(bar + 1), item);
                }
                return close();
            }
            for (JsonElement item : array)
            {
                json(name, item);
            }
            return this;
        }
        if (bar >= 0)
        {
            name = name.substring(0, bar);
        }
        if (value == null || value.isJsonNull())
        {
            return el(name, null);
        }
        if (value.isJsonObject())
        {
            open(name);
            fields(value.getAsJsonObject());
            return close();
        }
        return el(name, value.getAsString());
    }

    /** Writes each field of the object as a child of the current element. */
    Xml fields(JsonObject object)
    {
        for (Map.Entry<String, JsonElement> e : object.entrySet())
        {
            json(e.getKey(), e.getValue());
        }
        return this;
    }

    /** Appends already-built XML. */
    Xml raw(String xml)
    {
        _sb.append(xml);
        return this;
    }

    @Override
    public String toString()
    {
        while (!_open.isEmpty())
        {
            close();
        }
        return _sb.toString();
    }

    static String escape(String s)
    {
        StringBuilder out = new StringBuilder(s.length());
        for (char c : s.toCharArray())
        {
            switch (c)
            {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /** A posted XML body, searched by element local name (ignoring case and namespace). */
    static final class In
    {
        final Element root;

        In(Element root)
        {
            this.root = root;
        }

        static In parse(String body)
        {
            if (body == null || body.trim().isEmpty())
            {
                return new In(null);
            }
            try
            {
                DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                f.setNamespaceAware(true);
                Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(body.trim().getBytes(StandardCharsets.UTF_8)));
                return new In(d.getDocumentElement());
            }
            catch (Exception e)
            {
                throw new LocalServer.HttpError(400, "Malformed XML body: " + e.getMessage());
            }
        }

        String rootName()
        {
            return root == null ? "" : local(root);
        }

        /** Text of the first descendant with this name, or "" when there is none. */
        String text(String name)
        {
            Element e = first(name);
            return e == null ? "" : e.getTextContent().trim();
        }

        boolean bool(String name)
        {
            return "true".equalsIgnoreCase(text(name)) || "1".equals(text(name));
        }

        Element first(String name)
        {
            List<Element> all = all(name);
            return all.isEmpty() ? null : all.get(0);
        }

        List<Element> all(String name)
        {
            return descendants(root, name);
        }

        List<String> texts(String name)
        {
            List<String> out = new ArrayList<>();
            for (Element e : all(name))
            {
                out.add(e.getTextContent().trim());
            }
            return out;
        }

        static List<Element> descendants(Element from, String name)
        {
            List<Element> out = new ArrayList<>();
            if (from == null)
            {
                return out;
            }
            NodeList list = from.getElementsByTagNameNS("*", "*");
            for (int i = 0; i < list.getLength(); i++)
            {
                Element e = (Element) list.item(i);
                if (local(e).equalsIgnoreCase(name))
                {
                    out.add(e);
                }
            }
            return out;
        }

        /** Text of the first child (at any depth) of the element with this name. */
        static String text(Element from, String name)
        {
            List<Element> found = descendants(from, name);
            return found.isEmpty() ? "" : found.get(0).getTextContent().trim();
        }

        static String local(Node n)
        {
            String name = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
            int colon = name.indexOf(':');
            return colon >= 0 ? name.substring(colon + 1) : name;
        }
    }
}
