/*
 * Holds the four parts of a SOAP fault (code, reason, detail and actor), each as its own SoapNode,
 * filled by stepping through an XmlPullParser and carried between components as an Android
 * Parcelable. parse walks the events inside the fault element and hands the parser to the matching
 * node's parse whenever a child start tag is one of the four names. That node consumes the child
 * before this loop resumes. The Parcel constructor must read the nodes in the same order that
 * writeToParcel writes them: code, reason, detail, actor.
 */
package epic.mychart.android.library.soapobjects;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapFault implements IParcelable
{
    public SoapFault()
    {
        // Creating all four nodes up front lets parse fill them without null checks. A fault with
        // a missing part still returns an empty node from its getter instead of null.
        _code = new SoapNode();
        _reason = new SoapNode();
        _detail = new SoapNode();
        _actor = new SoapNode();
    }

    public SoapFault(Parcel in)
    {
        // This read order must stay in step with writeToParcel; swapping any two lines would put,
        // for example, the reason text into the code node.
        _code = in.readParcelable(SoapNode.class.getClassLoader());
        _reason = in.readParcelable(SoapNode.class.getClassLoader());
        _detail = in.readParcelable(SoapNode.class.getClassLoader());
        _actor = in.readParcelable(SoapNode.class.getClassLoader());
    }

    // region Parsing / Parcelabling / Describing

    @Override
    public void parse(XmlPullParser parser, String name) throws XmlPullParserException, IOException
    {
        String resName;
        // Advancing once first moves off the fault's own start tag, so the loop only sees its
        // contents.
        int type = parser.next();
        while(XmlUtil.checkParseLoop(parser, type, name))
        {
            if(type == XmlPullParser.START_TAG)
            {
                resName = XmlUtil.getElementNameWithoutNamespace(parser);
                // Names are matched case-insensitively after the namespace prefix is removed. Any
                // other tag is not handed off, and the loop keeps stepping, so tags nested inside
                // it are still checked against the four names.
                if(resName.equalsIgnoreCase("Code"))
                {
                    // The node is given its own element name so its loop knows where to stop;
                    // after it returns, the next() below continues from where it left the parser.
                    _code.parse(parser, "Code");
                }
                else if(resName.equalsIgnoreCase("Reason"))
                {
                    _reason.parse(parser, "Reason");
                }
                else if(resName.equalsIgnoreCase("Detail"))
                {
                    _detail.parse(parser, "Detail");
                }
                else if(resName.equalsIgnoreCase("Actor"))
                {
                    _actor.parse(parser, "Actor");
                }
            }
            type = parser.next();
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Each node writes itself with its own writeToParcel, and the constructor reads it back
        // using SoapNode's class loader.
        dest.writeParcelable(_code, flags);
        dest.writeParcelable(_reason, flags);
        dest.writeParcelable(_detail, flags);
        dest.writeParcelable(_actor, flags);
    }

    public static final Parcelable.Creator<SoapFault> CREATOR = new Parcelable.Creator<SoapFault>()
    {
        @Override
        public SoapFault createFromParcel(Parcel parcel)
        {
            return new SoapFault(parcel);
        }

        @Override
        public SoapFault[] newArray(int i)
        {
            return new SoapFault[i];
        }
    };

    // endregion

    // region Field Access

    public SoapNode getCode()
    {
        return _code;
    }

    public SoapNode getReason()
    {
        return _reason;
    }

    public SoapNode getDetail()
    {
        return _detail;
    }

    public SoapNode getActor()
    {
        return _actor;
    }

    // endregion

    // region Fields

    private final SoapNode _code;
    private final SoapNode _reason;
    private final SoapNode _detail;
    private final SoapNode _actor;

    // endregion
}
