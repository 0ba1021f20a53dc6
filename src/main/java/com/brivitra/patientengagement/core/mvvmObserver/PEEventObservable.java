package com.brivitra.patientengagement.core.mvvmObserver;

/**
 * An event without information that bound observers are told about when it fires.
 */
public class PEEventObservable {

    private final PEBindings<IPEEventListener<?>> _bindings = new PEBindings<>();

    @SuppressWarnings("unchecked")
    public void fire() {
        _bindings.dispatch((observer, listener) -> ((IPEEventListener<Object>) listener).onEvent(observer));
    }

    public <O> void bind(O observer, IPEEventListener<O> listener) {
        _bindings.add(observer, listener);
    }
}
