/*
 * Dagger factory for the AudioSwitch that AudioSwitchModule builds from the Application. get()
 * pulls the Application from its provider and calls the static providesAudioDeviceSelector, which
 * asks the module and throws NullPointerException on a null result.
 */
package com.twilio.video.app;

import android.app.Application;

import com.twilio.audioswitch.AudioSwitch;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AudioSwitchModule_ProvidesAudioDeviceSelectorFactory implements Factory<AudioSwitch> {
  private final AudioSwitchModule module;

  private final Provider<Application> applicationProvider;

  public AudioSwitchModule_ProvidesAudioDeviceSelectorFactory(AudioSwitchModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public AudioSwitch get() {
    // Nothing is cached here, and the module constructs a new AudioSwitch each time, so every
    // get() returns a separate instance.
    return providesAudioDeviceSelector(module, applicationProvider.get());
  }

  public static AudioSwitchModule_ProvidesAudioDeviceSelectorFactory create(
      AudioSwitchModule module, Provider<Application> applicationProvider) {
    return new AudioSwitchModule_ProvidesAudioDeviceSelectorFactory(module, applicationProvider);
  }

  public static AudioSwitch providesAudioDeviceSelector(AudioSwitchModule instance,
      Application application) {
    return Preconditions.checkNotNull(instance.providesAudioDeviceSelector(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
