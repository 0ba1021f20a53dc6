/*
 * Holds process-wide tracing state and turns app events (app start, login, logout, screen loads,
 * UI events, API calls, errors, and screen, tile and network timings reported from React) into
 * trace records posted asynchronously through Retrofit. Timed traces get a UTC start in
 * milliseconds; their stop is set later by markEnd or filled in at send time. sendNetworkTrace
 * sets hasBeenSent, so a second call with the same BSWTrace returns without posting. API-call
 * traces wait in a SparseArray under the number startNewTrace returns until sendApiCallTrace
 * removes and sends them. installationIdentifier is lateinit and only init assigns it, so reading
 * it before init throws.
 */
package com.bradenex.mybswhealth.logging.bswtracer

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.Log
import android.util.SparseArray

import com.bradenex.mybswhealth.MainActivity
import com.jaredrummler.android.device.DeviceName

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

/**
 * Process-wide tracer state. Every public method except markResumed, markBackgrounded and
 * sendInfoLogTrace catches Throwable, so a tracing failure is only logged and never reaches the
 * caller.
 */
object BSWTracerManager {
    /**
     * Open traces keyed by the number startNewTrace returns; sendApiCallTrace removes an entry
     * when it sends it.
     */
    private var map = SparseArray<BSWTrace>()
    /**
     * Pre-incremented before each put, so the first key handed out is 1 and keys rise by one per
     * call.
     */
    private var traceCount = 0
    private var appStartTrace: BSWTrace? = null
    private var loginTrace: BSWTrace? = null
    /**
     * Lateinit: until startCurrentScreenLoad gets a non-null name, reading it throws
     * UninitializedPropertyAccessException, which the callers' catch blocks log;
     * sendCurrentScreenTrace checks isInitialized first.
     */
    private lateinit var currentScreenLoadTrace: BSWTrace
    private lateinit var eventTrace: BSWTrace
    lateinit var installationIdentifier : String
    var deviceName : String? = null
    var userName: String? = null
        private set
    /**
     * Counts ApiCall traces started minus calls to sendApiCallTrace.
     */
    private var numNetworkCallsRunning = 0
    /**
     * When true, sendBSWTraceNetworkRequest returns before building a service, which blocks every
     * send path in this object.
     */
    private var tracingDisabled = false
    /**
     * When true, logError returns before creating a trace.
     */
    private var errorTracingDisabled = false
    /**
     * Set by markBackgrounded and cleared by markResumed, so lastBackGroundedEnd is written only
     * on the first resume after a background.
     */
    private var justBackgrounded = false
    var lastBackGroundedStart: Long? = null
        private set
    var lastBackGroundedEnd: Long? = null
        private set

    /**
     * Repeated resumes with no background in between leave lastBackGroundedEnd unchanged. Example:
     * background at 1000 ms and resume at 1500 ms give start 1000 and end 1500.
     */
    fun markResumed(){
        if (justBackgrounded) {
            justBackgrounded = false
            lastBackGroundedEnd = DateTime.now(DateTimeZone.UTC).millis
        }
    }

    /**
     * Sets the start time of a new background span and clears its end until markResumed.
     */
    fun markBackgrounded() {
        justBackgrounded = true
        lastBackGroundedStart = DateTime.now(DateTimeZone.UTC).millis
        lastBackGroundedEnd = null
    }

    /**
     * Stamps the app-start trace, starts the device-name lookup, then stores deviceUuid as
     * installationIdentifier.
     */
    fun init(context: Context, deviceUuid: String) {
        try {
            appLoadStarted()
            fetchDeviceInfo(context)
            installationIdentifier = deviceUuid
        } catch (t: Throwable){
            Log.e(tag,"init failed",t)
        }
    }

    private fun appLoadStarted() {
        try {
            appStartTrace = BSWTrace(BSWTraceType.AppStart(), DateTime.now(DateTimeZone.UTC).millis)
        }catch (t: Throwable){
            Log.e(tag,"appLoadStarted failed",t)
        }
    }

    private fun fetchDeviceInfo(context: Context) {
        try {
            // Set first so deviceName has a value while the asynchronous lookup is pending.
            deviceName = Build.MODEL
            // The callback runs later; it overwrites deviceName with the looked-up name, then puts
            // Build.MODEL back when error is non-null.
            DeviceName.with(context).request { info, error ->
                val manufacturer = info.manufacturer
                val name = info.marketName
                val model = info.model
                val codeName = info.codename
                deviceName = info.name
                // Each Timber log in this object sits behind treeCount() > 0, so its message
                // string is only built when a tree is planted.
                if (Timber.treeCount() > 0) {
                            Timber.i(
                                "deviceName=" + deviceName + ";manufacturer=" + manufacturer + ";name=" + name + ";model=" + model + ";codeName=" + codeName
                            )
                        }
                if (error != null) {
                    val errorMessage: String =
                        "Error with getting deviceInfo from Google: " + error.message + "; keep using build variables"
                    Timber.tag("BSWTracer").e("--Error:$errorMessage")
                    deviceName = Build.MODEL
                } else {
                    if (Timber.treeCount() > 0) {
                        Timber.i("Got device info via Google's list for user-readable model number.")
                    }
                }
            }
        }catch (t: Throwable) {
            Log.e(tag, "fetchDeviceInfo failed", t)
        }
    }

