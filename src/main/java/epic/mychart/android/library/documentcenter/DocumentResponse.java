package epic.mychart.android.library.documentcenter;

import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.messages.Attachment;

/**
 * The DocumentResponse is generated in response to the GetDocument
 * web request. In order for GSON to properly parse the response the nested structure of the class
 * is required for the Attachment to be parsed properly
 */
public class DocumentResponse {

    /**
     * Gson fills this from the response's "Attachment" key. The field stays null if the key is
     * absent.
     */
    @SerializedName("Attachment")
    private Attachment _attachment;

    public Attachment getAttachment() {
        return _attachment;
    }
}
