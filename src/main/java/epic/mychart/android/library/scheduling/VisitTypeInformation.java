/*
 * Holds the scheduling settings for one visit type, filled in by parse from the XML child elements
 * of a single response element. Parse starts just after the element's opening tag and walks events
 * until XmlUtil.checkParseLoop stops the loop. It passes Error and VisitType subtrees to their own
 * parsers and turns the text of the scalar elements into values through the string setters. The
 * getters then expose the parsed values to callers.
 */
package epic.mychart.android.library.scheduling;

import epic.mychart.android.library.custominterfaces.IObject;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VisitTypeInformation implements IObject
{
    private final Category error = new Category();
    private long schedulingPreferenceLogic;
    private boolean verifyDemographics;
    private boolean verifyInsurance;
    private boolean verifyREL;
    private final VisitType visitType = new VisitType();

    @SuppressWarnings("StringEquality")
    @Override
    public void parse( XmlPullParser parser, String endTag) throws XmlPullParserException, IOException
    {
        // Moves past the current opening tag so the loop only sees this element's children.
        int event = parser.next();

        // Child elements with names that match none of the branches are not parsed, but the loop
        // keeps stepping through their events. A nested element with a matching name inside one of
        // them would still be picked up.
        while(XmlUtil.checkParseLoop(parser, event, endTag))
        {
            if(event == XmlPullParser.START_TAG)
            {
                String name = XmlUtil.getElementNameWithoutNamespace(parser);
                if (name.equals("Error"))
                {
                    // Category.parse reads the whole Error subtree, so the loop resumes after it.
                    error.parse(parser, "Error");
                }
                else if (name.equals("SchedulingPreferenceLogic"))
                {
                    // nextText reads the element's text content, which the setter then converts.
                    setSchedulingPreferenceLogic(parser.nextText());
                }
                else if (name.equals("VerifyDemographics")) 
                {
                    setVerifyDemographics(parser.nextText());
                }
                else if (name.equals("VerifyInsurance")) 
                {
                    setVerifyInsurance(parser.nextText());
                }
                else if (name.equals("VerifyREL"))
                {
                    setVerifyREL(parser.nextText());
                }
                else if (name.equals("VisitType")) 
                {
                    // VisitType.parse reads its own subtree up to the closing VisitType tag.
                    visitType.parse(parser, "VisitType");
                }
            }
            
            // Advances to the next event so that every branch, including ignored ones, makes
            // progress.
            event = parser.next();
        }
    }
    
    public Category getVisitTypeError()
    {
        return error;
    }
    
    public long getSchedulingPreferenceLogic()
    {
        return schedulingPreferenceLogic;
    }
    
    /**
     * Any text that Long.parseLong rejects (null, empty, "abc" or a value out of range) is stored
     * as -1. For example, "3" gives 3 and "3.5" gives -1.
     */
    public void setSchedulingPreferenceLogic(String text)
    {
        long result = -1;
        try
        {
            result = Long.parseLong(text);
        }
        catch(Exception e)
        {
            //result isn't a long
            result = -1;
        }
        this.schedulingPreferenceLogic = result;
    }
    
    public boolean isVerifyDemographics()
    {
        return verifyDemographics;
    }
    
    public void setVerifyDemographics(String text)
    {
        // Boolean.parseBoolean gives true only for "true" in any letter case. "1", "yes", empty
        // text and null all give false.
        this.verifyDemographics = Boolean.parseBoolean(text);
    }
    
    public boolean isVerifyInsurance()
    {
        return verifyInsurance;
    }
    
    public void setVerifyInsurance(String text)
    {
        this.verifyInsurance = Boolean.parseBoolean(text);
    }
    
    public boolean isVerifyREL()
    {
        return verifyREL;
    }
    
    public void setVerifyREL(String text)
    {
        this.verifyREL = Boolean.parseBoolean(text);
    }
    
    public VisitType getVisitType()
    {
        return visitType;
    }
}
