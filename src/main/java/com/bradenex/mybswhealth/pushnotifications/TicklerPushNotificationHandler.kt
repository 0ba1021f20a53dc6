/*
 * Resolves an Epic notification id into a patient and an item id through WPAPIDeepLinkManager.
 * getNotificationDetails stores the callback and then starts the lookup. The manager answers
 * through onGetPushNotificationDetails or onFailToGetPushNotificationDetails, which both read that
 * stored callback. A successful match also switches EpicProxiesHelper.currentPatient.
 */
package com.bradenex.mybswhealth.pushnotifications

import android.content.Context
import com.bradenex.mybswhealth.proxies.EpicProxiesHelper
import epic.mychart.android.library.api.general.WPAPIDeepLinkManager

class TicklerPushNotificationHandler(context: Context, moduleType: ModuleType, notificationId: String) :
    WPAPIDeepLinkManager.IWPOnGetPushNotificationDetails {
    private var notificationId: String = ""
    lateinit var mModuleType: ModuleType
    private var mContext : Context

    init {
        this.notificationId = notificationId
        mContext = context;
        mModuleType = moduleType;
    }

    private var callback: ((String) -> Unit)? = null
    fun getNotificationDetails(callback: (String) -> Unit) {
        this.callback = callback;

        WPAPIDeepLinkManager.getPushNotificationDetails(notificationId, this)
    }

    /**
     * Nothing is reported when wprid is missing or matches no proxy. For each proxy whose
     * patientId equals wprid, the callback receives the mid or orderid value, or an empty string
     * if that value is absent.
     */
    override fun onGetPushNotificationDetails(params: MutableMap<String, String>?) {
        val wprid = params?.get("wprid") ?: ""
        if(wprid.length > 0){
            EpicProxiesHelper.allProxies.forEach {
                if(it.patientId == wprid){
                    EpicProxiesHelper.currentPatient = it
                    var orderid = ""
                    if(mModuleType == ModuleType.MESSAGEDETAIL){
                        orderid = params?.get("mid") ?: ""
                    }
                    else{
                        orderid = params?.get("orderid") ?: ""
                    }
                    if(orderid.length > 0){
                        callback?.invoke(orderid)
                    }
                    else{
                        callback?.invoke("")
                    }
                }

            }
        }
    }

    /**
     * A failure reports an empty string, the same value as a match without an id.
     */
    override fun onFailToGetPushNotificationDetails() {
        callback?.invoke("")
    }
}
