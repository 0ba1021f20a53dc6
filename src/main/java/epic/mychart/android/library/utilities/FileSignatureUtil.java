/*
 * Decides whether a media file's content fits an extension by reading up to the file's first 16
 * bytes and matching them against a fixed series of signatures. getExtensionsForSignature turns
 * the header into the set of extensions that signature stands for, trying the checks in order so
 * the first match wins. The two public checks then test that set against the file's own extension
 * or against an allowed list. A file that can't be read, is empty, or has no known signature gives
 * an empty set, so both checks return false for it.
 */
package epic.mychart.android.library.utilities;

import epic.mychart.android.library.customobjects.MediaFile;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Checks an attachment's content against its extension by the file's leading bytes (its
 * signature), so a file renamed to an allowed extension is not sent as that type.
 */
public final class FileSignatureUtil {

    /**
     * Sixteen bytes cover every check: the furthest ones read bytes 8 to 11 (the RIFF subtype and
     * the ftyp brand), so no index goes past the array.
     */
    private static final int HEADER_LENGTH = 16;

    private FileSignatureUtil() {
    }

    /**
     * True when the file's signature is one of the signatures of its own extension.
     */
    public static boolean DoesFileSignatureMatchExtension(MediaFile mediaFile) {
        String extension = mediaFile.getExtension();
        if (StringUtil.isNullOrEmpty(extension)) {
            return false;
        }
        // For example, a file whose extension is "PDF" and whose header passes the "%PDF" check
        // gives {pdf}, and "pdf" is in it, so the result is true; the same bytes with extension
        // "jpg" give false. This extension is not trimmed, unlike the allowed-list entries.
        return getExtensionsForSignature(mediaFile).contains(extension.toLowerCase(Locale.US));
    }

    /**
     * True when the file's signature belongs to any of the allowed extensions.
     */
    public static boolean IsFileSignatureInAllowedExtensions(MediaFile mediaFile, List<String> allowedExtensions) {
        if (allowedExtensions == null) {
            return false;
        }
        Set<String> extensions = getExtensionsForSignature(mediaFile);
        for (String allowed : allowedExtensions) {
            // Allowed entries are trimmed and lowercased, null entries are skipped, and the method
            // returns true at the first entry found in the set.
            if (allowed != null && extensions.contains(allowed.trim().toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The lower-case extensions whose signature the file starts with; empty when unreadable or
     * unknown.
     */
    private static Set<String> getExtensionsForSignature(MediaFile mediaFile) {
        byte[] header = readHeader(mediaFile.getFilePath());
        if (header == null) {
            return Collections.emptySet();
        }
        // Checks run in this order and the first match returns. The RIFF tests also need a subtype
        // at offset 8, so "RIFF" followed by "AVI " gives avi, while "RIFF" with an unknown
        // subtype matches nothing.
        if (startsWith(header, 0, 0xFF, 0xD8, 0xFF)) {
            return set("jpg", "jpeg", "jpe", "jfif");
        }
        if (startsWith(header, 0, 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A)) {
            return set("png");
        }
        if (startsWithText(header, 0, "GIF87a") || startsWithText(header, 0, "GIF89a")) {
            return set("gif");
        }
        if (startsWithText(header, 0, "BM")) {
            return set("bmp");
        }
        if (startsWith(header, 0, 0x49, 0x49, 0x2A, 0x00) || startsWith(header, 0, 0x4D, 0x4D, 0x00, 0x2A)) {
            return set("tif", "tiff");
        }
        if (startsWithText(header, 0, "%PDF")) {
            return set("pdf");
        }
        if (startsWithText(header, 0, "RIFF") && startsWithText(header, 8, "AVI ")) {
            return set("avi");
        }
        if (startsWithText(header, 0, "RIFF") && startsWithText(header, 8, "WEBP")) {
            return set("webp");
        }
        if (startsWith(header, 0, 0x30, 0x26, 0xB2, 0x75, 0x8E, 0x66, 0xCF, 0x11)) {
            return set("wmv", "asf", "wma");
        }
        if (startsWith(header, 0, 0x1A, 0x45, 0xDF, 0xA3)) {
            return set("mkv", "webm");
        }
        if (startsWith(header, 0, 0x00, 0x00, 0x01, 0xBA) || startsWith(header, 0, 0x00, 0x00, 0x01, 0xB3)) {
            return set("mpg", "mpeg");
        }
        // The brand is the 4 ASCII bytes after "ftyp". For example, "qt  " gives mov/qt, while a
        // brand such as "isom" matches none of the prefixes and falls through to mp4, m4v and mov.
        if (startsWithText(header, 4, "ftyp")) {
            String brand = new String(header, 8, 4, StandardCharsets.US_ASCII);
            if (brand.startsWith("qt")) {
                return set("mov", "qt");
            }
            if (brand.startsWith("3g")) {
                return set("3gp", "3gpp", "3g2");
            }
            if (brand.startsWith("hei") || brand.startsWith("mif1") || brand.startsWith("msf1")) {
                return set("heic", "heif");
            }
            return set("mp4", "m4v", "mov");
        }
        return Collections.emptySet();
    }

    private static byte[] readHeader(String path) {
        if (StringUtil.isNullOrEmpty(path)) {
            return null;
        }
        byte[] header = new byte[HEADER_LENGTH];
        try (InputStream in = new FileInputStream(path)) {
            int read = 0;
            // read may return fewer bytes than asked for, so the loop continues until 16 bytes are
            // read or the stream ends.
            while (read < HEADER_LENGTH) {
                int n = in.read(header, read, HEADER_LENGTH - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // A short file still yields a 16-byte array with the unread tail left as zero, so the
            // checks can index without bounds tests. An empty file yields null.
            return read == 0 ? null : Arrays.copyOf(header, HEADER_LENGTH);
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean startsWith(byte[] data, int offset, int... signature) {
        for (int i = 0; i < signature.length; i++) {
            // Java bytes are signed, so masking maps each byte to 0–255 before comparing it with
            // the int literals. For example, byte 0xD8 is -40, and -40 & 0xFF is 216, which equals
            // 0xD8.
            if ((data[offset + i] & 0xFF) != signature[i]) {
                return false;
            }
        }
        return true;
    }

    private static boolean startsWithText(byte[] data, int offset, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < bytes.length; i++) {
            if (data[offset + i] != bytes[i]) {
                return false;
            }
        }
        return true;
    }

    private static Set<String> set(String... extensions) {
        // A new mutable set is built on each call.
        return new HashSet<>(Arrays.asList(extensions));
    }
}
