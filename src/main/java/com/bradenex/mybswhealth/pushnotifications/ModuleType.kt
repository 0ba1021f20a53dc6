/*
 * Tells TicklerPushNotificationHandler which detail key to read: mid for MESSAGEDETAIL, orderid
 * otherwise.
 */
package com.bradenex.mybswhealth.pushnotifications

enum class ModuleType{
    MESSAGEDETAIL,
    MESSAGERESULT
}
