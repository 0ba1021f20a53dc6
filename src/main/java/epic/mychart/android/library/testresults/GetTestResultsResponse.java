/*
 * Parses a test-results reply into a list of result headers and a list of incremental-loading
 * trackers. Each element name is lowercased before the switch, so TestList and nextLabMap match in
 * any case. Each list is handed to XmlUtil.parseList with its item tag and closing tag, and any
 * other element is skipped.
 */
package epic.mychart.android.library.testresults;

import epic.mychart.android.library.custominterfaces.IObject;
import epic.mychart.android.library.customobjects.ObjectList;
import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetTestResultsResponse implements IObject {
    private ObjectList<TestResultHeader> _testResults = new ObjectList<>();
    private List<IncrementalLoadingTracker> _nextTestResultMaps = new ArrayList<>();

    @Override
    public void parse(XmlPullParser xpp, String endTag) throws XmlPullParserException, IOException
    {
        //look at each tag
        int type = xpp.next();
        while (XmlUtil.checkParseLoop(xpp, type, endTag)) {
            if (type == XmlPullParser.START_TAG) {
                String tagName = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(xpp));

                //if we have a list of tests, then parse that too
                switch (tagName) {
                    case "testlist":
                        // Replaces the list object instead of appending, so a second TestList in
                        // the same reply overwrites the first.
                        _testResults = XmlUtil.parseList(xpp, "Test", "TestList", TestResultHeader.class);
                        break;
                    case "nextlabmap":
                        // Cleared first so repeated nextLabMap elements keep only the last one's
                        // trackers; the same list object is kept, so a reference obtained from
                        // GetNextLabMaps stays current.
                        _nextTestResultMaps.clear();
                        _nextTestResultMaps.addAll(XmlUtil.parseList(xpp, "IncrementalLoadingTracker", "nextLabMap", IncrementalLoadingTracker.class).getObjectList());
                        break;
                }
            }

            type = xpp.next();
        }
    }

    public ObjectList<TestResultHeader> GetTestResults() { return _testResults; }
    public List<IncrementalLoadingTracker> GetNextLabMaps() {
        return _nextTestResultMaps;
    }
}