    /**
     * The Logout trace is created and sent before userName is cleared.
     */
    fun userLoggedOut() {
        try {
            if (Timber.treeCount() > 0) {
                Timber.i("Logging out: " + userName)
            }
            val trace = BSWTrace(BSWTraceType.Logout(), DateTime.now(DateTimeZone.UTC).millis)
            trace.send()
            userName = null
        } catch (t: Throwable){
            Log.e(tag, "userLoggedOut failed", t)
        }
    }

    /**
     * Stores the trimmed name, so " user1 " becomes "user1", and stamps the login start time.
     */
    fun userLoginStart(userName: String) {
        try {
            this.userName = userName.trim()
            loginTrace = BSWTrace(BSWTraceType.Login(), DateTime.now(DateTimeZone.UTC).millis)
        } catch (t: Throwable){
            Log.e(tag, "userLoginStart failed", t)
        }
    }

    /**
     * Returns the key the caller later passes to sendApiCallTrace. Example: with traceCount 4, the
     * trace is stored under 5 and 5 is returned; ApiCall types also raise numNetworkCallsRunning.
     */
    fun startNewTrace(traceType: BSWTraceType): Int {
        return try {
            map.put(++traceCount, BSWTrace(traceType, DateTime.now(DateTimeZone.UTC).millis))
            if (traceType is BSWTraceType.ApiCall) {
                numNetworkCallsRunning++
            }
            traceCount
        } catch (e: IndexOutOfBoundsException){
            Log.e(tag, "startNewTrace failed. traceCount = $traceCount")
            map.clear()
            traceCount = 0
            traceCount
        }catch (t: Throwable) {
            Log.e(tag, "startNewTrace failed", t)
            traceCount--
            traceCount
        }
    }

    /**
     * A non-null screenName replaces the previous screen trace whether or not it was sent; a null
     * name leaves it in place.
     */
    fun startCurrentScreenLoad(screenName: String?, currentActivity: Activity?) {
        try {
            if (screenName != null) {
                currentScreenLoadTrace =
                    BSWTrace(BSWTraceType.ActivityScreenLoad(screenName), DateTime.now(DateTimeZone.UTC).millis)
            }
        } catch (t: Throwable) {
            Log.e(tag, "startCurrentScreenLoad failed", t)
        }
    }

    /**
     * Start and stop are both taken now, so a UI event has near-zero duration and is sent at once
     * through sendNetworkTrace; a null eventName sends nothing.
     */
    fun sendUIEvent(eventName: String?, param1: String? = null, param2: String? = null) {
        try {
            if (eventName != null) {
                eventTrace = BSWTrace(
                    BSWTraceType.UIEvent(eventName),
                    DateTime.now(DateTimeZone.UTC).millis,
                    stop = DateTime.now(DateTimeZone.UTC).millis,
                    throwable = null,
                    param1 = param1,
                    param2 = param2
                )

                eventTrace.send()
            }
        } catch (t: Throwable) {
            Log.e(tag, "sendUIEvent failed", t)
        }
    }

    fun sendCurrentScreenTrace(activity: Activity?) {
        try {
            if (this::currentScreenLoadTrace.isInitialized && !currentScreenLoadTrace.hasBeenSent) {
                val trace = currentScreenLoadTrace
                // The cast holds because only startCurrentScreenLoad assigns this field, and
                // always with an ActivityScreenLoad type.
                val screenName = (trace.traceType as BSWTraceType.ActivityScreenLoad).screenName
                // Any other activity, including a null one, sends the trace now.
                if (!(activity is MainActivity)) {
                    if (Timber.treeCount() > 0) {
                        Timber.d("BG: Screen Load: Sending " + screenName)
                    }
                    trace.send()
                } else {
                    if (Timber.treeCount() > 0) {
                        Timber.d("BG: Skipping Sending (" + screenName + ") so react can send")
                    }
                    //let the MainActivity send it, in response to an event in React
                }
            }
        } catch (t: Throwable) {
            Log.e(tag, "sendCurrentScreenTrace", t)
        }
    }

    /**
     * markEnd overwrites stop on each call, so the last call before sending sets the recorded end.
     */
    fun markEndCurrentScreenTrace() {
        try {
            currentScreenLoadTrace.markEnd()
        } catch (t: Throwable){
            Log.e(tag, "markEndCurrentScreenTrace", t)
        }
    }

    /**
     * Error traces use the same time for start and stop and go straight to sendNetworkTrace.
     */
    fun logError(errorMessage: String, throwable: Throwable?) {
        try {
            if (errorTracingDisabled){
                return
            }
            val stopTime =DateTime.now(DateTimeZone.UTC).millis

            sendNetworkTrace(
                BSWTrace(BSWTraceType.Error(errorMessage), stopTime,stopTime, throwable)
            )

        } catch (t: Throwable) {
            Log.e(tag, "logError", t)
        }
    }

