/*
 * Lists the six Expo module packages the app registers, and builds new package instances on every
 * call.
 */
package com.bradenex.mybswhealth.generated;

import expo.modules.constants.ConstantsPackage;
import expo.modules.filesystem.FileSystemPackage;
import expo.modules.font.FontLoaderPackage;
import expo.modules.imageloader.ImageLoaderPackage;
import expo.modules.localauthentication.LocalAuthenticationPackage;
import expo.modules.permissions.PermissionsPackage;

import java.util.Arrays;
import java.util.List;

public class BasePackageList {
    public List<org.unimodules.core.interfaces.Package> getPackageList() {
        // Arrays.asList returns a fixed-size list, so callers can replace entries but cannot add
        // or remove packages.
        return Arrays.<org.unimodules.core.interfaces.Package>asList(
            new ConstantsPackage(),
            new FileSystemPackage(),
            new FontLoaderPackage(),
            new ImageLoaderPackage(),
            new LocalAuthenticationPackage(),
            new PermissionsPackage()
        );
    }
}
