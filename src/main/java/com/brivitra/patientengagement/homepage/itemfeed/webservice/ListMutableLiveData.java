/*
 * A MutableLiveData that also keeps a weak list of the observers implementing
 * FeedLiveModel.IListObserver, so other code can reach them through getListObservers. Adding and
 * removing observers keeps that list in step with LiveData's own, and an optional listener is told
 * when the data gains its first active observer.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores the MutableLiveData for the feed and also accesses the list of FeedItemObservers in the
 * FeedLiveModel.
 */

public class ListMutableLiveData<T> extends MutableLiveData<T>
{
    /**
     * Weak references keep this list from holding observers alive, so entries may point to objects
     * that have already been collected.
     */
    private List<WeakReference<FeedLiveModel.IListObserver>> _listObservers;
    private IOnActiveListener _listener;

    public ListMutableLiveData(IOnActiveListener listener)
    {
        _listObservers = new ArrayList<>();
        _listener = listener;
    }

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer)
    {
        super.observe(owner, observer);

        if (observer instanceof FeedLiveModel.IListObserver)
        {
            // Only list observers are tracked; other observers are handled by LiveData alone.
            _listObservers.add(new WeakReference<FeedLiveModel.IListObserver>((FeedLiveModel.IListObserver)observer));
        }
    }

    @Override
    public void removeObserver(@NonNull Observer<? super T> observer)
    {
        super.removeObserver(observer);

        if (observer instanceof FeedLiveModel.IListObserver)
        {
            // Removes the first entry pointing at the same instance. The break also stops
            // iteration right after the removal, which avoids a ConcurrentModificationException
            // from continuing the loop.
            for (WeakReference<FeedLiveModel.IListObserver> observerRef : _listObservers)
            {
                FeedLiveModel.IListObserver listObserver = observerRef.get();
                if (listObserver == observer)
                {
                    _listObservers.remove(observerRef);
                    break;
                }
            }
        }
    }

    @Override
    public void removeObservers(@NonNull LifecycleOwner owner)
    {
        super.removeObservers(owner);
        // Empties the whole tracked list, whichever owner each observer was registered under.
        _listObservers.clear();
    }

    @Override
    protected void onActive()
    {
        super.onActive();
        if (_listener != null)
        {
            // LiveData calls onActive when the count of active observers goes from zero to one, so
            // the listener fires once per such transition.
            _listener.onActive();
        }
    }

    /**
     * Returns the live backing list rather than a copy, so changes made through it affect this
     * object.
     */
    public List<WeakReference<FeedLiveModel.IListObserver>> getListObservers()
    {
        return _listObservers;
    }

    public interface IOnActiveListener
    {
        void onActive();
    }
}
