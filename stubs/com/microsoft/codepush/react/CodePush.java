// Stand-in for react-native-code-push's CodePush (an npm-only library whose update server can't be had
// here): with no downloaded update, the bundle is the one shipped in the app's assets.
package com.microsoft.codepush.react;

public class CodePush {
    private static String sAppVersion;

    public static String getJSBundleFile(String assetsBundleFileName) {
        return "assets://" + assetsBundleFileName;
    }

    public static void overrideAppVersion(String appVersionOverride) {
        sAppVersion = appVersionOverride;
    }
}
