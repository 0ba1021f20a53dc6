package com.twilio.video.app;

import javax.inject.Inject;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

import timber.log.Timber;

/**
 * Holds what the video component injects: the injector of the video screens and service, and the
 * video tree. The host application hands its own androidInjector() on to this one.
 */
public class VideoApplication implements HasAndroidInjector {
    @Inject
    public DispatchingAndroidInjector<Object> dispatchingAndroidInjector;

    @Inject
    public Timber.Tree tree;

    @Override
    public AndroidInjector<Object> androidInjector() {
        return dispatchingAndroidInjector;
    }
}
