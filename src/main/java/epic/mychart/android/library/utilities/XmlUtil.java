package epic.mychart.android.library.utilities;

import android.util.Log;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IObject;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.ObjectList;
import epic.mychart.android.library.customobjects.ParcelableList;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Pull-parser helpers and string builders for the XML exchanged with the MyChartMobile services.
 * Tag names are compared without their namespace prefix throughout.
 */
public final class XmlUtil
{
    private XmlUtil()
    {
    }

    //===========================================
    // String Constants
    //===========================================
    private static final String EPIC_NAMESPACE_FORMAT = "urn:Epic-com:%1$s";
    /**
     * Combined with getEpicNamespace, e.g. xmlns="urn:Epic-com:MyChartMobile.2014.Services".
     */
    private static final String XMLNS_PROPERTY_FORMAT = "xmlns=\"%1$s\"";
    //=======

    //===========================================
    // Public Namespace Declarations
    //===========================================
    public static final String XML_SCHEMA_ARRAYS = "http://schemas.microsoft.com/2003/10/Serialization/Arrays";
    public static final String XML_SCHEMA_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";
    /**
     * These are not final; getEpicNamespace reads whatever value they hold at call time.
     */
    public static String nameSpace2010 = "MyChartMobile.2010.Services";
    public static String nameSpace2011 = "MyChartMobile.2011.Services";
    public static String nameSpace2012 = "MyChartMobile.2012.Services";
    public static String nameSpace2013 = "MyChartMobile.2013.Services";
    public static String nameSpace2014 = "MyChartMobile.2014.Services";
    public static String nameSpace2015 = "MyChartMobile.2015.Services";
    public static String nameSpace2016 = "MyChartMobile.2016.Services";
    public static String nameSpace2017 = "MyChartMobile.2017.Services";
    public static String nameSpace2018 = "MyChartMobile.2018.Services";
    public static String nameSpace2019 = "MyChartMobile.2019.Services";
    //=======

    //===========================================
    // Constants
    //===========================================
    /** The nil value attribute name */
    public static final String NIL_ATTRIBUTE_NAME = "nil";
    //=======

    /**
     * Static helper method that creates and initializes an XmlParser.  Handles exceptions and gives empty string
     * data if the String is null.
     *
     * @param strData   xml.
     * @return  XmlPullParser
     * @throws XmlPullParserException
     */
    public static XmlPullParser getParser(String strData) throws XmlPullParserException
    {
        // A null input becomes an empty reader rather than a null passed to setInput.
        if (strData == null)
        {
            strData = "";
        }

        XmlPullParserFactory factory;

        factory = XmlPullParserFactory.newInstance();

        // Namespace awareness lets isNilObject find the nil attribute by namespace URI rather than
        // by prefix.
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new StringReader(strData));

