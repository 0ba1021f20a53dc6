package com.brivitra.patientengagement.core.mvvmObserver;

import com.brivitra.patientengagement.core.model.PEIndexRange;

import java.util.List;

/**
 * Told how the list of a {@link PEListObservable} changed. Each call gets the list before and
 * after the change.
 */
public interface IPEListEventListener<O, T> {

    /**
     * The whole list was replaced. previousData is null when the listener is first bound.
     */
    void onChange(O observer, List<T> previousData, List<T> newData);

    void onInsert(O observer, List<T> previousData, List<T> newData, PEIndexRange insertedRange);

    void onDelete(O observer, List<T> previousData, List<T> newData, PEIndexRange deletedRange);

    /**
     * The items in replacedRange of previousData were replaced by those in newDataRange of newData.
     */
    void onReplace(O observer, List<T> previousData, List<T> newData, PEIndexRange replacedRange, PEIndexRange newDataRange);
}
