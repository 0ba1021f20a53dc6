package epic.mychart.android.library.custominterfaces;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An interface for limited serialization of objects.
 * This implementation assumes that the implementing classes will have one entry point in the xml.
 * In other words, the parse method will be called once for any given xml and is for a single class.
 */
public interface IObject
{
    /**
     * Reads the XML in the given parser and assigns the values to the object
     * @param parser The XML parser containing the serialized object
     * @param methodName The name of the root element being parsed
     * @throws XmlPullParserException
     * @throws IOException
     */
    public void parse(XmlPullParser parser, String methodName) throws XmlPullParserException, IOException;
}
