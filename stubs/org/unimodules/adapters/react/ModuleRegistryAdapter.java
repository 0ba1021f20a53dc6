// Stand-in for @unimodules/react-native-adapter's ModuleRegistryAdapter (npm-only; needs React Native's
// JNI runtime): the React package that exposes the Expo modules. Their JavaScript-facing modules are
// not part of this project, so it adds no native modules.
package org.unimodules.adapters.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class ModuleRegistryAdapter implements ReactPackage {
    protected final ReactModuleRegistryProvider mModuleRegistryProvider;

    public ModuleRegistryAdapter(ReactModuleRegistryProvider moduleRegistryProvider) {
        mModuleRegistryProvider = moduleRegistryProvider;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
