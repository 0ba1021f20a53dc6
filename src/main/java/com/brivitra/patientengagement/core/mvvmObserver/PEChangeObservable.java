package com.brivitra.patientengagement.core.mvvmObserver;

import java.util.Objects;

/**
 * A value that bound observers are told about whenever it changes.
 */
public class PEChangeObservable<T> {

    private final PEBindings<IPEChangeEventListener<?, T>> _bindings = new PEBindings<>();
    private T _value;

    public PEChangeObservable(T initialValue) {
        _value = initialValue;
    }

    public T getValue() {
        return _value;
    }

    /**
     * Sets the value and, when it differs from the current one, tells every bound listener, on
     * this thread.
     */
    @SuppressWarnings("unchecked")
    public void setValue(final T value) {
        final T oldValue = _value;
        if (Objects.equals(oldValue, value)) {
            return;
        }
        _value = value;
        _bindings.dispatch((observer, listener) -> ((IPEChangeEventListener<Object, T>) listener).onChange(observer, oldValue, value));
    }

    public <O> void bind(O observer, IPEChangeEventListener<O, T> listener) {
        _bindings.add(observer, listener);
    }

    /**
     * Binds the listener and calls it at once with the current value (as both old and new value).
     */
    public <O> void bindAndFire(O observer, IPEChangeEventListener<O, T> listener) {
        bind(observer, listener);
        listener.onChange(observer, _value, _value);
    }
}
