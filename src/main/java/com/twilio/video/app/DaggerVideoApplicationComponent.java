/*
 * Builds the application's object graph from nine module instances and hands its objects to the
 * application, four activity types, one fragment type and one service. The Builder collects the
 * modules and fills in defaults for all but ApplicationModule. The constructor then runs
 * initialize once to wire a chain of providers in dependency order: providers wrapped in
 * DoubleCheck create their value once and return it afterwards, while the others create a new
 * value on every get. inject(VideoApplication) gives the application a DispatchingAndroidInjector
 * whose class-keyed map sends each SplashActivity, CommunityLoginActivity, RoomActivity,
 * SettingsActivity, SettingsFragment or VideoService to its own factory and subcomponent. Each
 * subcomponent is an inner class that reads the outer component's providers, so all of them share
 * the same single-instance objects such as the Authenticator, SharedPreferences and RoomManager.
 */
package com.twilio.video.app;

import android.app.Application;
import android.content.SharedPreferences;

import com.twilio.audioswitch.AudioSwitch;
import com.twilio.video.app.auth.Authenticator;
import com.twilio.video.app.auth.CommunityAuthModule;
import com.twilio.video.app.auth.CommunityAuthModule_ProvidesCommunityAuthenticatorFactory;
import com.twilio.video.app.data.AuthServiceModule;
import com.twilio.video.app.data.AuthServiceModule_ProvidesAuthServiceFactory;
import com.twilio.video.app.data.AuthServiceModule_ProvidesOkHttpClientFactory;
import com.twilio.video.app.data.AuthServiceModule_ProvidesTokenServiceFactory;
import com.twilio.video.app.data.DataModule;
import com.twilio.video.app.data.DataModule_ProvideSharedPreferences$app_communityReleaseFactory;
import com.twilio.video.app.data.api.AuthService;
import com.twilio.video.app.data.api.TokenService;
import com.twilio.video.app.sdk.CommunityVideoSdkModule;
import com.twilio.video.app.sdk.CommunityVideoSdkModule_ProvidesConnectOptionsFactoryFactory;
import com.twilio.video.app.sdk.CommunityVideoSdkModule_ProvidesRoomFactoryFactory;
import com.twilio.video.app.sdk.CommunityVideoSdkModule_ProvidesRoomManagerFactory;
import com.twilio.video.app.sdk.ConnectOptionsFactory;
import com.twilio.video.app.sdk.RoomManager;
import com.twilio.video.app.sdk.VideoClient;
import com.twilio.video.app.security.SecurePreferences;
import com.twilio.video.app.security.SecurityModule;
import com.twilio.video.app.security.SecurityModule_ProvidesSecurePreferencesFactory;
import com.twilio.video.app.ui.CommunityScreenSelectorModule;
import com.twilio.video.app.ui.CommunityScreenSelectorModule_ProvidesScreenSelectorFactory;
import com.twilio.video.app.ui.ScreenSelector;
import com.twilio.video.app.ui.login.CommunityLoginActivity;
import com.twilio.video.app.ui.login.CommunityLoginActivitySubcomponent;
import com.twilio.video.app.ui.login.CommunityLoginActivity_MembersInjector;
import com.twilio.video.app.ui.room.RoomActivity;
import com.twilio.video.app.ui.room.RoomActivitySubcomponent;
import com.twilio.video.app.ui.room.RoomActivity_MembersInjector;
import com.twilio.video.app.ui.room.VideoService;
import com.twilio.video.app.ui.room.VideoServiceSubcomponent;
import com.twilio.video.app.ui.room.VideoService_MembersInjector;
import com.twilio.video.app.ui.settings.BaseSettingsFragment_MembersInjector;
import com.twilio.video.app.ui.settings.SettingsActivity;
import com.twilio.video.app.ui.settings.SettingsActivitySubcomponent;
import com.twilio.video.app.ui.settings.SettingsActivity_MembersInjector;
import com.twilio.video.app.ui.settings.SettingsFragment;
import com.twilio.video.app.ui.settings.SettingsFragmentSubcomponent;
import com.twilio.video.app.ui.settings.SettingsFragment_MembersInjector;
import com.twilio.video.app.ui.splash.SplashActivity;
import com.twilio.video.app.ui.splash.SplashActivitySubcomponent;
import com.twilio.video.app.ui.splash.SplashActivity_MembersInjector;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import timber.log.Timber;

