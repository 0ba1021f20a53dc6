/*
 * Reports a JavaScript error with one stack frame through the bridge module, then searches
 * Crashlytics' files on disk for it. The frame's method and line must appear as "renderInbox@42",
 * and the error message must appear as well. Crashlytics writes its files asynchronously, so the
 * test polls until the frame text shows up.
 */
package com.bradenex.mybswhealth.reactnative;

import static org.junit.Assert.assertTrue;

import com.bradenex.mybswhealth.AppShellTestCase;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.firebase.FirebaseApp;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/** A JavaScript error reported through CrashlyticsRNHandler lands in Crashlytics' report with its JS frames. */
public class CrashlyticsRNHandlerTest extends AppShellTestCase {

    /**
     * Every regular file under .crashlytics.v3 is read as ISO-8859-1, which maps each byte to one
     * character, so the text is found even inside binary files; a file that can't be read counts
     * as no match.
     */
    private static boolean reportMentions(String text) {
        // Crashlytics keeps the files directory of the process's first Application.
        File dir = new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), ".crashlytics.v3");
        try (Stream<Path> files = Files.walk(dir.toPath())) {
            return files.filter(Files::isRegularFile).anyMatch(f -> {
                try {
                    return new String(Files.readAllBytes(f), StandardCharsets.ISO_8859_1).contains(text);
                } catch (IOException e) {
                    return false;
                }
            });
        } catch (IOException | UncheckedIOException e) {
            // Crashlytics moves its files while they are listed; the caller looks again.
            return false;
        }
    }

    @Test
    public void recordExceptionReportsTheJavaScriptStack() throws Exception {
        startApp();
        WritableArray frames = Arguments.createArray();
        WritableMap frame = Arguments.createMap();
        frame.putString("methodName", "renderInbox");
        frame.putInt("lineNumber", 42);
        frame.putInt("column", 7);
        frame.putString("file", "index.bundle");
        frames.pushMap(frame);

        CrashlyticsRNHandler handler = module("CrashlyticsRNHandler");
        handler.recordException("TypeError: inbox is undefined", frames, false);

        // The frame text is polled for; once it is found, the message is checked once, without
        // waiting again.
        waitFor("the Crashlytics report", () -> reportMentions("renderInbox@42"));
        assertTrue(reportMentions("TypeError: inbox is undefined"));
    }
}
