package com.brivitra.patientengagement.core.mvvmObserver;

/**
 * Told when the value of a {@link PEChangeObservable} changes.
 *
 * @param <O> the observer the listener was bound with.
 * @param <T> the value type.
 */
public interface IPEChangeEventListener<O, T> {
    void onChange(O observer, T oldValue, T newValue);
}