    /**
     * Looks up and removes the trace by its startNewTrace key, sends it, lowers the running count,
     * and moves the current screen trace's stop to now.
     */
    fun sendApiCallTrace(traceNumber: Int) {
        try {
            val trace = map[traceNumber]
            map.remove(traceNumber)
            sendNetworkTrace(trace)
            numNetworkCallsRunning--
            currentScreenLoadTrace.markEnd()
        } catch (t: Throwable) {
            Log.e(tag, "sendApiCallTrace failed", t)
        }
    }


    /**
     * Moves the current screen load's end to now before posting the React-reported call; the date
     * strings go to the request builder as-is.
     */
    fun logReactNetworkCall(url: String, startDateString: String, endDateString: String, param1: String) {
        try {
            currentScreenLoadTrace.markEnd()
            sendBSWTraceNetworkRequest(
                buildReactBSWTraceNetworkRequest(
                    url,
                    startDateString,
                    endDateString,
                    param1
                )
            )
        } catch (t: Throwable) {
            Log.e(tag, "logReactNetworkCall failed", t)
        }
    }

    /**
     * Posts a React screen timing directly; no BSWTrace or hasBeenSent check is involved.
     */
    fun logReactScreen(screenName: String, startDateString: String, endDateString: String) {
        try {
            if (Timber.treeCount() > 0) {
                Timber.d("Log react Screen " + screenName)
            }
            sendBSWTraceNetworkRequest(
                buildReactBSWTraceScreenRequest(
                    screenName,
                    startDateString,
                    endDateString
                )
            )
        } catch (e: Exception) {
            Log.e(tag, "logReactScreen failed", e)

        }
    }

    /**
     * Same direct path as logReactScreen, carrying the tile title and its screen name.
     */
    fun logReactTappedTile(startDateString: String, endDateString: String, title: String, screenName_tile: String){
        try {
            if (Timber.treeCount() > 0) {
                Timber.d("Log react tapped tile Screen " + title)
            }
            sendBSWTraceNetworkRequest(
                buildReactBSWTraceReactTappedTileRequest(
                    startDateString,
                    endDateString,
                    title,
                    screenName_tile
                )
            )
        } catch (e: Exception) {
            Log.e(tag, "logReactScreen failed", e)

        }
    }


    /**
     * Shared send path for every request in this object. enqueue runs the call asynchronously, and
     * outcomes are only logged, with no retry.
     */
    private fun sendBSWTraceNetworkRequest(request: BswTraceNetworkRequest) {
        try{
            if (tracingDisabled) {
                return
            }
            val service = ServiceGenerator.createService(IMyBswTracingApiRetrofit::class.java)
            val call = service.logNetworkCall(request = request)
            call.enqueue(object : Callback<String> {
                override fun onFailure(call: Call<String>?, e: Throwable?) {
                    Log.e(tag, "BSWTracer failure " + e?.message, e)
                }

                override fun onResponse(call: Call<String>, response: Response<String>) {
                    if (response.isSuccessful) {
                        val body = response.body()
                        // A successful status with a null body is still logged as an error.
                        if (body == null) {
                            Log.e(tag, "Response from BSWTracer is empty, it probably was not saved to db")
                        } else {
                            Log.d(tag, "Success message " + body + " received from BSWTracer ")
                        }
                    } else {
                        Log.e(tag, "Error: BSWTracer: " + response.code() + " --RawBody =  " + response.raw().body() + " --Error Body= " + response.errorBody())
                    }
                }
            })
        }catch (t: Throwable){
            Log.e(tag, "sendBSWTraceNetworkRequest failed", t)
        }

    }

    /**
     * Fills a missing stop with the current time: a trace started at 1000 and sent at 1800 with no
     * markEnd gets stop 1800.
     */
    fun sendNetworkTrace(trace: BSWTrace) {

        try{
            if (trace.hasBeenSent) {
                return
            }

            if (trace.stop == null) {
                trace.stop = DateTime.now(DateTimeZone.UTC).millis
            }
            trace.hasBeenSent = true // marked before the request is made, so other callers skip sending this trace

            sendBSWTraceNetworkRequest(buildBSWTraceNetworkRequest(trace))
        } catch (t: Throwable){
            Log.e(tag, "sendNetworkTrace failed")
        }
    }

    /**
     * Unlike sendUIEvent, this skips sendNetworkTrace, so hasBeenSent is neither checked nor set;
     * "INFO" and param2 are the last two arguments, and eventTrace is replaced.
     */
    fun sendInfoLogTrace(traceType: BSWTraceType, param2: String) {

        eventTrace = BSWTrace(traceType, DateTime.now(
            DateTimeZone.UTC).millis, DateTime.now(
            DateTimeZone.UTC).millis, null,"INFO",param2)

        sendBSWTraceNetworkRequest(buildBSWTraceNetworkRequest(eventTrace))
    }

    private val tag = "BSWTracerManager"

    val applicationVersion = "6.6.5.92024"


}
