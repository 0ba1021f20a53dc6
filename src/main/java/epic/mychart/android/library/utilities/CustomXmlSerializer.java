package epic.mychart.android.library.utilities;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Xml;

import epic.mychart.android.library.messages.Attachment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;

import org.xmlpull.v1.XmlSerializer;

/**
 * A class to manage serializing xml and xml requests
 *
 */
public class CustomXmlSerializer
{
    private final XmlSerializer xmlSerializer = Xml.newSerializer();
    private final String rootNamespace;
    /**
     * By default the XML is built in memory, which lets toString return it.
     */
    private Writer writer = new StringWriter();

    /**
     * Constructs an object that takes a custom xml namespace as a string
     * @throws java.io.IOException
     * @throws java.lang.IllegalStateException
     * @throws java.lang.IllegalArgumentException
     */
    public CustomXmlSerializer(String pRootNamespace) throws IllegalArgumentException, IllegalStateException, IOException {
        xmlSerializer.setOutput(writer);
        rootNamespace = pRootNamespace;
    }

    /**
     * Constructs an object that takes an enumerator of namespaces
     * @throws java.io.IOException
     * @throws java.lang.IllegalStateException
     * @throws java.lang.IllegalArgumentException
     */
    public CustomXmlSerializer(CustomAsyncTask.Namespace pRootNamespace) throws IllegalArgumentException, IllegalStateException, IOException{
        // The enum value is mapped to its namespace URI before delegating.
        this(getNamespaceUri(pRootNamespace));
    }

    /**
     * Set the given writer to write any text of this serializer to.
     */
    public void setOutput(Writer writer) throws IOException, IllegalArgumentException, IllegalStateException {
        xmlSerializer.setOutput(writer);
        // toString reads from this field, so it has to follow the serializer's current output.
        this.writer = writer;
    }

    /**
     * Calls startDocument with default encoding
     */
    public void startDocument() throws IOException, IllegalArgumentException, IllegalStateException {
        startDocument("UTF-8", false);
    }

    /**
     * Start the document with the given encoding and parameter
     */
    public void startDocument(String s, Boolean b) throws IOException, IllegalArgumentException, IllegalStateException {
        xmlSerializer.startDocument(s, b);
        // Binds the root namespace to the empty prefix, so tags in it are written without a
        // prefix.
        xmlSerializer.setPrefix("", rootNamespace);
    }

    public void endDocument() throws IOException, IllegalArgumentException, IllegalStateException {
        xmlSerializer.endDocument();
    }

    /**
     * Start a tag with the given name in the root namespace
     * @param s - the name of the tag
     */
    public void startTag(String s) throws IOException, IllegalArgumentException, IllegalStateException {
        startTag(s, rootNamespace);
    }

    /**
     * Start a tag with the given name and namespace
     * @param s - the name of the tag
     * @param namespace - the namespace of the tag
     * @throws java.lang.IllegalArgumentException
     * @throws java.lang.IllegalStateException
     * @throws java.io.IOException
     */
    public void startTag(String s, CustomAsyncTask.Namespace namespace) throws IllegalArgumentException, IllegalStateException, IOException{
        startTag(s, getNamespaceUri(namespace));
    }

    /**
     * Start a tag with the given name and namespace
     * @param s - the name of the tag
     * @param namespace - the namespace of the tag
     */
    public void startTag(String s, String namespace) throws IllegalArgumentException, IllegalStateException, IOException {
        xmlSerializer.startTag(namespace, s);        
    }

    /**
     * End a tag in the root namespace.
     * @param s - the name of the tag being ended
     */
    public void endTag(String s) throws IOException, IllegalArgumentException, IllegalStateException {
        endTag(s, rootNamespace);
    }

    /**
     * End tag with the given s and namespace
     * @param s - the name of the tag being ended
     */
    public void endTag(String s, CustomAsyncTask.Namespace namespace) throws IOException, IllegalArgumentException, IllegalStateException{
        endTag(s, getNamespaceUri(namespace));
    }

    /**
     * End tag with the given s and namespace
     * @param s - the name of the tag being ended
     * @param namespace - the namespace of the tag being ended
     */
    public void endTag(String s, String namespace) throws IOException, IllegalArgumentException, IllegalStateException {
        xmlSerializer.endTag(namespace, s);        
    }

