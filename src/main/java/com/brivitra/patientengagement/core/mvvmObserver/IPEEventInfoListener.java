package com.brivitra.patientengagement.core.mvvmObserver;

/**
 * Told when a {@link PEEventInfoObservable} fires, with the event's information.
 */
public interface IPEEventInfoListener<O, T> {
    void onEvent(O observer, T eventInfo);
}
