package com.brivitra.patientengagement.core.mvvmObserver;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Tracks which observables each observer is bound to, so that all of an observer's bindings can be
 * dropped at once (for example when a view is reused for another view model).
 */
public final class PEBindingManager {

    private static final Map<Object, Set<PEBindings<?>>> sBindingsByObserver = new WeakHashMap<>();

    private PEBindingManager() {
    }

    static synchronized void register(Object observer, PEBindings<?> bindings) {
        Set<PEBindings<?>> set = sBindingsByObserver.get(observer);
        if (set == null) {
            set = Collections.newSetFromMap(new WeakHashMap<PEBindings<?>, Boolean>());
            sBindingsByObserver.put(observer, set);
        }
        set.add(bindings);
    }

    /**
     * Unbinds the observer from every observable it is bound to.
     */
    public static void removeBindingsFromObserver(Object observer) {
        Set<PEBindings<?>> set;
        synchronized (PEBindingManager.class) {
            set = sBindingsByObserver.remove(observer);
        }
        if (set != null) {
            for (PEBindings<?> bindings : set.toArray(new PEBindings<?>[0])) {
                bindings.remove(observer);
            }
        }
    }
}
