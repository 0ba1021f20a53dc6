// Stand-in for @unimodules/react-native-adapter's ReactModuleRegistryProvider (npm-only; needs React
// Native's JNI runtime): holds the Expo packages that the registry is built from.
package org.unimodules.adapters.react;

import org.unimodules.core.interfaces.Package;

import java.util.List;

public class ReactModuleRegistryProvider {
    private final List<Package> mPackages;

    public ReactModuleRegistryProvider(List<Package> initialPackages, List<?> singletonModules) {
        mPackages = initialPackages;
    }
}
