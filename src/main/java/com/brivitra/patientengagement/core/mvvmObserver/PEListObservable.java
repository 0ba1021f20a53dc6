package com.brivitra.patientengagement.core.mvvmObserver;

import com.brivitra.patientengagement.core.model.PEIndexRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A list whose changes (whole replacement, insertion, deletion, replacement of a range) bound
 * observers are told about.
 */
public class PEListObservable<T> implements Iterable<T> {

    private final PEBindings<IPEListEventListener<?, T>> _bindings = new PEBindings<>();
    private List<T> _list;

    public PEListObservable(List<T> list) {
        _list = list != null ? new ArrayList<>(list) : new ArrayList<T>();
    }

    /**
     * @return a copy of the current list.
     */
    public List<T> getList() {
        return new ArrayList<>(_list);
    }

    public int size() {
        return _list.size();
    }

    /**
     * @return the item at index, or null when the list holds no such index.
     */
    public T get(int index) {
        return index >= 0 && index < _list.size() ? _list.get(index) : null;
    }

    /**
     * @return the last item, or null when the list is empty.
     */
    public T last() {
        return _list.isEmpty() ? null : _list.get(_list.size() - 1);
    }

    @SuppressWarnings("unchecked")
    public void setList(List<T> list) {
        final List<T> previous = snapshot();
        _list = list != null ? new ArrayList<>(list) : new ArrayList<T>();
        final List<T> current = snapshot();
        _bindings.dispatch((observer, listener) -> ((IPEListEventListener<Object, T>) listener).onChange(observer, previous, current));
    }

    @SuppressWarnings("unchecked")
    public void appendList(List<T> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        final List<T> previous = snapshot();
        final PEIndexRange range = new PEIndexRange(_list.size(), items.size());
        _list.addAll(items);
        final List<T> current = snapshot();
        _bindings.dispatch((observer, listener) -> ((IPEListEventListener<Object, T>) listener).onInsert(observer, previous, current, range));
    }

    @SuppressWarnings("unchecked")
    public void removeAll() {
        if (_list.isEmpty()) {
            return;
        }
        final List<T> previous = snapshot();
        final PEIndexRange range = new PEIndexRange(0, _list.size());
        _list.clear();
        final List<T> current = snapshot();
        _bindings.dispatch((observer, listener) -> ((IPEListEventListener<Object, T>) listener).onDelete(observer, previous, current, range));
    }

    /**
     * Replaces the item at the index.
     */
    public void replace(int index, T item) {
        replaceRange(new PEIndexRange(index, 1), Collections.singletonList(item));
    }

    /**
     * Replaces the items in the range with the given items.
     */
    @SuppressWarnings("unchecked")
    public void replaceRange(final PEIndexRange range, List<T> items) {
        final List<T> previous = snapshot();
        List<T> newItems = items != null ? items : Collections.<T>emptyList();
        _list.subList(range.getLowerBound(), range.getUpperBoundExclusive()).clear();
        _list.addAll(range.getLowerBound(), newItems);
        final PEIndexRange newRange = new PEIndexRange(range.getLowerBound(), newItems.size());
        final List<T> current = snapshot();
        _bindings.dispatch((observer, listener) -> ((IPEListEventListener<Object, T>) listener).onReplace(observer, previous, current, range, newRange));
    }

    /**
     * Iterates over a copy of the current list.
     */
    @Override
    public Iterator<T> iterator() {
        return snapshot().iterator();
    }

    public <O> void bind(O observer, IPEListEventListener<O, T> listener) {
        _bindings.add(observer, listener);
    }

    /**
     * Binds the listener and calls its onChange at once, with a null previous list.
     */
    public <O> void bindAndFire(O observer, IPEListEventListener<O, T> listener) {
        bind(observer, listener);
        listener.onChange(observer, null, snapshot());
    }

    private List<T> snapshot() {
        return Collections.unmodifiableList(new ArrayList<>(_list));
    }
}
