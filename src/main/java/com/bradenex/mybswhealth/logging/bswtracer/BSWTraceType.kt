/*
 * A closed set of trace kinds; some carry a URL, screen name, event name or message.
 */
package com.bradenex.mybswhealth.logging.bswtracer

sealed class BSWTraceType {
    class ApiCall(val url: String): BSWTraceType()
    class ActivityScreenLoad(val screenName: String): BSWTraceType()
    /**
     * These kinds carry no state but are classes, so each instance equals only itself.
     */
    class AppStart: BSWTraceType()
    class Login: BSWTraceType()
    class Logout: BSWTraceType()
    class Error(val errorMessage: String): BSWTraceType()
    class UIEvent(val eventName: String): BSWTraceType ()
    class InfoTrace: BSWTraceType()
}
