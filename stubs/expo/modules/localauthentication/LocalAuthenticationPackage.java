// Stand-in for the npm-only Expo package LocalAuthenticationPackage (its module runs on React Native's JNI runtime, which
// can't load here): one entry of the app's Expo package list.
package expo.modules.localauthentication;

import org.unimodules.core.interfaces.Package;

public class LocalAuthenticationPackage implements Package {
}
