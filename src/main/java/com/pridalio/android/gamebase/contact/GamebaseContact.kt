/*
 * Keeps the contact URL from each launching update and builds the customer contact address from it
 * on request. requestContactURL appends the optional extra path, then query parameters for the
 * current user id, the given user name and the display language. openContact loads that address in
 * a dialog. Both fail until launching has delivered a non-empty contact URL.
 */
package com.pridalio.android.gamebase.contact

import android.app.Activity
import android.app.Dialog
import android.net.Uri
import android.webkit.WebView
import com.pridalio.android.gamebase.GamebaseAuthManager
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launchinginfo.AbstractLaunchingInfoListener

/**
 * The customer contact page: the launching info's contact URL, with the user and the display
 * language as query parameters.
 */
class GamebaseContact : AbstractLaunchingInfoListener() {
    /**
     * Volatile so a launching update written on one thread is seen by requests on another.
     */
    @Volatile
    private var contactUrl: String? = null

    override fun onLaunchingInfoUpdate(info: LaunchingInfo) {
        contactUrl = info.getContactUrl()
    }

    fun requestContactURL(configuration: ContactConfiguration, callback: GamebaseDataCallback<String>) {
        val baseUrl = contactUrl
        // A missing or empty URL reports NOT_INITIALIZED, since no launching info with a contact
        // address has arrived yet.
        if (baseUrl.isNullOrEmpty()) {
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.NOT_INITIALIZED, "The launching info has no contact URL."))
            return
        }
        val builder = Uri.parse(baseUrl + (configuration.additionalURL ?: "")).buildUpon()
        // userId and userName are added only when present, but lang is always added.
        GamebaseAuthManager.getInstance().getUserId()?.let { builder.appendQueryParameter("userId", it) }
        configuration.userName?.let { builder.appendQueryParameter("userName", it) }
        builder.appendQueryParameter("lang", GamebaseCore.getInstance().getLanguage().getDisplayLanguageCode())
        callback.onCallback(builder.build().toString(), null)
    }

    /** Shows the contact page in a web view dialog; its dismissal calls back with no error. */
    fun openContact(activity: Activity, configuration: ContactConfiguration, callback: GamebaseCallback) {
        // requestContactURL answers synchronously, so the web view and dialog are created on the
        // caller's thread, which must be the UI thread.
        requestContactURL(configuration) { url, error ->
            if (error != null) {
                callback.onCallback(error)
                return@requestContactURL
            }
            val webView = WebView(activity)
            webView.loadUrl(url)
            Dialog(activity).apply {
                setContentView(webView)
                setOnDismissListener { callback.onCallback(null) }
                show()
            }
        }
    }

    private companion object {
        const val DOMAIN = "com.pridalio.android.gamebase.contact.GamebaseContact"
    }
}