/**
 * Instances come only from Builder.build, because the constructor is private.
 */
public final class DaggerVideoApplicationComponent implements VideoApplicationComponent {
  /**
   * Single SharedPreferences instance built from the Application. The secure preferences, the
   * authenticator, the connect options factory and the room and settings screens all share it.
   */
  private Provider<SharedPreferences> provideSharedPreferences$app_communityReleaseProvider;

  private Provider<VideoServiceSubcomponent.Factory> videoServiceSubcomponentFactoryProvider;

  /**
   * Single Application instance taken from ApplicationModule. It is the root of the graph, and the
   * preferences, secure preferences and video SDK providers all depend on it.
   */
  private Provider<Application> provideApplicationProvider;

  /**
   * Each subcomponent factory provider returns a new factory object on every get. The factories
   * hold no state of their own, so this costs only an allocation.
   */
  private Provider<SplashActivitySubcomponent.Factory> splashActivitySubcomponentFactoryProvider;

  private Provider<CommunityLoginActivitySubcomponent.Factory>
      communityLoginActivitySubcomponentFactoryProvider;

  private Provider<RoomActivitySubcomponent.Factory> roomActivitySubcomponentFactoryProvider;

  private Provider<SettingsActivitySubcomponent.Factory>
      settingsActivitySubcomponentFactoryProvider;

  private Provider<SettingsFragmentSubcomponent.Factory>
      settingsFragmentSubcomponentFactoryProvider;

  /**
   * Single logging tree, created when VideoApplication is first injected.
   */
  private Provider<Timber.Tree> providesTreeProvider;

  /**
   * Single SecurePreferences built from the Application and the shared SharedPreferences.
   * getTokenService also reads it directly.
   */
  private Provider<SecurePreferences> providesSecurePreferencesProvider;

  /**
   * Unscoped: the OkHttpClient, AuthService and TokenService providers each build a new object on
   * every get, so each consumer gets its own chain.
   */
  private Provider<OkHttpClient> providesOkHttpClientProvider;

  private Provider<AuthService> providesAuthServiceProvider;

  private Provider<TokenService> providesTokenServiceProvider;

  /**
   * Single Authenticator shared by the splash, login and settings screens. It is built from
   * SharedPreferences, SecurePreferences and the unscoped token provider.
   */
  private Provider<Authenticator> providesCommunityAuthenticatorProvider;

  private Provider<ScreenSelector> providesScreenSelectorProvider;

  private Provider<ConnectOptionsFactory> providesConnectOptionsFactoryProvider;

  /**
   * Unscoped like the connect options provider above it; of the three video SDK providers, only
   * the RoomManager one is kept as a single instance.
   */
  private Provider<VideoClient> providesRoomFactoryProvider;

  /**
   * Single RoomManager, so RoomActivity and VideoService act on the same object.
   */
  private Provider<RoomManager> providesRoomManagerProvider;

  /**
   * Kept because getAuthService and getTokenService call the module's methods directly on each use
   * instead of going through a stored provider.
   */
  private final AuthServiceModule authServiceModule;

  /**
   * Kept for getAudioSwitch, which builds a new AudioSwitch per RoomActivity injection; no
   * provider is stored for it.
   */
  private final AudioSwitchModule audioSwitchModule;

  /**
   * Private, so only Builder.build creates components. The two module fields are set before
   * initialize runs, and initialize itself reads only its parameters.
   */
  private DaggerVideoApplicationComponent(
      ApplicationModule applicationModuleParam,
      CommunityTreeModule communityTreeModuleParam,
      AuthServiceModule authServiceModuleParam,
      SecurityModule securityModuleParam,
      DataModule dataModuleParam,
      CommunityAuthModule communityAuthModuleParam,
      CommunityScreenSelectorModule communityScreenSelectorModuleParam,
      CommunityVideoSdkModule communityVideoSdkModuleParam,
      AudioSwitchModule audioSwitchModuleParam) {
    this.authServiceModule = authServiceModuleParam;
    this.audioSwitchModule = audioSwitchModuleParam;
    initialize(
        applicationModuleParam,
        communityTreeModuleParam,
        authServiceModuleParam,
        securityModuleParam,
        dataModuleParam,
        communityAuthModuleParam,
        communityScreenSelectorModuleParam,
        communityVideoSdkModuleParam,
        audioSwitchModuleParam);
  }

