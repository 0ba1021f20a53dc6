// Stand-in for the npm-only Expo package ConstantsPackage (its module runs on React Native's JNI runtime, which
// can't load here): one entry of the app's Expo package list.
package expo.modules.constants;

import org.unimodules.core.interfaces.Package;

public class ConstantsPackage implements Package {
}
