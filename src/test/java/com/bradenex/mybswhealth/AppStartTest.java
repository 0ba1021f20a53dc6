/*
 * Starts the launcher activity as the start command does and checks the first screen. The splash
 * dialog over MainActivity must show the app name, and the remote settings must point the auth
 * base URL at the local server. Every named JavaScript bridge module must also be registered. The
 * test prints the server URLs and the screen texts, then draws the activity window and the splash
 * dialog into one PNG for inspection.
 */
package com.bradenex.mybswhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bradenex.mybswhealth.configuration.RemoteConfigManager;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's start, as README's start command runs it: the local server, MainApplication from
 * the manifest, its settings, then the launcher MainActivity. Prints the text on the screen and
 * saves a picture of it (system property start.png, default target/app-start.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppShellTestCase {

    @Test
    public void launcherShowsTheSplashScreenWithEveryJavaScriptModule() throws Exception {
        MainActivity activity = startApp();

        List<View> screen = new ArrayList<>();
        screen.add(activity.getWindow().getDecorView());
        // The splash is a separate Dialog window, so reading only the activity's decor view would
        // miss its texts.
        Dialog splash = ShadowDialog.getLatestDialog();
        assertNotNull("no splash screen", splash);
        screen.add(splash.getWindow().getDecorView());

        List<String> texts = new ArrayList<>();
        for (View root : screen) {
            texts.addAll(texts(root));
        }
        System.out.println("Server: " + server.baseUrl() + "  auth API: " + RemoteConfigManager.INSTANCE.getConfigurationData().getBaseUrl());
        System.out.println("Screen text: " + texts);
        // The start.png system property sets the path; without it the file is target/app-start.png
        // under the working directory.
        File png = new File(System.getProperty("start.png", "target/app-start.png"));
        System.out.println("Screen saved to " + save(screen, png).getAbsolutePath());

        assertTrue(texts.contains(activity.getString(R.string.app_name)));
        // The startup's settings step must have replaced the auth base URL with the local server's
        // address.
        assertEquals(server.authBaseUrl(), RemoteConfigManager.INSTANCE.getConfigurationData().getBaseUrl());
        for (String name : new String[] {"SignInManager", "TokenManager", "NavigationManager", "LoggerManager",
                "EpicManager", "AppManager", "LocationReverseGeoCoding", "BrivovikManager", "CrashlyticsRNHandler",
                "TwilioManager", "RNPririmexDigital"}) {
            // A null module means that name is not registered with the React context.
            assertNotNull(name, module(name));
        }
    }

    /**
     * The bitmap takes the size of the first window, the activity's decor view. Later windows are
     * drawn over it in list order, so the splash covers the activity and anything beyond the first
     * window's bounds is cut off.
     */
    private static File save(List<View> windows, File file) throws Exception {
        View first = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows) {
            window.draw(canvas);
        }
        // getAbsoluteFile gives even a bare file name a parent, which getParentFile would
        // otherwise return as null.
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