  /**
   * Starting point for building a component; see Builder.build for which module must be supplied.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Wires every provider field once, in dependency order. Each factory's create call captures the
   * current value of the provider fields passed to it, so a field must be assigned before any
   * later line passes it on, or that factory would hold null. For example, SharedPreferences must
   * follow Application, and SecurePreferences must follow both.
   */
  @SuppressWarnings("unchecked")
  private void initialize(
      final ApplicationModule applicationModuleParam,
      final CommunityTreeModule communityTreeModuleParam,
      final AuthServiceModule authServiceModuleParam,
      final SecurityModule securityModuleParam,
      final DataModule dataModuleParam,
      final CommunityAuthModule communityAuthModuleParam,
      final CommunityScreenSelectorModule communityScreenSelectorModuleParam,
      final CommunityVideoSdkModule communityVideoSdkModuleParam,
      final AudioSwitchModule audioSwitchModuleParam) {
    // The subcomponent factory providers depend on nothing else in the graph, so they can be
    // assigned first.
    this.splashActivitySubcomponentFactoryProvider =
        new Provider<SplashActivitySubcomponent.Factory>() {
          @Override
          public SplashActivitySubcomponent.Factory get() {
            return new SplashActivitySubcomponentFactory();
          }
        };
    this.communityLoginActivitySubcomponentFactoryProvider =
        new Provider<CommunityLoginActivitySubcomponent.Factory>() {
          @Override
          public CommunityLoginActivitySubcomponent.Factory get() {
            return new CommunityLoginActivitySubcomponentFactory();
          }
        };
    this.roomActivitySubcomponentFactoryProvider =
        new Provider<RoomActivitySubcomponent.Factory>() {
          @Override
          public RoomActivitySubcomponent.Factory get() {
            return new RoomActivitySubcomponentFactory();
          }
        };
    this.settingsActivitySubcomponentFactoryProvider =
        new Provider<SettingsActivitySubcomponent.Factory>() {
          @Override
          public SettingsActivitySubcomponent.Factory get() {
            return new SettingsActivitySubcomponentFactory();
          }
        };
    this.settingsFragmentSubcomponentFactoryProvider =
        new Provider<SettingsFragmentSubcomponent.Factory>() {
          @Override
          public SettingsFragmentSubcomponent.Factory get() {
            return new SettingsFragmentSubcomponentFactory();
          }
        };
    this.videoServiceSubcomponentFactoryProvider =
        new Provider<VideoServiceSubcomponent.Factory>() {
          @Override
          public VideoServiceSubcomponent.Factory get() {
            return new VideoServiceSubcomponentFactory();
          }
        };
    // DoubleCheck.provider memoizes: the wrapped factory runs only on the first get, under
    // double-checked locking, and every later get returns that same object.
    this.providesTreeProvider =
        DoubleCheck.provider(CommunityTreeModule_ProvidesTreeFactory.create(communityTreeModuleParam));
    this.provideApplicationProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideApplicationFactory.create(applicationModuleParam));
    this.provideSharedPreferences$app_communityReleaseProvider =
        DoubleCheck
            .provider(
                DataModule_ProvideSharedPreferences$app_communityReleaseFactory.create(
                    dataModuleParam, provideApplicationProvider));
    this.providesSecurePreferencesProvider =
        DoubleCheck
            .provider(
                SecurityModule_ProvidesSecurePreferencesFactory.create(
                    securityModuleParam,
                    provideApplicationProvider,
                    provideSharedPreferences$app_communityReleaseProvider));
    // Left unwrapped, so each get creates a fresh OkHttpClient; AuthService and TokenService below
    // chain onto it in the same way.
    this.providesOkHttpClientProvider =
        AuthServiceModule_ProvidesOkHttpClientFactory.create(authServiceModuleParam);
    this.providesAuthServiceProvider =
        AuthServiceModule_ProvidesAuthServiceFactory.create(
            authServiceModuleParam, providesOkHttpClientProvider);
    this.providesTokenServiceProvider =
        AuthServiceModule_ProvidesTokenServiceFactory.create(
            authServiceModuleParam, providesAuthServiceProvider, providesSecurePreferencesProvider);
    // Depends on three providers assigned above, so it must come after them; the token provider it
    // receives is the unscoped one.
    this.providesCommunityAuthenticatorProvider =
        DoubleCheck
            .provider(
                CommunityAuthModule_ProvidesCommunityAuthenticatorFactory.create(
                    communityAuthModuleParam,
                    provideSharedPreferences$app_communityReleaseProvider,
                    providesSecurePreferencesProvider,
                    providesTokenServiceProvider));
    this.providesScreenSelectorProvider =
        DoubleCheck
            .provider(
                CommunityScreenSelectorModule_ProvidesScreenSelectorFactory.create(
                    communityScreenSelectorModuleParam));
    // Connect options and the VideoClient stay unscoped; RoomManager alone, built over them, is
    // wrapped in DoubleCheck.
    this.providesConnectOptionsFactoryProvider =
        CommunityVideoSdkModule_ProvidesConnectOptionsFactoryFactory.create(
            communityVideoSdkModuleParam,
            provideApplicationProvider,
            provideSharedPreferences$app_communityReleaseProvider,
            providesTokenServiceProvider);
    this.providesRoomFactoryProvider =
        CommunityVideoSdkModule_ProvidesRoomFactoryFactory.create(
            communityVideoSdkModuleParam,
            provideApplicationProvider,
            providesConnectOptionsFactoryProvider);
    this.providesRoomManagerProvider =
        DoubleCheck
            .provider(
                CommunityVideoSdkModule_ProvidesRoomManagerFactory.create(
                    communityVideoSdkModuleParam,
                    provideApplicationProvider,
                    providesRoomFactoryProvider));
  }

  /**
   * Builds a new OkHttpClient and a new AuthService on every call by invoking the module's
   * provider methods directly, bypassing the provider fields.
   */
  private AuthService getAuthService() {
    return AuthServiceModule_ProvidesAuthServiceFactory.providesAuthService(
        authServiceModule,
        AuthServiceModule_ProvidesOkHttpClientFactory.providesOkHttpClient(authServiceModule));
  }

  /**
   * Returns a new TokenService on each call, over a fresh AuthService but with the single shared
   * SecurePreferences. RoomActivity injection is its only caller.
   */
  private TokenService getTokenService() {
    return AuthServiceModule_ProvidesTokenServiceFactory.providesTokenService(
        authServiceModule, getAuthService(), providesSecurePreferencesProvider.get());
  }

  /**
   * Creates a new AudioSwitch from the single Application on each call, and is called once per
   * RoomActivity injection.
   */
  private AudioSwitch getAudioSwitch() {
    return AudioSwitchModule_ProvidesAudioDeviceSelectorFactory.providesAudioDeviceSelector(
        audioSwitchModule, provideApplicationProvider.get());
  }

  /**
   * Sets the application's dispatching injector first, then its logging tree. The tree is created
   * on the first get of the tree provider.
   */
  private VideoApplication injectVideoApplication(VideoApplication instance) {
    VideoApplication_MembersInjector
        .injectDispatchingAndroidInjector(instance, getDispatchingAndroidInjectorOfObject());
    VideoApplication_MembersInjector.injectTree(instance, providesTreeProvider.get());
    return instance;
  }

  /**
   * Builds a new injector on each call. The string-keyed map is empty, so the injector finds
   * factories from the class-keyed entries alone.
   */
  private DispatchingAndroidInjector<Object> getDispatchingAndroidInjectorOfObject() {
    return DispatchingAndroidInjector_Factory
        .newInstance(
            getMapOfClassOfAndProviderOfAndroidInjectorFactoryOf(),
            Collections.<String, Provider<AndroidInjector.Factory<?>>>emptyMap());
  }

  /**
   * Six entries, keyed by the exact class to inject, with an initial capacity of 6 to match. The
   * raw Provider casts fit each typed factory provider into the map's wildcard value type. The
   * injector rejects an object whose class has no entry.
   */
  private Map<Class<?>, Provider<AndroidInjector.Factory<?>>>
      getMapOfClassOfAndProviderOfAndroidInjectorFactoryOf() {
    return MapBuilder.<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(6)
        .put(SplashActivity.class, (Provider) splashActivitySubcomponentFactoryProvider)
        .put(CommunityLoginActivity.class, (Provider) communityLoginActivitySubcomponentFactoryProvider)
        .put(RoomActivity.class, (Provider) roomActivitySubcomponentFactoryProvider)
        .put(SettingsActivity.class, (Provider) settingsActivitySubcomponentFactoryProvider)
        .put(SettingsFragment.class, (Provider) settingsFragmentSubcomponentFactoryProvider)
        .put(VideoService.class, (Provider) videoServiceSubcomponentFactoryProvider)
        .build();
  }

  /**
   * Entry point for the application. It delegates to injectVideoApplication and ignores the
   * returned instance.
   */
  @Override
  public void inject(VideoApplication application) {
    injectVideoApplication(application);
  }

  /**
   * Rejects a null target with a NullPointerException, then returns a new subcomponent. The
   * factories for the five other types follow the same pattern.
   */
  private final class SplashActivitySubcomponentFactory
      implements SplashActivitySubcomponent.Factory {
    @Override
    public SplashActivitySubcomponent create(SplashActivity splashActivity) {
      Preconditions.checkNotNull(splashActivity);
      return new SplashActivitySubcomponentImpl(splashActivity);
    }
  }

  private final class SplashActivitySubcomponentImpl implements SplashActivitySubcomponent {
    /**
     * The constructor discards the activity. The subcomponent holds no state and reads every
     * dependency from the outer component at inject time.
     */
    private SplashActivitySubcomponentImpl(SplashActivity splashActivity) {}

    /**
     * Injects the shared Authenticator and ScreenSelector. Both are single instances, so every
     * SplashActivity sees the same ones.
     */
    private SplashActivity injectSplashActivity(SplashActivity instance) {
      SplashActivity_MembersInjector
          .injectAuthenticator(
              instance, DaggerVideoApplicationComponent.this.providesCommunityAuthenticatorProvider.get());
      SplashActivity_MembersInjector
          .injectScreenSelector(
              instance, DaggerVideoApplicationComponent.this.providesScreenSelectorProvider.get());
      return instance;
    }

    @Override
    public void inject(SplashActivity splashActivity) {
      injectSplashActivity(splashActivity);
    }
  }

  private final class CommunityLoginActivitySubcomponentFactory
      implements CommunityLoginActivitySubcomponent.Factory {
    @Override
    public CommunityLoginActivitySubcomponent create(CommunityLoginActivity communityLoginActivity) {
      Preconditions.checkNotNull(communityLoginActivity);
      return new CommunityLoginActivitySubcomponentImpl(communityLoginActivity);
    }
  }

  private final class CommunityLoginActivitySubcomponentImpl
      implements CommunityLoginActivitySubcomponent {
    private CommunityLoginActivitySubcomponentImpl(CommunityLoginActivity communityLoginActivity) {}

    /**
     * Injects only the Authenticator, the same instance the splash and settings screens receive.
     */
    private CommunityLoginActivity injectCommunityLoginActivity(
        CommunityLoginActivity instance) {
      CommunityLoginActivity_MembersInjector
          .injectAuthenticator(
              instance, DaggerVideoApplicationComponent.this.providesCommunityAuthenticatorProvider.get());
      return instance;
    }

    @Override
    public void inject(CommunityLoginActivity communityLoginActivity) {
      injectCommunityLoginActivity(communityLoginActivity);
    }
  }

  private final class RoomActivitySubcomponentFactory implements RoomActivitySubcomponent.Factory {
    @Override
    public RoomActivitySubcomponent create(RoomActivity roomActivity) {
      Preconditions.checkNotNull(roomActivity);
      return new RoomActivitySubcomponentImpl(roomActivity);
    }
  }

  private final class RoomActivitySubcomponentImpl implements RoomActivitySubcomponent {
    private RoomActivitySubcomponentImpl(RoomActivity roomActivity) {}

    /**
     * Injects four members: a TokenService built for this activity, the shared SharedPreferences
     * and RoomManager, and a new AudioSwitch. Each RoomActivity injection therefore creates its
     * own OkHttpClient, AuthService, TokenService and AudioSwitch.
     */
    private RoomActivity injectRoomActivity(RoomActivity instance) {
      RoomActivity_MembersInjector
          .injectTokenService(instance, DaggerVideoApplicationComponent.this.getTokenService());
      RoomActivity_MembersInjector
          .injectSharedPreferences(
              instance,
              DaggerVideoApplicationComponent.this.provideSharedPreferences$app_communityReleaseProvider
                  .get());
      RoomActivity_MembersInjector
          .injectRoomManager(instance, DaggerVideoApplicationComponent.this.providesRoomManagerProvider.get());
      RoomActivity_MembersInjector
          .injectAudioSwitch(instance, DaggerVideoApplicationComponent.this.getAudioSwitch());
      return instance;
    }

    @Override
    public void inject(RoomActivity roomActivity) {
      injectRoomActivity(roomActivity);
    }
  }

  private final class SettingsActivitySubcomponentFactory
      implements SettingsActivitySubcomponent.Factory {
    @Override
    public SettingsActivitySubcomponent create(SettingsActivity settingsActivity) {
      Preconditions.checkNotNull(settingsActivity);
      return new SettingsActivitySubcomponentImpl(settingsActivity);
    }
  }

  private final class SettingsActivitySubcomponentImpl implements SettingsActivitySubcomponent {
    private SettingsActivitySubcomponentImpl(SettingsActivity settingsActivity) {}

    /**
     * Injects only the shared SharedPreferences.
     */
    private SettingsActivity injectSettingsActivity(SettingsActivity instance) {
      SettingsActivity_MembersInjector
          .injectSharedPreferences(
              instance,
              DaggerVideoApplicationComponent.this.provideSharedPreferences$app_communityReleaseProvider
                  .get());
      return instance;
    }

    @Override
    public void inject(SettingsActivity settingsActivity) {
      injectSettingsActivity(settingsActivity);
    }
  }

  private final class SettingsFragmentSubcomponentFactory
      implements SettingsFragmentSubcomponent.Factory {
    @Override
    public SettingsFragmentSubcomponent create(SettingsFragment settingsFragment) {
      Preconditions.checkNotNull(settingsFragment);
      return new SettingsFragmentSubcomponentImpl(settingsFragment);
    }
  }

  private final class SettingsFragmentSubcomponentImpl implements SettingsFragmentSubcomponent {
    private SettingsFragmentSubcomponentImpl(SettingsFragment settingsFragment) {}

    /**
     * Sets SharedPreferences through BaseSettingsFragment_MembersInjector, then ScreenSelector and
     * Authenticator through SettingsFragment_MembersInjector. All three are shared single
     * instances.
     */
    private SettingsFragment injectSettingsFragment(SettingsFragment instance) {
      BaseSettingsFragment_MembersInjector
          .injectSharedPreferences(
              instance,
              DaggerVideoApplicationComponent.this.provideSharedPreferences$app_communityReleaseProvider
                  .get());
      SettingsFragment_MembersInjector
          .injectScreenSelector(
              instance, DaggerVideoApplicationComponent.this.providesScreenSelectorProvider.get());
      SettingsFragment_MembersInjector
          .injectAuthenticator(
              instance, DaggerVideoApplicationComponent.this.providesCommunityAuthenticatorProvider.get());
      return instance;
    }

    @Override
    public void inject(SettingsFragment settingsFragment) {
      injectSettingsFragment(settingsFragment);
    }
  }

  private final class VideoServiceSubcomponentFactory
      implements VideoServiceSubcomponent.Factory {
    @Override
    public VideoServiceSubcomponent create(VideoService videoService) {
      Preconditions.checkNotNull(videoService);
      return new VideoServiceSubcomponentImpl(videoService);
    }
  }

  private final class VideoServiceSubcomponentImpl implements VideoServiceSubcomponent {
    private VideoServiceSubcomponentImpl(VideoService videoService) {}

    /**
     * VideoService gets the same RoomManager as RoomActivity, because both read the one
     * DoubleCheck provider.
     */
    private VideoService injectVideoService(VideoService instance) {
      VideoService_MembersInjector
          .injectRoomManager(instance, DaggerVideoApplicationComponent.this.providesRoomManagerProvider.get());
      return instance;
    }

    @Override
    public void inject(VideoService videoService) {
      injectVideoService(videoService);
    }
  }

  /**
   * Collects module instances. The setters may be called in any order, and each returns the
   * builder for chaining.
   */
  public static final class Builder {
    /**
     * The only module with no default: build throws if it is unset.
     */
    private ApplicationModule applicationModule;

    private AuthServiceModule authServiceModule;

    private CommunityTreeModule communityTreeModule;

    private SecurityModule securityModule;

    private DataModule dataModule;

    private CommunityAuthModule communityAuthModule;

    private CommunityScreenSelectorModule communityScreenSelectorModule;

    private CommunityVideoSdkModule communityVideoSdkModule;

    private AudioSwitchModule audioSwitchModule;

    private Builder() {
    }

    /**
     * Throws IllegalStateException naming ApplicationModule if it was never set. Any other missing
     * module is created with its no-arg constructor and stored back in the builder, so a second
     * build call reuses those defaults.
     */
    public VideoApplicationComponent build() {
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      if (communityTreeModule == null) {
        this.communityTreeModule = new CommunityTreeModule();
      }
      if (authServiceModule == null) {
        this.authServiceModule = new AuthServiceModule();
      }
      if (securityModule == null) {
        this.securityModule = new SecurityModule();
      }
      if (dataModule == null) {
        this.dataModule = new DataModule();
      }
      if (communityAuthModule == null) {
        this.communityAuthModule = new CommunityAuthModule();
      }
      if (communityScreenSelectorModule == null) {
        this.communityScreenSelectorModule = new CommunityScreenSelectorModule();
      }
      if (communityVideoSdkModule == null) {
        this.communityVideoSdkModule = new CommunityVideoSdkModule();
      }
      if (audioSwitchModule == null) {
        this.audioSwitchModule = new AudioSwitchModule();
      }
      return new DaggerVideoApplicationComponent(
          applicationModule,
          communityTreeModule,
          authServiceModule,
          securityModule,
          dataModule,
          communityAuthModule,
          communityScreenSelectorModule,
          communityVideoSdkModule,
          audioSwitchModule);
    }

    /**
     * Rejects null with a NullPointerException, as every setter below does, so a module can be
     * left unset but never set to null.
     */
    public Builder applicationModule(ApplicationModule applicationModule) {
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }

    public Builder communityTreeModule(CommunityTreeModule communityTreeModule) {
      this.communityTreeModule = Preconditions.checkNotNull(communityTreeModule);
      return this;
    }

    public Builder authServiceModule(AuthServiceModule authServiceModule) {
      this.authServiceModule = Preconditions.checkNotNull(authServiceModule);
      return this;
    }

    public Builder securityModule(SecurityModule securityModule) {
      this.securityModule = Preconditions.checkNotNull(securityModule);
      return this;
    }

    public Builder dataModule(DataModule dataModule) {
      this.dataModule = Preconditions.checkNotNull(dataModule);
      return this;
    }

    public Builder communityAuthModule(CommunityAuthModule communityAuthModule) {
      this.communityAuthModule = Preconditions.checkNotNull(communityAuthModule);
      return this;
    }

    public Builder communityScreenSelectorModule(
        CommunityScreenSelectorModule communityScreenSelectorModule) {
      this.communityScreenSelectorModule = Preconditions.checkNotNull(
          communityScreenSelectorModule);
      return this;
    }

    public Builder communityVideoSdkModule(CommunityVideoSdkModule communityVideoSdkModule) {
      this.communityVideoSdkModule = Preconditions.checkNotNull(communityVideoSdkModule);
      return this;
    }

    public Builder audioSwitchModule(AudioSwitchModule audioSwitchModule) {
      this.audioSwitchModule = Preconditions.checkNotNull(audioSwitchModule);
      return this;
    }
  }
}
