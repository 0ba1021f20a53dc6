/*
 * Gathers audit entries and sends them as one XML document through a background "logAudit" post.
 * addLog submits right away, so each entry normally goes out on its own. getAndClearLogs is a
 * second way out: it hands back the pending entries without sending them.
 */
package epic.mychart.android.library.general;

import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AuditLog {

	//region Member Variables
	private final ArrayList<AuditLogItem> logs;
	//endregion

	//region Constructors
	public AuditLog(){
		logs = new ArrayList<>();
	}
    //endregion

	public void addLog(AuditLogItem log)
	{
		logs.add(log);
		// Because of this call the list is usually empty again once addLog returns.
		submitLogs();
	}

	public void submitLogs()
	{
		if (size() > 0)
		{
			String xml = writeLogs();
			CustomAsyncTask logAuditTask = new CustomAsyncTask<>(null);
			logAuditTask.setShowDialog(false);
			logAuditTask.postBackground("logAudit", xml);
			// Clearing after the post stops the same entries from being sent twice.
			logs.clear();
		}
	}

	public List<AuditLogItem> getAndClearLogs(){
        // Copies the list before clearing, so the caller keeps the entries.
        ArrayList<AuditLogItem> venusLogs = new ArrayList<>(logs);
        logs.clear();
        return venusLogs;
	}

	private String writeLogs()
	{
		StringBuilder xml = new StringBuilder(XmlUtil.writeRoot("AuditLog", CustomAsyncTask.Namespace.MyChart_2010_Service));
		xml.append(XmlUtil.writeParent("Logs"));
		for (AuditLogItem item : logs)
			xml.append(item.writeLog());
		xml.append(XmlUtil.closeParent("Logs"));

		// The document timestamp is the send time, while each item carries its own creation time.
		xml.append(XmlUtil.writeTag("TimeStamp", DateUtil.dateToString(null, new Date(), DateUtil.DateFormatType.SERVER)));

		xml.append(XmlUtil.closeParent("AuditLog"));

		return xml.toString();
	}

    public int size()
    {
        return logs.size();
    }

}