    /**
     * Write a tag with the given name and content
     * @param name - The name of the tag
     * @param content - the text within the written tag
     */
    public void writeTag(String name, String content) throws IOException, IllegalArgumentException, IllegalStateException {
        writeTag(name, content, false);
    }

    /**
     * Write a tag with the given name, content, and the given addNil argument.
     * @param name - The name of the tag
     * @param content - the text within the written tag 
     * @param addNil - an attribute which allows for translation of null values
     */
    public void writeTag(String name, String content, boolean addNil) throws IOException, IllegalArgumentException, IllegalStateException {
        writeTag(name, content, rootNamespace, addNil);
    }
    
    /**
     * Write a tag with the given name and content to the given namespace
     * @param s - the name of the tag being written
     * @param t - the content held within the tag
     * @param namespace - the namespace of the tag being written
     */
    public void writeTag(String s, String t, CustomAsyncTask.Namespace namespace) throws IOException, IllegalArgumentException, IllegalStateException{
        writeTag(s, t, namespace, false);
    }
    
    /**
     * Write a tag with the given name, content, and namespace, setting addNil to the given parameter
     * @param s - the name of the tag
     * @param t - the content held within the tag
     * @param namespace - the namespace of the tag being written
     * @param addNil - an attribute which allows for translation of null values
     */
    public void writeTag(String s, String t, CustomAsyncTask.Namespace namespace, boolean addNil) throws IOException, IllegalArgumentException, IllegalStateException{
        writeTag(s, t, getNamespaceUri(namespace), addNil);
    }

    /**
     * @param name - The name of the tag
     * @param content - the text within the written tag
     * @param addNil - an attribute which allows for translation of null values
     * @param namespace - the namespace of the tag
     */
    public void writeTag(String name, String content, String namespace, boolean addNil) throws IOException, IllegalArgumentException, IllegalStateException {
        xmlSerializer.startTag(namespace, name);
        // A null value with addNil produces an empty element marked xsi:nil="true". Without
        // addNil, a null value produces an empty element with no attribute.
        if (addNil && content == null)
            xmlSerializer.attribute("http://www.w3.org/2001/XMLSchema-instance", "nil", "true");
        else if (content == null)
            xmlSerializer.text("");
        else
            xmlSerializer.text(content);
        xmlSerializer.endTag(namespace, name);
    }

    /**
     * @return the Serialized XML as a string
     */
    public String toString() {
        return writer.toString();        
    }

    /**
     * @param text to be written out
     */
    public void text(String text) throws IllegalArgumentException, IllegalStateException, IOException {
        xmlSerializer.text(text);        
    }

    private static String getNamespaceUri(CustomAsyncTask.Namespace namespace){
        return XmlUtil.getEpicNamespace(namespace);
    }

    /**
     * Associates a namespace with a prefix
     * @param key - the prefix associated with a Namespace Uri
     * @param value - the Namespace Uri
     */
    public void addNamespace(String key, String value) throws IOException {
        xmlSerializer.setPrefix(key, value);
    }

    public void flush() throws IOException {
        xmlSerializer.flush();
    }

    /** 
    * Writes the contents of the attachment as base64 text
    * @param attachment
    */
    public void writeAttachment(ContentResolver cr, Attachment attachment) throws IOException {
        // 1023 is a multiple of 3 (341 × 3), so in the image paths, where every chunk but the last
        // is full, only the final chunk can end in base64 padding and the chunks join into one
        // valid string.
        writeAttachment(cr, 1023, new byte[1023], attachment);
    }

