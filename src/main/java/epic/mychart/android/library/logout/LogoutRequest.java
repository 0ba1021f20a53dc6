package epic.mychart.android.library.logout;

import epic.mychart.android.library.general.AuditLogItem;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.CustomXmlSerializer;

import java.io.IOException;
import java.util.List;

/**
 * An object representation of a Logout Request
 */
public class LogoutRequest
{
    private String _timeStamp;
    private List<AuditLogItem> _auditLogItems = null;

    /**
     * Ctor for this objects
     * @param timeStamp  The time the request is sent to build a request
     */
    public LogoutRequest(String timeStamp)
    {
        _timeStamp = timeStamp;
    }


    /**
     * Method for creating the XML of the request.  It uses a serializer.
     * @return    The result of the serializer == the xml
     */
    public String getXml() throws IOException
    {
        // The request is built in the MyChart_2018_Service namespace; each tag below is written
        // inside the LogoutRequest element in this order.
        CustomXmlSerializer serializer = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2018_Service);

        serializer.startDocument();
        serializer.startTag("LogoutRequest");
        serializer.writeTag("TimeStamp", _timeStamp);
        // Type and Action are written as the numeric values of the enums, not their names.
        serializer.writeTag("Type", String.valueOf(AuditLogItem.LogType.Logout.getValue()));
        serializer.writeTag("Action", String.valueOf(AuditLogItem.CommandActionType.Put.getValue()));
        serializer.writeTag("Comment", "Logout");
        // The LogoutAuditItems wrapper is written only when the list is non-null and has at least
        // one item, so an empty list produces no element at all.
        if (_auditLogItems != null && _auditLogItems.size() > 0)
        {
            serializer.startTag("LogoutAuditItems");
            for (AuditLogItem ali : _auditLogItems)
            {
                ali.writeLog(serializer);
            }
            serializer.endTag("LogoutAuditItems");
        }
        // Closing tags must mirror the opening order: LogoutAuditItems has already been closed
        // before LogoutRequest.
        serializer.endTag("LogoutRequest");
        serializer.endDocument();
        return serializer.toString();
    }
}
