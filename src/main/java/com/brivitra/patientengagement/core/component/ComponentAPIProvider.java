package com.brivitra.patientengagement.core.component;

import java.util.EnumMap;
import java.util.Map;

/**
 * The registry through which components find each other's APIs. The host registers each API under
 * its key at start-up.
 */
public class ComponentAPIProvider {

    private static final ComponentAPIProvider sInstance = new ComponentAPIProvider();

    private final Map<ComponentAPIKey, Object> _apis = new EnumMap<>(ComponentAPIKey.class);

    private ComponentAPIProvider() {
    }

    public static ComponentAPIProvider getComponentAPIProvider() {
        return sInstance;
    }

    /**
     * Registers the API for a key, replacing any earlier one. A null API removes the key.
     */
    public synchronized void register(ComponentAPIKey key, Object api) {
        if (api == null) {
            _apis.remove(key);
        } else {
            _apis.put(key, api);
        }
    }

    /**
     * @return the API registered under the key as the given type, or null when none is registered
     * or it is not of that type.
     */
    public synchronized <T> T get(ComponentAPIKey key, Class<T> apiClass) {
        Object api = _apis.get(key);
        return apiClass.isInstance(api) ? apiClass.cast(api) : null;
    }
}
