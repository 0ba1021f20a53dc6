/*
 * Part of the local replacement server (see LocalServer): the message center services (inbox and
 * sent lists, detail, attachments, viewers, recipients, reply settings, send, delete).
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class MessageServices
{
    MessageServices(Router r)
    {
        r.service("inboxList", c -> list(c, c.xml("ArrayOfMessage"), 1));
        r.service("messages/getInboxMessageList", this::list2017);
        r.service("messageDetail", c -> detail(c, c.arg(0), c.xml("MessageDetail")));
        r.service("messages/messageDetail", c -> detail(c, c.in().text("MessageID"), c.xml("GetMessageDetailResponse").open("MessageDetail")));
        r.service("messages/getMessageAttachments", this::attachments);
        r.service("messages/getViewers", this::viewers);
        r.service("message/checkReply", this::checkReply);
        r.service("deleteMessages", this::delete);
        r.service("SendMessage", this::send);
        r.service("sendMessageWithAttachments", this::send);
        r.service("medicalAdviceRecipients", c -> c.ok(recipients(c, c.xml("MedicalAdviceSettings"))));
        r.service("getMedicalAdviceRecipients", c -> c.ok(recipients(c, c.xml("GetMedicalAdviceRecipientsResponse")
                .el("MedicalAdviceHeader", Util.str(Util.obj(c.store.root(), "messaging"), "medicalAdviceHeader")).open("Settings")).close()));
        r.service("message/replySettings", c -> c.ok(attachmentSettings(c, c.xml("AttachmentSettings"))));
        r.service("getMessageReplySettings", c -> c.ok(attachmentSettings(c, c.xml("GetMessageReplySettingsResponse")
                .el("MedicalAdviceHeader", "").open("Settings").open("AttachmentSettings")).close().close()));
        r.service("GetCustomerServiceSettings", this::customerService);
    }

    static JsonObject orgInfo(Store store)
    {
        JsonObject org = store.organizations().size() > 0 ? store.organizations().get(0).getAsJsonObject() : new JsonObject();
        JsonObject info = new JsonObject();
        info.addProperty("OrganizationID", Util.str(org, "OrgID"));
        info.addProperty("OrganizationName", Util.str(org, "name"));
        info.addProperty("IsExternal", false);
        return info;
    }

    /** The patient's messages of a folder (1 inbox, 2 sent), newest first. */
    private static List<JsonObject> folder(Router.Ctx c, int folder)
    {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : c.list("messages"))
        {
            JsonObject m = e.getAsJsonObject();
            boolean sent = "sent".equals(Util.str(m, "_folder"));
            if (sent == (folder == 2))
            {
                out.add(m);
            }
        }
        out.sort(Comparator.comparing((JsonObject m) -> Util.str(m, "Date")).reversed());
        return out;
    }

    private static void writeMessage(Router.Ctx c, Xml x, JsonObject m, boolean withBody)
    {
        for (java.util.Map.Entry<String, JsonElement> e : m.entrySet())
        {
            if (!withBody && (e.getKey().equals("Body") || e.getKey().equals("HtmlBody")))
            {
                continue;
            }
            x.json(e.getKey(), e.getValue());
        }
        JsonArray attachments = Util.arr(m, "_attachments");
        x.el("HasAttachments", attachments.size() > 0);
        x.el("AttachmentCount", attachments.size());
        if (withBody)
        {
            for (JsonElement a : attachments)
            {
                x.json("Attachment", a);
            }
        }
        x.json("orgInfo", orgInfo(c.store));
    }

    private LocalServer.Response list(Router.Ctx c, Xml x, int folder)
    {
        for (JsonObject m : folder(c, folder))
        {
            x.open("Message");
            writeMessage(c, x, m, false);
            x.close();
        }
        x.el("LoadMore", false);
        return c.ok(x);
    }

    private LocalServer.Response list2017(Router.Ctx c)
    {
        int folder = "2".equals(c.in().text("MessageFolder")) ? 2 : 1;
        Xml x = c.xml("GetMessageListResponse").open("MessageList");
        for (JsonObject m : folder(c, folder))
        {
            x.open("Message");
            writeMessage(c, x, m, false);
            x.close();
        }
        x.close().open("nextMessagesMap").close().el("LoadMore", false);
        return c.ok(x);
    }

    private static JsonObject message(Router.Ctx c, String id)
    {
        JsonObject m = Util.find(c.list("messages"), "ObjectID", id);
        if (m == null)
        {
            throw new LocalServer.HttpError(404, "No message " + id);
        }
        return m;
    }

    /** Reading a message's detail marks it read. */
    private LocalServer.Response detail(Router.Ctx c, String id, Xml x)
    {
        JsonObject m = message(c, id);
        m.addProperty("Read", true);
        writeMessage(c, x, m, true);
        return c.ok(x);
    }

    private LocalServer.Response attachments(Router.Ctx c)
    {
        JsonObject m = message(c, c.in().text("MessageID"));
        Xml x = c.xml("GetMessageAttachmentsResponse").open("Attachments");
        for (JsonElement a : Util.arr(m, "_attachments"))
        {
            x.json("Attachment", a);
        }
        return c.ok(x.close());
    }

    private LocalServer.Response viewers(Router.Ctx c)
    {
        Xml x = c.xml("GetMessageViewersResponse").open("Viewers");
        String patientId = c.patientId();
        for (JsonElement u : Util.arr(c.store.root(), "users"))
        {
            JsonObject user = u.getAsJsonObject();
            boolean hasAccess = patientId.equals(Util.str(user, "patient"));
            for (JsonElement p : Util.arr(user, "proxyFor"))
            {
                hasAccess |= patientId.equals(p.getAsString());
            }
            if (hasAccess && user != c.session.user)
            {
                x.open("MessageViewer").el("Name", Util.str(user, "Name", Util.str(user, "username")))
                        .el("ObjectID", Util.str(user, "wpr", Util.str(user, "username"))).close();
            }
        }
        x.close().el("ViewerSetting", 1).el("ConfidentialitySetting", 0)
                .el("UserWPR", Util.str(c.session.user, "wpr", Util.str(c.session.user, "username")))
                .el("PatientWPR", patientId);
        return c.ok(x);
    }

    private LocalServer.Response checkReply(Router.Ctx c)
    {
        JsonObject m = message(c, c.in().text("MessageID"));
        boolean canReply = !m.has("CanBeReplied") || Util.bool(m, "CanBeReplied");
        return c.success("CheckMessageReplyResponse", "Status", canReply ? 1 : 0);
    }

    private LocalServer.Response delete(Router.Ctx c)
    {
        List<String> ids = c.in().texts("MessageID");
        JsonArray messages = c.list("messages");
        int removed = 0;
        for (int i = messages.size() - 1; i >= 0; i--)
        {
            if (ids.contains(Util.str(messages.get(i).getAsJsonObject(), "ObjectID")))
            {
                messages.remove(i);
                removed++;
            }
        }
        return c.success("DeleteMessagesResponse", "Success", removed > 0);
    }

    /** Stores the message in the patient's sent folder and in the recipient's inbox. */
    private LocalServer.Response send(Router.Ctx c)
    {
        Xml.In in = c.in();
        JsonObject patient = c.patient();
        String to = in.text("To");
        JsonObject recipient = recipient(c, to);
        JsonObject m = new JsonObject();
        m.addProperty("ObjectID", c.store.nextId("M"));
        m.addProperty("_folder", "sent");
        m.addProperty("Subject", in.text("Subject"));
        m.addProperty("Body", in.text("Body"));
        m.addProperty("Date", Util.now());
        m.addProperty("Read", true);
        m.addProperty("MessageType", in.text("MessageType").isEmpty() ? "11" : in.text("MessageType"));
        m.addProperty("CanBeReplied", false);
        JsonObject from = new JsonObject();
        from.addProperty("ObjectID", c.patientId());
        from.addProperty("Name", Util.str(patient, "Name"));
        m.add("From", from);
        m.add("To", recipient);
        if (!in.text("ParentMessageID").isEmpty())
        {
            m.addProperty("_parent", in.text("ParentMessageID"));
        }
        if (!in.text("TopicID").isEmpty())
        {
            m.addProperty("_topic", in.text("TopicID"));
        }
        JsonArray attachments = new JsonArray();
        for (Element a : in.all("Attachment"))
        {
            JsonObject att = new JsonObject();
            att.addProperty("Label", Xml.In.text(a, "Label"));
            att.addProperty("FileExtension", Xml.In.text(a, "FileType"));
            att.addProperty("Base64Data", Xml.In.text(a, "Base64Data").replaceAll("\\s", ""));
            att.addProperty("DcsId", c.store.nextId("DCS"));
            attachments.add(att);
        }
        m.add("_attachments", attachments);
        c.list("messages").add(m);
        JsonObject provider = c.store.provider(to);
        if (provider != null)
        {
            JsonObject copy = m.deepCopy();
            copy.addProperty("_folder", "inbox");
            copy.addProperty("Read", false);
            copy.addProperty("_patient", c.patientId());
            Util.arr(provider, "_inbox").add(copy);
        }
        else if (!"14".equals(Util.str(m, "MessageType")) && !to.isEmpty()
                && Util.find(Util.arr(Util.obj(c.store.root(), "messaging"), "pools"), "ObjectID", to) == null)
        {
            throw new LocalServer.HttpError(400, "Unknown recipient " + to);
        }
        return c.success("SendMessageResponse", "Success", true);
    }

    /** A recipient by id: a provider or a message pool (customer service messages have none). */
    private static JsonObject recipient(Router.Ctx c, String id)
    {
        JsonObject provider = c.store.provider(id);
        JsonObject pool = Util.find(Util.arr(Util.obj(c.store.root(), "messaging"), "pools"), "ObjectID", id);
        JsonObject r = new JsonObject();
        r.addProperty("ObjectID", id);
        r.addProperty("Name", provider != null ? Util.str(provider, "Name") : pool != null ? Util.str(pool, "Name") : "Customer Service");
        return r;
    }

    private Xml recipients(Router.Ctx c, Xml x)
    {
        JsonObject messaging = Util.obj(c.store.root(), "messaging");
        x.open("AttachmentSettings");
        attachmentSettings(c, x);
        x.close();
        x.open("ProviderList");
        for (JsonElement id : Util.arr(c.patient(), "careTeam"))
        {
            JsonObject p = c.store.provider(id.getAsString());
            if (p != null)
            {
                x.open("WPMessageRecipient").el("ObjectID", id.getAsString()).el("Name", Util.str(p, "Name"))
                        .el("IsPCP", Util.bool(p, "IsPCP")).el("PcpType", Util.str(p, "PcpType")).close();
            }
        }
        x.close().open("PoolList");
        for (JsonElement pool : Util.arr(messaging, "pools"))
        {
            x.open("WPMessageRecipient").fields(pool.getAsJsonObject()).close();
        }
        x.close().open("SubjectList");
        for (JsonElement subject : Util.arr(messaging, "subjects"))
        {
            x.open("WPObject").fields(subject.getAsJsonObject()).close();
        }
        return x.close();
    }

    private Xml attachmentSettings(Router.Ctx c, Xml x)
    {
        JsonObject s = Util.obj(Util.obj(c.store.root(), "messaging"), "attachments");
        x.el("MaximumAllowed", Util.str(s, "MaximumAllowed", "3"))
                .el("MaximumImageSize", Util.str(s, "MaximumImageSize", "10485760"))
                .el("MaximumVideoSize", Util.str(s, "MaximumVideoSize", "0"));
        List<String> images = new ArrayList<>();
        Util.arr(s, "AllowedImageExtensions").forEach(e -> images.add(e.getAsString()));
        List<String> videos = new ArrayList<>();
        Util.arr(s, "AllowedVideoExtensions").forEach(e -> videos.add(e.getAsString()));
        return x.strings("AllowedImageExtensions", images).strings("AllowedVideoExtensions", videos);
    }

    private LocalServer.Response customerService(Router.Ctx c)
    {
        Xml x = c.xml("CustomerServiceSettings").open("TopicList");
        for (JsonElement t : Util.arr(Util.obj(c.store.root(), "messaging"), "topics"))
        {
            x.open("TopicOption").fields(t.getAsJsonObject()).close();
        }
        return c.ok(x.close());
    }
}
