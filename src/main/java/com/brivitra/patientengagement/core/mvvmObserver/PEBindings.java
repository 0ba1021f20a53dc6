/*
 * Keeps one observable's listeners paired with weakly held observers. Each pair is registered with
 * PEBindingManager so an observer can be unbound everywhere at once. dispatch works on a copy, so
 * listeners may bind or unbind during a call. Entries whose observer was collected are dropped in
 * both remove and dispatch.
 */
package com.brivitra.patientengagement.core.mvvmObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The bindings of one observable: observers, held weakly, each with its listener.
 */
class PEBindings<L> {

    interface Dispatcher<L> {
        void dispatch(Object observer, L listener);
    }

    private static class Binding<L> {
        final WeakReference<Object> _observer;
        final L _listener;

        Binding(Object observer, L listener) {
            _observer = new WeakReference<>(observer);
            _listener = listener;
        }
    }

    private final List<Binding<L>> _bindings = new ArrayList<>();

    void add(Object observer, L listener) {
        synchronized (this) {
            _bindings.add(new Binding<>(observer, listener));
        }
        // Registered after this object's lock is released, so the manager's lock and this one are
        // never held together.
        PEBindingManager.register(observer, this);
    }

    synchronized void remove(Object observer) {
        Iterator<Binding<L>> iterator = _bindings.iterator();
        while (iterator.hasNext()) {
            Object bound = iterator.next()._observer.get();
            // Compares by identity. An observer bound twice loses both bindings, and dead entries
            // go too.
            if (bound == null || bound == observer) {
                iterator.remove();
            }
        }
    }

    /**
     * Calls every listener whose observer is still alive, in the order they were bound.
     */
    void dispatch(Dispatcher<L> dispatcher) {
        List<Binding<L>> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(_bindings);
        }
        for (Binding<L> binding : snapshot) {
            Object observer = binding._observer.get();
            if (observer == null) {
                synchronized (this) {
                    // Binding has no equals, so this removes exactly this stale entry.
                    _bindings.remove(binding);
                }
            } else {
                dispatcher.dispatch(observer, binding._listener);
            }
        }
    }
}
