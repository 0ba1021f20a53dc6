/*
 * Assembles a VideoAppServiceDelegate from SharedPreferences plus three VideoAppService instances,
 * labelled dev, stage and prod, by passing all four to the module's
 * providesVideoAppServiceDelegate. Each input comes from its own provider, and get() resolves them
 * in that fixed order before calling the module. The static method lets callers supply the values
 * directly, and both paths reject a null delegate with a NullPointerException.
 */
package com.twilio.video.app.data.api;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class VideoAppServiceModule_ProvidesVideoAppServiceDelegateFactory
    implements Factory<VideoAppServiceDelegate> {
  private final VideoAppServiceModule module;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  /**
   * Three providers share the VideoAppService type, so only their position tells them apart.
   * Swapping two arguments in create or the constructor still compiles but feeds the wrong service
   * to the module.
   */
  private final Provider<VideoAppService> videoAppServiceDevProvider;

  private final Provider<VideoAppService> videoAppServiceStageProvider;

  private final Provider<VideoAppService> videoAppServiceProdProvider;

  public VideoAppServiceModule_ProvidesVideoAppServiceDelegateFactory(
      VideoAppServiceModule module,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<VideoAppService> videoAppServiceDevProvider,
      Provider<VideoAppService> videoAppServiceStageProvider,
      Provider<VideoAppService> videoAppServiceProdProvider) {
    this.module = module;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.videoAppServiceDevProvider = videoAppServiceDevProvider;
    this.videoAppServiceStageProvider = videoAppServiceStageProvider;
    this.videoAppServiceProdProvider = videoAppServiceProdProvider;
  }

  public static VideoAppServiceModule_ProvidesVideoAppServiceDelegateFactory create(
      VideoAppServiceModule module,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<VideoAppService> videoAppServiceDevProvider,
      Provider<VideoAppService> videoAppServiceStageProvider,
      Provider<VideoAppService> videoAppServiceProdProvider) {
    return new VideoAppServiceModule_ProvidesVideoAppServiceDelegateFactory(
        module,
        sharedPreferencesProvider,
        videoAppServiceDevProvider,
        videoAppServiceStageProvider,
        videoAppServiceProdProvider);
  }

  public static VideoAppServiceDelegate providesVideoAppServiceDelegate(
      VideoAppServiceModule instance,
      SharedPreferences sharedPreferences,
      VideoAppService videoAppServiceDev,
      VideoAppService videoAppServiceStage,
      VideoAppService videoAppServiceProd) {
    return Preconditions.checkNotNull(
        instance.providesVideoAppServiceDelegate(
            sharedPreferences, videoAppServiceDev, videoAppServiceStage, videoAppServiceProd),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public VideoAppServiceDelegate get() {
    // Every call asks each provider once, so all three services are obtained before the module
    // sees the preferences.
    return providesVideoAppServiceDelegate(
        module,
        sharedPreferencesProvider.get(),
        videoAppServiceDevProvider.get(),
        videoAppServiceStageProvider.get(),
        videoAppServiceProdProvider.get());
  }
}
