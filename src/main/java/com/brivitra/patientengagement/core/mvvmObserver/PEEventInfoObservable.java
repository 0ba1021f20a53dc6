package com.brivitra.patientengagement.core.mvvmObserver;

/**
 * An event carrying information that bound observers are told about when it fires.
 */
public class PEEventInfoObservable<T> {

    private final PEBindings<IPEEventInfoListener<?, T>> _bindings = new PEBindings<>();

    @SuppressWarnings("unchecked")
    public void fire(final T eventInfo) {
        _bindings.dispatch((observer, listener) -> ((IPEEventInfoListener<Object, T>) listener).onEvent(observer, eventInfo));
    }

    public <O> void bind(O observer, IPEEventInfoListener<O, T> listener) {
        _bindings.add(observer, listener);
    }
}
