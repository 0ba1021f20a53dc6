/*
 * Sets up the app process: it keeps a static handle to itself and a weak handle to the activity in
 * front, then starts Firebase, MyChart, tracing, logging, native loading and the Dagger video
 * graph in a fixed order. It also supplies React Native with its bundle location and package list.
 * As an activity lifecycle listener it feeds each screen's name and timing to BSWTracerManager and
 * marks when the app resumes or goes to the background. It turns MyChart screenshots on while an
 * activity is resumed and off when it pauses, registers a logout receiver, and builds push
 * notifications for the React Native notifications library.
 */
package com.bradenex.mybswhealth

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log

import androidx.multidex.MultiDex

import com.bradenex.mybswhealth.activities.mychart.BswMyChartCustomWebModeJumpActivity
import com.bradenex.mybswhealth.api.BswApiModule
import com.bradenex.mybswhealth.api.authentication.services.MyBswHealthAuthService
import com.bradenex.mybswhealth.extensions.isDead
import com.bradenex.mybswhealth.generated.BasePackageList
import com.bradenex.mybswhealth.logging.CustomScreenNameInstance
import com.bradenex.mybswhealth.logging.ReleaseTree
import com.bradenex.mybswhealth.logging.ScreenNameMap
import com.bradenex.mybswhealth.logging.bswtracer.BSWTracerManager
import com.bradenex.mybswhealth.pushnotifications.BSWPushNotification
import com.bradenex.mybswhealth.reactnative.BswHealthReactPackage
import com.bradenex.mybswhealth.receivers.LogoutBroadcastReceiver
import com.facebook.react.PackageList
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.soloader.SoLoader
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.microsoft.codepush.react.CodePush
import com.reactnativenavigation.NavigationApplication
import com.reactnativenavigation.react.NavigationReactNativeHost
import com.twilio.video.app.ApplicationModule
import com.twilio.video.app.DaggerVideoApplicationComponent
import com.twilio.video.app.VideoApplication
import com.wix.reactnativenotifications.core.AppLaunchHelper
import com.wix.reactnativenotifications.core.AppLifecycleFacade
import com.wix.reactnativenotifications.core.JsIOHelper
import com.wix.reactnativenotifications.core.notification.INotificationsApplication
import com.wix.reactnativenotifications.core.notification.IPushNotification

import dagger.android.AndroidInjector
import dagger.android.HasAndroidInjector

import epic.mychart.android.library.api.authentication.WPAPIAuthentication
import epic.mychart.android.library.api.general.WPAPIMyChartLibrary
import epic.mychart.android.library.api.geolocation.WPAPIAppointmentLocationManager

import java.lang.ref.WeakReference

import net.danlew.android.joda.JodaTimeAndroid

import org.unimodules.adapters.react.ModuleRegistryAdapter
import org.unimodules.adapters.react.ReactModuleRegistryProvider

import timber.log.Timber