    public void writeAttachment(ContentResolver cr, int chunkSize, byte[] buffer, Attachment attachment) throws IOException {
        // Attachments that are not images, or that are images other than jpeg, jpg or png, are
        // sent as their raw file bytes.
        if (attachment.getType() != Attachment.AttachmentType.IMAGE || (!attachment.getExtension().equalsIgnoreCase("jpeg") && !attachment.getExtension().equalsIgnoreCase("jpg") && !attachment.getExtension().equalsIgnoreCase("png"))) {
            encodeGenericMedia(cr, this, buffer, attachment);
            return;
        }

        Bitmap bm = null;

        // A bitmap too large to decode leaves bm null, which falls through to sending the raw file
        // bytes.
        try {
            bm = BitmapFactory.decodeFile(attachment.getPath());
        } catch (OutOfMemoryError oom) { }

        if (bm != null) {
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                // Images are decoded and compressed again: JPEG at quality 50, and PNG losslessly.
                if (attachment.getExtension().equalsIgnoreCase("jpeg") || attachment.getExtension().equalsIgnoreCase("jpg"))
                    bm.compress(Bitmap.CompressFormat.JPEG, DeviceUtil.JPEG_COMPRESSION_QUALITY, baos);
                else if (attachment.getExtension().equalsIgnoreCase("png"))
                    bm.compress(Bitmap.CompressFormat.PNG, 0, baos); // PNG is lossless, the quality is ignored

                byte[] imageData = baos.toByteArray();
                for (int i = 0; i < imageData.length; i += chunkSize) {
                    // The last chunk takes only the remaining bytes. For example, 2500 bytes with
                    // a chunk size of 1023 gives chunks of 1023, 1023 and 454 bytes.
                    int encodeSize = (i + chunkSize) < imageData.length ? chunkSize : imageData.length - i;
                    text(GenericUtil.encodeToString(imageData, encodeSize, i));
                }     

            } finally {
                // The output stream is closed even when compression or encoding throws.
                GenericUtil.closeCloseable(baos);
            }
        } else {
            encodeGenericMedia(cr, this, buffer, attachment);
        }
    }

    /** 
    * @param uri the image URI to be written out
    */
    public void writeImageUri(Context context, Uri uri, boolean compressAsJpeg) throws IOException {
        writeImageUri(context, 1023, new byte[1023], uri, compressAsJpeg);
    }

    public void writeImageUri(Context context, int chunkSize, byte[] buffer, Uri uri, boolean compressAsJpeg) throws IOException {
        String ext = UriUtil.getFileExtension(context, uri);
        // If no bitmap is returned, nothing is written for this URI.
        Bitmap bm = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        if (bm != null) {
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                // When compressAsJpeg is set, the file extension is ignored.
                if (compressAsJpeg)
                    bm.compress(Bitmap.CompressFormat.JPEG, DeviceUtil.JPEG_COMPRESSION_QUALITY, baos);
                else {
                    // Compared in lower case, so "JPG" and "jpg" match. Every other extension is
                    // written as PNG.
                    String lowerExt = StringUtil.usLowerCase(ext);
                    if (lowerExt.equals("jpeg") || lowerExt.equals("jpg"))
                        bm.compress(Bitmap.CompressFormat.JPEG, DeviceUtil.JPEG_COMPRESSION_QUALITY, baos);
                    else
                        bm.compress(Bitmap.CompressFormat.PNG, 0, baos); // PNG is lossless, the quality is ignored
                }


                byte[] imageData = baos.toByteArray();
                for (int i = 0; i < imageData.length; i += chunkSize) {
                    // Same chunking as writeAttachment: a full chunk each time, then whatever
                    // remains.
                    int encodeSize = (i + chunkSize) < imageData.length ? chunkSize : imageData.length - i;
                    text(GenericUtil.encodeToString(imageData, encodeSize, i));
                }     

            } finally {
                GenericUtil.closeCloseable(baos);
            }

        }
    }

    private void encodeGenericMedia(ContentResolver cr, CustomXmlSerializer writer, byte[] buffer, Attachment a) throws IOException {
        InputStream ins = null;
        try {    
        ins = cr.openInputStream(a.getFileUri());

            // If no stream can be opened, nothing is written for this attachment.
            if (ins != null) {
                int br = 0;
                int filled = 0;
                // read returns -1 at end of stream; the buffer is filled before each chunk is
                // encoded, so only the last chunk can be shorter than the buffer.
                while ((br = ins.read(buffer, filled, buffer.length - filled)) != -1) {
                    filled += br;
                    if (filled == buffer.length) {
                        String encodedChunk = GenericUtil.encodeToString(buffer, filled);
                        writer.text(encodedChunk);
                        filled = 0;
                    }
                }
                if (filled > 0) {
                    writer.text(GenericUtil.encodeToString(buffer, filled));
                }
            }
        } finally {
            GenericUtil.closeCloseable(ins);
        }
    }

}
