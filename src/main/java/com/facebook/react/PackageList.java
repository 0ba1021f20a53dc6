package com.facebook.react;

import com.pririmex.reactdigital.RNPririmexDigitalPackage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app's list of the React packages of its linked native modules (React Native's build would
 * generate it).
 */
public class PackageList {
    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public ArrayList<ReactPackage> getPackages() {
        return new ArrayList<>(Arrays.<ReactPackage>asList(
            new RNPririmexDigitalPackage()
        ));
    }
}