class MainApplication : NavigationApplication(),
    Application.ActivityLifecycleCallbacks,
    INotificationsApplication,
    HasAndroidInjector {


    /**
     * Holds the front activity weakly so the application never keeps a finished activity alive; it
     * is lateinit, so it must be assigned, as onCreate does, before anything reads it.
     */
    private lateinit var currentActivityWeakReference: WeakReference<Activity?>

    /**
     * Reads through the weak reference and logs to Timber and Crashlytics whenever it is empty,
     * whether it was set to null or cleared by the garbage collector; every write wraps the value
     * in a new WeakReference.
     */
    var currentActivity: Activity?
        get() { if (currentActivityWeakReference.get() == null) {
                Timber.e("Error: Trying to use null Current Activity Weak Reference ; has likely  been garbage collected")
                Timber.i("--Checkpoint:Error: Current Activity Weak Reference is null and has likely  been garbage collected")
                Firebase.crashlytics.log("--Checkpoint:Error: Current Activity Weak Reference is null and has likely  been garbage collected")
                Firebase.crashlytics.setCustomKey("last_checkpoint", "Error: Current Activity Weak Reference is null and has likely  been garbage collected")
            }
            return currentActivityWeakReference.get()
        }
        set(value) {
            currentActivityWeakReference = WeakReference(value)
        }

    companion object {
        /**
         * Assigned in onCreate; reading it earlier throws because it is lateinit.
         */
        lateinit var instance: MainApplication private set

        /**
         * Lets code without an application reference reach the front activity, with the same
         * empty-reference logging as the instance property.
         */
        val currentActivity: Activity?
            get() = instance.currentActivity
    }

    /**
     * Receives its fields from the Dagger video component at the end of onCreate and then supplies
     * the injector returned by androidInjector.
     */
    private val videoApplication = VideoApplication()

    /**
     * The single receiver instance that registerLogoutAndTimeoutEvents registers for the logout
     * action on each call.
     */
    private var logoutBroadcastReceiver = LogoutBroadcastReceiver()

    /**
     * Its packages reach React Native through the ModuleRegistryAdapter that getPackages appends.
     */
    private val mModuleRegistryProvider =
        ReactModuleRegistryProvider(BasePackageList().getPackageList(), null)
    private val mReactNativeHost: ReactNativeHost =
        object : NavigationReactNativeHost(this) {


            // Lets CodePush choose the bundle file under the same asset name that
            // getBundleAssetName returns, so the two names must stay the same.
            override fun getJSBundleFile(): String {
                return CodePush.getJSBundleFile("main.android.bundle")
            }

            private fun bswHealthReactPackage(): BswHealthReactPackage {

                return BswHealthReactPackage(
                    MyBswHealthAuthService(
                        BswApiModule().provideMyBswHealthApi()
                    )
                )
            }

            override fun getPackages(): List<ReactPackage> {
                // The app version is set before the package list is built; with the version string
                // below it becomes 6.6.5.
                CodePush.overrideAppVersion(getSemanticAppVersion())
                // Starts from the autolinked packages, then appends the app's own package and the
                // unimodules adapter.
                return PackageList(this).packages.toMutableList()
                    .apply {
                        add(bswHealthReactPackage())
                        addAll(listOf(ModuleRegistryAdapter(mModuleRegistryProvider)))
                    }

            }


            override fun getBundleAssetName(): String {
                return "main.android.bundle"
            }

            override fun getJSMainModuleName(): String {
                return "index"
            }

            // With developer support off, JS comes from the bundle rather than from a packager
            // server.
            override fun getUseDeveloperSupport(): Boolean {
                return false
            }

        }

    override fun getReactNativeHost(): ReactNativeHost {
        return mReactNativeHost
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs after super so that the base context exists for MultiDex to load the secondary dex
        // files from.
        MultiDex.install(this)
    }

    override fun onCreate() {
        Timber.d("MainApplication.onCreate Start")
        super.onCreate()
        // Set right after super so that the companion accessors work for everything started below.
        instance = this
        // FirebaseInitProvider does this on a device; a host that installs no content providers
        // needs it before the first Crashlytics call.
        FirebaseApp.initializeApp(this)
        // Initializes the lateinit weak reference before any lifecycle callback or getter can read
        // it.
        currentActivity = null
        val context: Context = this
        JodaTimeAndroid.init(context)
        // The tracer is set up before lifecycle callbacks are registered, since those callbacks
        // call into it.
        BSWTracerManager.init(context, AppSettings.getInstallationId())
        initMyChart()
        plantLoggingTrees()
        val installationId = AppSettings.getInstallationId()
        Firebase.crashlytics.setUserId(installationId)
        AppRatingManager.initialize(context)
        // Loads native libraries for React Native; it runs before registering callbacks, so it
        // precedes any activity.
        SoLoader.init(context, false)
        // From here on this class receives every activity's lifecycle events.
        registerActivityLifecycleCallbacks(this)
        registerLogoutAndTimeoutEvents()

        // Dagger Graph is built here
        DaggerVideoApplicationComponent.builder()
            .applicationModule(ApplicationModule(this))
            .build()
            .inject(videoApplication)
    }

    /**
     * The library is initialized first because getMyChartLibrary reads it; the result may be null,
     * so the idle timeout class is set only when a library exists.
     */
    private fun initMyChart() {
        WPAPIMyChartLibrary.initializeMyChartLibrary(this)
        WPAPIAppointmentLocationManager.disableAppointmentArrivalFeature(this)
        val myChartLibrary = WPAPIMyChartLibrary.getMyChartLibrary()
        myChartLibrary?.setIdleTimeoutActivityClass(MainActivity::class.java)

        WPAPIAuthentication.setOnLogoutListener(object : WPAPIAuthentication.IWPOnLogoutListener {
            override fun onLogoutStarted(activity: Activity) {}

            // Registers the logout receiver again once MyChart finishes logging out.
            override fun onLogoutFinished(activity: Activity) {
                registerLogoutAndTimeoutEvents()
            }

            override fun canDismissUI() {}

            override fun shouldUseCustomUI() = true
        })
    }

    /**
     * Timber calls in onCreate before this point reach only trees already planted, if any.
     */
    private fun plantLoggingTrees() {
        Log.i("Log","Planting release tree")
        Timber.plant(ReleaseTree())
    }

    /**
     * Chooses the screen name by precedence: the ScreenNameMap name, replaced by customScreenName
     * when the activity implements CustomScreenNameInstance, and replaced again by a non-null
     * extraMode extra on the jump activity. For example, a jump activity launched with extraMode
     * set to a module name reports that name. A null activity or blank class name returns before
     * any screen load starts.
     */
    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        Timber.d(activity?.localClassName + " onActivityCreated")
        AppRatingManager.onActivityCreated(activity)
        currentActivity = activity

        val activityName = activity?.javaClass?.simpleName ?: ""
        if (activityName.isBlank()) {
            Timber.e(" onCreate but activityname null or empty")
            return
        }
        var screenName = ScreenNameMap.getName(activityName)

        if (activity is CustomScreenNameInstance) {
            screenName = activity.customScreenName
        }

        Timber.d("$activityName onActivityCreated - $screenName")

        if (activity is BswMyChartCustomWebModeJumpActivity) {

            val intent = activity.intent
            if (intent != null) {
                val extraMode = intent.getStringExtra("extraMode")
                if (extraMode != null) {
                    screenName = extraMode
                }
            }
            Timber.i(" module name sent in BswMyChartCustomWebModeJumpActivity is $screenName")
        }
        BSWTracerManager.startCurrentScreenLoad(screenName, currentActivity)

    }

    /**
     * Marks the app resumed and calls the tracer's end-of-screen mark, then records a checkpoint
     * in both Timber and Crashlytics.
     */
    override fun onActivityResumed(activity: Activity?) {

        BSWTracerManager.markResumed()
        BSWTracerManager.markEndCurrentScreenTrace()
        val checkPointMessage = "---BG-- " + activity?.localClassName + " onActivityResumed"
        Timber.i("--Checkpoint:${checkPointMessage}")
        Firebase.crashlytics.log("--Checkpoint:${checkPointMessage}")
        Firebase.crashlytics.setCustomKey("last_checkpoint", checkPointMessage)
        currentActivity = activity

        // Screenshots are allowed only while an activity is resumed; onActivityPaused turns them
        // off again, and a dead activity is skipped in both places.
        if (activity != null && !activity.isDead) {
            WPAPIMyChartLibrary.setScreenshotEnabled(activity, true)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        Timber.d(activity.localClassName + " onActivityStarted")
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        Timber.d(activity.javaClass.simpleName + " onActivityPaused")
        // Sends the current screen's trace on each pause, before screenshots are turned off.
        BSWTracerManager.sendCurrentScreenTrace(activity)

        if (!activity.isDead) {
            WPAPIMyChartLibrary.setScreenshotEnabled(activity, false)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, p1: Bundle) {
        Timber.d(activity.localClassName + " onActivitySaveInstanceState")
    }

    override fun onActivityStopped(activity: Activity) {
        Timber.d(activity.javaClass.simpleName + " onActivityStopped")
        // The app goes to the background when the screen in front stops, other than to be
        // recreated; no other screen has started in its place.
        if (currentActivityWeakReference.get() === activity && !activity.isChangingConfigurations) {
            // Reached only when no other activity has started or resumed since this one, because
            // both of those callbacks replace the reference.
            BSWTracerManager.markBackgrounded()
        }
    }

    /**
     * Each call registers the same receiver instance for the logout action; it runs once in
     * onCreate and again after each MyChart logout.
     */
    private fun registerLogoutAndTimeoutEvents() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.bradenex.mybswhealth.logout")
        registerReceiver(logoutBroadcastReceiver, intentFilter)
    }

    override fun onActivityDestroyed(activity: Activity) {
        Timber.d(activity.localClassName + " onActivityDestroyed")
    }


    /**
     * Keeps the first three dot-separated parts: 6.6.5.92024 splits into four parts and becomes
     * 6.6.5.
     */
    private fun getSemanticAppVersion(): String {
        return try {
            val ver: String = "6.6.5.92024"
            ver.split(".").take(3).joinToString(".")
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.e("GetVersionName Failed" + e.localizedMessage)
            ""
        }
    }

    override fun androidInjector(): AndroidInjector<Any> {
        // The video component's injector serves as the app-wide one.
        return videoApplication.dispatchingAndroidInjector
    }

    // for react native - push notification
    override fun getPushNotification(
        context: Context?,
        bundle: Bundle?,
        defaultFacade: AppLifecycleFacade?,
        defaultAppLaunchHelper: AppLaunchHelper?
    ): IPushNotification {
        // Builds a fresh BSWPushNotification with a new JsIOHelper for every notification the
        // library hands over.
        return BSWPushNotification(
            context,
            bundle,
            defaultFacade,
            defaultAppLaunchHelper,
            JsIOHelper()
        )
    }

}