        return xpp;
    }

    // TODO: On the Classes that utilize this method, use the IParcelable interface
    public static <T extends IParcelable> ParcelableList<T> parseParcelableList(XmlPullParser xpp, String strItemName, String strEndTagName, Class<T> type)
    {
        ParcelableList<T> allObjects = new ParcelableList<>();
        // The cast holds because parseListWithItems returns the same list it was given.
        return (ParcelableList<T>) parseListWithItems(allObjects, xpp, strItemName, strEndTagName, type);
    }

    /**
     * Generic list parser.  If you provide an endTagName, the parse will end there.  If you do not
     * do this, it will end at the end of the document.
     *
     * @param xpp       Parser
     * @param strItemName       the tag name of each object
     * @param strEndTagName     the tag name at which parsing ends.
     * @param type      The type of the object being parsed.
     * @param <T>       The type of the object being parsed.
     * @return          The list of objects.
     */
    public static <T extends IObject> ObjectList<T> parseList(XmlPullParser xpp, String strItemName, String strEndTagName, Class<T> type)
    {
        ObjectList<T> objects = new ObjectList<>();
        return parseListWithItems(objects, xpp, strItemName, strEndTagName, type);
    }

    /**
     * Reads from the event after the current one, so the parser should sit on the list's start tag
     * or at the start of the document. Matching item tags are parsed into new instances of type,
     * which needs an accessible no-argument constructor. Any other element met after the first
     * event is stored in the extra elements map as its text. Parsing stops at strEndTagName,
     * leaving the parser on that end tag, or at the end of the document when no end tag name is
     * given. Parser, I/O and instantiation errors are logged, and the items read so far are
     * returned.
     */
    private static <T extends IObject> ObjectList<T> parseListWithItems(ObjectList<T> objects, XmlPullParser xpp, String strItemName, String strEndTagName, Class<T> type) {
        List<T> items = objects.getObjectList();
        Map<String, String> extraMap=objects.getExtraElements();
        StringBuilder sbTextBuilder = new StringBuilder();
        boolean useEndTag = (strEndTagName != null && strEndTagName.length() > 0);

        try
        {
            // The first event read here is never stored as an extra element, which keeps a wrapper
            // tag read first out of the map.
            int intEventType = xpp.next();
            boolean boolEndTagFound = false;

            //Extra raw xml is only collected after the first event
            boolean boolFirstEvent = true;

            while (intEventType != XmlPullParser.END_DOCUMENT && !boolEndTagFound)
            {
                boolean boolAdvanceParser = true;
                switch (intEventType)
                {
                    case XmlPullParser.START_TAG: //start parsing at this point
                        String strTag = getElementNameWithoutNamespace(xpp);
                        // Item tags match ignoring case. They are checked before the first-event
                        // rule, so an item can be the very first element.
                        if (strTag.equalsIgnoreCase(strItemName))   //New set of objects
                        {
                            T item = type.newInstance();

                            item.parse(xpp, strItemName);
                            items.add(item);
                        }
                        else if (!boolFirstEvent)
                        {
                            // Captures the element's text under its tag name. A later element with
                            // the same name overwrites the earlier entry.
                            if (sbTextBuilder.length() > 0)
                                sbTextBuilder.delete(0, sbTextBuilder.length());
                            boolean boolEndTagFoundFlag = false;

                            //This area is for extra raw xml. So we just go in  block of xml until we end tag
                            while (intEventType != XmlPullParser.END_DOCUMENT && !boolEndTagFoundFlag)
                            {
                                intEventType = xpp.next();
                                if (intEventType == XmlPullParser.START_TAG)
                                {
                                    //If we get a nested start tag, we're done - exit this loop and let the outer loop handle this tag
                                    boolEndTagFoundFlag = true;
                                    // The nested tag is left as the current event so the outer
                                    // loop handles it without skipping it. For
                                    // "<Extra><A>1</A></Extra>" the map gets "A" mapped to "1" and
                                    // no entry for "Extra".
                                    boolAdvanceParser = false;
                                    continue;
                                }
                                if ((intEventType == XmlPullParser.END_TAG) && getElementNameWithoutNamespace(xpp).equalsIgnoreCase(strTag))
                                {
                                    boolEndTagFoundFlag = true;
                                    extraMap.put(strTag, sbTextBuilder.toString());
                                    continue;
                                }
                                sbTextBuilder.append(xpp.getText());
                            }
                        }

                        break;

                    case XmlPullParser.END_TAG:
                        // The match ignores case, and the loop then exits without reading past
                        // this tag.
                        if (useEndTag && getElementNameWithoutNamespace(xpp).equalsIgnoreCase(strEndTagName))
                        {
                            boolEndTagFound = true;
                            boolAdvanceParser = false;
                        }

                        break;
                }
                if (boolAdvanceParser)
                {
                    intEventType = xpp.next();
                }
                // From here on, start tags that are not items are captured as extra elements.
                boolFirstEvent = false;
            }
        }
        catch (XmlPullParserException e)
        {
            Log.d("XML", "XmlPullParserException " + e.getMessage());
        }
        catch (IOException e)
        {
            Log.d("XML", "IOException " + e.getMessage());
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }

        return objects;
    }

    /**
     * Generic list parser for situations when series of same objects is situated within one or more root tags.
     *
     * @param strData       xml.
     * @param strItemName   the tag name of each object
     * @param type          the type of the object being parsed.
     * @param <T>           the type of the object being parsed.
     * @return              a list of objects.
     */
    public static <T extends IObject> ObjectList<T> parseList(String strData, String strItemName, Class<T> type)
    {
        // Null or empty input gives an empty list, never null; a parser setup error also leaves it
        // empty.
        ObjectList<T> list = new ObjectList<>();
        if (strData == null || strData.length() == 0)
        {
            return list;
        }
        try
        {
            XmlPullParser xpp = getParser(strData);
            // No end tag is given, so items are collected from anywhere in the document, whatever
            // root tags wrap them.
            list = parseList(xpp, strItemName, null, type);
        }
        catch (XmlPullParserException e)
        {
            Log.d("XML", "XmlPullParserException " + e.getMessage());
        }

        return list;
    }

    /**
     * Generic object parser
     *
     * @param strData       xml.
     * @param strItemName   the tag name of the object
     * @param type          the type of the object being parsed.
     * @param <T>           the type of the object being parsed.
     * @return              object of type T.
     */
    public static <T extends IObject> T parseObject(String strData, String strItemName, Class<T> type)
    {
        // Null or empty input gives null. Input without the requested tag gives a blank instance,
        // because the instance is created before the search.
        if (strData == null || strData.length() == 0)
        {
            return null;
        }

        T item = null;

        try
        {
            item = type.newInstance();

            // We're dealing with objects where the data might start with some tags that don't correspond
            // to the object being parsed. Therefore, we're making sure we've reached the requested tag.
            XmlPullParser xpp = getParser(strData);
            int eventType = xpp.next();

            // The search also stops at the first end tag, so the requested tag must come before
            // any element closes. In "<Root><X/><Item>", asking for Item stops at the end of X.
            // The name match here is case-sensitive, unlike in parseList.
            while(eventType != XmlPullParser.END_TAG && eventType != XmlPullParser.END_DOCUMENT && !(eventType == XmlPullParser.START_TAG && getElementNameWithoutNamespace(xpp).equals(strItemName)))
            {
                eventType = xpp.next();
            }

            if(eventType == XmlPullParser.START_TAG && getElementNameWithoutNamespace(xpp).equals(strItemName))
            {
                item.parse(xpp, strItemName);
            }
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch(XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * Gets the first instance of xml with the passed in tag name
     *
     * @param strData       xml.
     * @param strItemName   the tag name item will be pulled out of
     * @return              string containing data. Will be empty string if fails for any reason
     */
    public static String getFirstInstanceOfTag(String strData, String strItemName)
    {
        if(StringUtil.isNullOrEmpty(strData) || StringUtil.isNullOrEmpty(strItemName))
        {
            return "";
        }

        // Names are compared lower-cased with US rules, so "Token" finds "<ns:TOKEN>".
        String strItemNameLower = strItemName.toLowerCase(Locale.US);
        try
        {
            XmlPullParser xpp = getParser(strData);

            int eventType = xpp.next();
            while(eventType != XmlPullParser.END_DOCUMENT && !(eventType == XmlPullParser.START_TAG && getElementNameWithoutNamespace(xpp).toLowerCase(Locale.US).equals(strItemNameLower)))
            {
                eventType = xpp.next();
            }

            String strCurrentTag = getElementNameWithoutNamespace(xpp).toLowerCase(Locale.US);
            if(eventType == XmlPullParser.START_TAG && strCurrentTag.equals(strItemNameLower))
            {
                // nextText throws when the element holds child elements, which ends in "" below;
                // asking for A in "<A><B/></A>" gives "".
                return xpp.nextText();
            }
        }
        catch(XmlPullParserException e)
        {
            // Do nothing, we'll return the default "" at the end
        }
        catch(IOException e)
        {
            // Do nothing, we'll return the default "" at the end
        }

        return "";
    }

    //========================
    // Strings Writing Tools
    //========================
    /**
     * The Xml Header string.
     * @return the xml header.
     */
    public static String writeHeader()
    {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    }

    /**
     * Method to write the Root XML assuming the 2010 namespace is desired
     * @param strRootTagName Root xml tag
     * @return the root tag
     * @deprecated This option is for 2010 namespace only. Please see writeRoot(strRootTagName, Namespace) to be explicit
     */
    @Deprecated
    public static String writeRoot(String strRootTagName)
    {
        // Same as writeRoot(strRootTagName, MyChart_2010_Service).
        return writeRoot(strRootTagName, CustomAsyncTask.Namespace.MyChart_2010_Service);
    }

    /**
     * Method to write the Root XML with namespace attached
     * @param strRootTagName Root xml tag
     * @param namespace The namespace that should be added to the root tag
     * @return the root tag
     * @deprecated Add {@code <namespace> } yourself or use {@code <object>.serialize(QName(parameterName, namespace)}.
     */
    @Deprecated
    public static String writeRoot(String strRootTagName, CustomAsyncTask.Namespace namespace)
    {
        // For "Start" and MyChart_2014_Service this gives <Start
        // xmlns="urn:Epic-com:MyChartMobile.2014.Services">.
        return String.format("<%1$s %2$s>", strRootTagName, getEpicNamespaceProperty(namespace));
    }

    /**
     * @param rootTag the root tag to use, ex: "Start"
     * @param service the string object value for the service namespace, ex: "2014, 2013, 2012"
     * @return the root tag, or empty string if the root tag is null or white space
     * @deprecated Add {@code <namespace> } yourself or use {@code <object>.serialize(QName(parameterName, namespace)}.
     */
    @Deprecated
    public static String writeRoot(String rootTag, String service)
    {
        if (StringUtils.isNullOrWhiteSpace(rootTag))
        {
            return "";
        }

        if (StringUtils.isNullOrWhiteSpace(service))
        {
            return writeParent(rootTag);
        }

        // Only "urn:" is prefixed here, so "Start" with "X" gives <Start xmlns="urn:X">, and a
        // blank service gives a plain "<Start>".
        return String.format("<%s xmlns=\"urn:%s\">", rootTag, service);
    }

    /**
     * @deprecated Add {@code <namespace> } yourself or use {@code <object>.serialize(QName(parameterName, namespace)}.
     */
    @Deprecated
    public static String writeParent(String parent)
    {
        return writeParent(parent, "");
    }

    /**
     * @deprecated Add {@code <namespace> } yourself or use {@code <object>.serialize(QName(parameterName, namespace)}.
     */
    @Deprecated
    public static String writeParent(String parent, String attribute)
    {
        // attribute must not be null; pass "" for no attributes.
        if (attribute.isEmpty())
            return String.format("<%s>", parent);
        else
            return String.format("<%s %s>", parent, attribute);
    }

    /**
     * @deprecated Add {@code <namespace> } yourself or use {@code <object>.serialize(QName(parameterName, namespace)}.
     */
    @Deprecated
    public static String closeParent(String parent)
    {
        return String.format("</%s>", parent);
    }

    /**
     * @deprecated Add {@code <namespace> } yourself or use {@code <object>.serialize(QName(parameterName, namespace)}.
     */
    @Deprecated
    public static String writeTag(String strTagName, String strValue)
    {
        return writeTag(strTagName, strValue, "");
    }

    /**
     * Method to write the Tag with extra attributes
     * @param strTagName The tag name
     * @param strValue The tag value
     * @param strAttributes The attributes to add to the tag
     * @return the tag
     * @deprecated Add {@code <namespace> } yourself or use {@code <object>.serialize(QName(parameterName, namespace)}.
     */
    @Deprecated
    public static String writeTag(String strTagName, String strValue, String strAttributes)
    {
        String strOutput;

        if(StringUtils.isNullOrWhiteSpace(strAttributes))
        {
            // strValue is written verbatim. Text containing "<" or "&" has to go through
            // replaceSpecialCharacters first to keep the XML well formed.
            strOutput = String.format("<%s>%s</%s>", strTagName, strValue, strTagName);
        }
        else
        {
            strOutput = String.format("<%s %s>%s</%s>", strTagName, strAttributes, strValue, strTagName);
        }

        return strOutput;
    }

    /**
     * Method to write the tag with appropriate namespace. The new method of creating tags would be QName
     * @param strTagName The tag name
     * @param strValue The tag value
     * @param namespace The namespace to add to the tag
     * @return the tag
     * @deprecated Add {@code <namespace> } yourself or use {@code <object>.serialize(QName(parameterName, namespace)}.
     */
    @Deprecated
    public static String writeTag(String strTagName, String strValue, CustomAsyncTask.Namespace namespace)
    {
        return writeTag(strTagName, strValue, getEpicNamespaceProperty(namespace));
    }

    public static String getEpicNamespaceProperty(CustomAsyncTask.Namespace namespace)
    {
        return String.format(XMLNS_PROPERTY_FORMAT, getEpicNamespace(namespace));
    }

    public static String getEpicNamespace(CustomAsyncTask.Namespace namespace)
    {
        String identifier;
        switch (namespace)
        {
            case MyChart_2019_Service:
                identifier = nameSpace2019;
                break;
            case MyChart_2018_Service:
                identifier = nameSpace2018;
                break;
            case MyChart_2017_Service:
                identifier = nameSpace2017;
                break;
            case MyChart_2016_Service:
                identifier = nameSpace2016;
                break;
            case MyChart_2015_Service:
                identifier = nameSpace2015;
                break;
            case MyChart_2014_Service:
                identifier = nameSpace2014;
                break;
            case MyChart_2013_Service:
                identifier = nameSpace2013;
                break;
            case MyChart_2012_Service:
                identifier = nameSpace2012;
                break;
            case MyChart_2011_Service:
                identifier = nameSpace2011;
                break;
            default:
                // Any value without its own case, including MyChart_2010_Service, maps to the 2010
                // namespace.
                identifier = nameSpace2010;
                break;
        }
        return String.format(EPIC_NAMESPACE_FORMAT, identifier);
    }

    /**
     * Method to parse a map of string keys to string values, stored as KeyValueOfstringstring elements,
     * until the given end tag is reached.
     *
     * @param xpp   Parser
     * @param endTagName The name of the tag signifying that we've reached the end of this map.
     * @return items The map of keys to values. will be of size 0 if none found
     */
    public static Map<String, String> parseStringMap(XmlPullParser xpp, String endTagName) throws XmlPullParserException, IOException
    {
        // Expects the parser on the map's start tag and reads entries shaped as
        // <KeyValueOfstringstring><Key>k</Key><Value>v</Value></KeyValueOfstringstring>, matching
        // names ignoring case. Stops on endTagName or at the end of the document.
        Map<String, String> items = new HashMap<String, String>();

        int eventType = xpp.next();

        while (checkParseLoop(xpp, eventType, endTagName))
        {
            String key = "";
            String value = "";

            if (eventType == XmlPullParser.START_TAG && StringUtil.usLowerCase(getElementNameWithoutNamespace(xpp)).equals("keyvalueofstringstring"))
            {
                eventType = xpp.next();
                if (eventType == XmlPullParser.START_TAG)
                {
                    // The key must be the entry's first child element.
                    if (StringUtil.usLowerCase(getElementNameWithoutNamespace(xpp)).equals("key"))
                    {
                        key = xpp.nextText();
                    }

                    eventType = xpp.next();
                    // Skips the text and end tag after the key until the next element, which is
                    // expected to be Value.
                    while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT)
                    {
                        eventType = xpp.next();
                    }

                    if (eventType == XmlPullParser.START_TAG && StringUtil.usLowerCase(getElementNameWithoutNamespace(xpp)).equals("value"))
                    {
                        // HTML is stripped from values only, not from keys.
                        value = StringUtil.removeHtml(xpp.nextText());
                    }
                }
                // Entries with an empty key or value are dropped, and a repeated key keeps its
                // last value.
                if (!StringUtil.isNullOrEmpty(key) && !StringUtil.isNullOrEmpty(value))
                {
                    items.put(key, value);
                }
            }

            eventType = xpp.next();
        }

        return items;
    }

    /**
     * Fills the map with the values of the "to" tags, keyed by the upper-cased value of the preceding "from" tag,
     * until the given end tag is reached.
     *
     * @param redirectMapEndTagName The name of the tag marking the end of the map
     * @param strFromHeadValue The name of the tag holding the key
     * @param strToHeadValue The name of the tag holding the value
     * @param xpp The xml parser
     * @param toHyperspaceUrlMap The map to fill; cleared first, or created if null
     * @return The filled map
     *
     * @throws XmlPullParserException
     * @throws IOException
     */
    public static Map<String, String> populateMap(String redirectMapEndTagName,
                                                  String strFromHeadValue,
                                                  String strToHeadValue,
                                                  XmlPullParser xpp,
                                                  Map<String, String> toHyperspaceUrlMap) throws XmlPullParserException, IOException
    {
        // A given map is cleared and filled in place, so the caller's map changes even if parsing
        // later fails.
        if(toHyperspaceUrlMap == null)
        {
            toHyperspaceUrlMap = new HashMap<>();
        }
        else
        {
            toHyperspaceUrlMap.clear();
        }

        String fromUrl = "";
        int eventType = xpp.next();

        while (!(eventType == XmlPullParser.END_TAG && getElementNameWithoutNamespace(xpp).equalsIgnoreCase(redirectMapEndTagName))
                && eventType != XmlPullParser.END_DOCUMENT)
        {
            if (eventType == XmlPullParser.START_TAG && getElementNameWithoutNamespace(xpp).equalsIgnoreCase(strFromHeadValue))
            {
                // The key carries over until the next "from" tag. Every "to" after it lands under
                // the same key, with the last one winning, and a "to" before any "from" lands
                // under "".
                fromUrl = xpp.nextText();
            }
            else if (eventType == XmlPullParser.START_TAG && getElementNameWithoutNamespace(xpp).equalsIgnoreCase(strToHeadValue))
            {
                String toUrl = xpp.nextText();
                // Keys are upper-cased with US rules, so lookups must upper-case too:
                // "<From>abc</From><To>u</To>" stores "ABC" mapped to "u".
                toHyperspaceUrlMap.put(fromUrl.toUpperCase(Locale.US), toUrl);
            }
            eventType = xpp.next();
        }

        return toHyperspaceUrlMap;
    }

    /**
     * Parses the given xml into the map, see populateMap.
     *
     * @param redirectMapEndTagName The name of the tag marking the end of the map
     * @param strFromHeadValue The name of the tag holding the key
     * @param strToHeadValue The name of the tag holding the value
     * @param strHyperspaceXmlToParse The xml to parse
     * @param toHyperspaceUrlMap The map to fill
     *
     * @return The filled map, or null if parsing failed
     */
    public static Map<String, String> parseMap(String redirectMapEndTagName,
                                               String strFromHeadValue,
                                               String strToHeadValue,
                                               String strHyperspaceXmlToParse,
                                               Map<String, String> toHyperspaceUrlMap)
    {
        try
        {
            XmlPullParser xpp = getParser(strHyperspaceXmlToParse);
            return populateMap(redirectMapEndTagName, strFromHeadValue, strToHeadValue, xpp, toHyperspaceUrlMap);
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // Null here does not mean the passed map is untouched; it may already be cleared or partly
        // filled.
        return null;
    }

    /**
     * Method to parse string elements until the given end tag is reached.
     *
     * @param xpp      Parser
     * @param eventType The event type of the xml.
     * @param strings  List to save the strings into.
     * @param endTagName The name of the tag signifying that we've reached the end of this array.
     * @return  The event type of the next xml item.
     */
    public static int parseStringArray(XmlPullParser xpp, int eventType, Collection<String> strings, String endTagName) throws XmlPullParserException, IOException
    {
        // eventType is the current event type. The return value is the event where parsing stopped,
        // either the end tag or END_DOCUMENT, so the caller can go on from there.
        while (checkParseLoop(xpp, eventType, endTagName))
        {
            if (eventType == XmlPullParser.START_TAG &&
                    getElementNameWithoutNamespace(xpp).toLowerCase(Locale.US).equals("string"))
            {
                String value;

                // nextText leaves the parser on the string's end tag, which the next call steps
                // past.
                value = xpp.nextText();
                strings.add(value);
            }

            eventType = xpp.next();
        }

        return eventType;
    }

    /**
     * Returns the element name from the parser, but removes the namespace prefix, if any.
     *
     * @param xpp   parser from which the tag name is being retrieved.
     * @return          the tag name with namespace prefix removed.
     */
    public static String getElementNameWithoutNamespace(XmlPullParser xpp)
    {
        String strName = xpp.getName();

        // Check that we have a valid name.
        if (strName != null)
        {
            String[] parts = strName.split(":");
            // "a:Name" gives "Name" and "a:b:c" gives "c"; names without a colon are returned as
            // they are.
            if (parts.length > 1)
            {
                // Get the ending tag (in case there was a prefix).
                strName = parts[parts.length - 1];
            }
        }
        else
        {
            // Events without a name, such as text, give "" so callers can compare names without a
            // null check.
            strName = "";
        }

        return strName;
    }

    /**
     * Method used in parsing methods to test if the parse loop should continue. Used to clean up checking the parse loop endTag
     *
     * @param xpp The xml parser.
     * @param eventType the current xml parser event.
     * @param endTagName The name of the end tag to detect.
     *
     * @return True if we should continue parsing, false if we should stop.
     */
    public static boolean checkParseLoop(XmlPullParser xpp, int eventType, String endTagName)
    {
        if (eventType == XmlPullParser.END_DOCUMENT)
        {
            return false;
        }

        // A null endTagName never matches, so the loop runs to the end of the document.
        return (eventType != XmlPullParser.END_TAG ||
                !getElementNameWithoutNamespace(xpp).equalsIgnoreCase(endTagName));
    }

    /**
     * Determine whether or not an Xml object is nil or not based on the
     * presence of the nil node of the xsi nameSpace and the value of that nil node.
     *
     * @param xpp   The xml parser
     * @return      True if nil flag was set in the xml, false otherwise
     */
    public static boolean isNilObject(XmlPullParser xpp) throws XmlPullParserException {
        // True for xsi:nil="true" in any letter case, or for a self-closing tag like "<X/>";
        // "<X></X>" is not nil. isEmptyElementTag throws unless the parser is on a start tag, so
        // call this only there.
        return Boolean.valueOf(xpp.getAttributeValue(XML_SCHEMA_NAMESPACE, NIL_ATTRIBUTE_NAME)) || xpp.isEmptyElementTag();
    }

    /**
     * This method will test if the given string is not null and not white space and then, depending
     * on the flag, will either decode or encode the reserved characters in xml.
     *
     * @param strSource     Source string to perform the encode or decode on.
     * @param decodeFlag    True for decoding, false for encoding.
     *
     * @return              Returns the converted result if it passes the null check.
     *                      Otherwise, it returns the same string unchanged.
     */
    public static String replaceSpecialCharacters(String strSource, boolean decodeFlag)
    {
        // If the source is either null or whitespace, we'll just forget about it and move on.
        if (StringUtils.isNullOrWhiteSpace(strSource))
        {
            return strSource;
        }

        // Encoding turns a<b & "c" into a&lt;b &amp; &quot;c&quot;, and decoding turns that back.
        if (decodeFlag)
        {
            // Only these five named entities are decoded; numeric references such as "&#60;" are
            // left as they are.
            return strSource.replace("&lt;", "<").replace("&gt;", ">")
                    .replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
        }
        else
        {
            // Ampersands first, so the entities added below are not escaped again
            return strSource.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    .replace("\"", "&quot;").replace("'", "&apos;");
        }
    }

    /**
     * Method to parse int elements until the given end tag is reached.
     *
     * @param xpp   Parser
     * @param eventType event type
     * @param integers  Collection to add parsed integers to
     * @param endTagName The name of the tag marking the end of the array.
     * @return event type of the next tag
     */
    public static int parseIntegerArray(XmlPullParser xpp, int eventType, Collection<Integer> integers, String endTagName) throws XmlPullParserException, IOException
    {
        // Same contract as parseStringArray, collecting "int" elements.
        while(checkParseLoop(xpp, eventType, endTagName))
        {
            if(eventType == XmlPullParser.START_TAG &&
                    getElementNameWithoutNamespace(xpp).toLowerCase(Locale.US).equals("int"))
            {
                // Integer.valueOf throws NumberFormatException on empty, non-numeric or
                // out-of-range text such as "2147483648"; it is unchecked and is not caught here.
                integers.add(Integer.valueOf(xpp.nextText()));
            }

            eventType = xpp.next();
        }

        return eventType;
    }
}
