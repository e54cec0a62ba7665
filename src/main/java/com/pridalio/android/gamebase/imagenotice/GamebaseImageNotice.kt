/*
 * Fetches a list of notice page URLs from the game server and shows them one dialog at a time. The
 * server reply is handled on the main thread, and its pageList is copied into a queue. showNext
 * pops one URL per dialog, and each dismissal calls showNext again. When the queue is empty, the
 * chain ends with onClose.
 */
package com.pridalio.android.gamebase.imagenotice

import android.app.Activity
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import android.webkit.WebViewClient
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.message.GamebaseWebSocketRequest
import org.json.JSONObject

/**
 * Shows the game server's image notices (api "imageNotice") in web view dialogs, one after
 * another. A link to gamebase:// goes to onEvent; the last dismissal calls onClose.
 */
class GamebaseImageNotice {
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Shared between requests; each reply clears it first, so new pages replace any still queued.
     */
    private val pageUrls = ArrayDeque<String>()
    private var dialog: Dialog? = null

    fun requestImageNoticeInfo(
        activity: Activity,
        configuration: ImageNoticeConfiguration?,
        onCloseCallback: GamebaseCallback?,
        onEvent: GamebaseDataCallback<String>?
    ) {
        val payload = JSONObject().put("displayLanguage", GamebaseCore.getInstance().getLanguage().getDisplayLanguageCode())
        GamebaseWebSocket.getInstance().request(GamebaseWebSocketRequest("imageNotice", payload)) { _, response, error ->
            mainHandler.post {
                // No response means the request failed; onClose then gets the error, and no dialog
                // appears.
                if (response == null) {
                    onCloseCallback?.onCallback(error)
                    return@post
                }
                val pageList = response.getPayload()?.optJSONArray("pageList")
                pageUrls.clear()
                // A missing pageList gives zero pages, so showNext goes straight to onClose with
                // no error.
                for (i in 0 until (pageList?.length() ?: 0)) {
                    pageUrls.add(pageList!!.getJSONObject(i).getString("url"))
                }
                showNext(activity, onCloseCallback, onEvent)
            }
        }
    }

    private fun showNext(activity: Activity, onCloseCallback: GamebaseCallback?, onEvent: GamebaseDataCallback<String>?) {
        val url = pageUrls.removeFirstOrNull()
        if (url == null) {
            dialog = null
            onCloseCallback?.onCallback(null)
            return
        }
        val webView = WebView(activity)
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("Kept for the API levels that call only this form.")
            override fun shouldOverrideUrlLoading(view: WebView, link: String): Boolean {
                if (!link.startsWith(EVENT_SCHEME)) return false
                onEvent?.onCallback(link, null)
                return true
            }
        }
        webView.loadUrl(url)
        dialog = Dialog(activity).apply {
            setContentView(webView)
            // Chaining through dismissal keeps one notice open at a time; with three URLs, onClose
            // runs after the third dialog closes.
            setOnDismissListener { showNext(activity, onCloseCallback, onEvent) }
            show()
        }
    }

    /** Dismisses the open notice and drops the ones still to come. */
    fun closeImageNotices(activity: Activity) {
        // Cleared before dismissing, so the dismissal's showNext finds the queue empty and ends
        // with onClose instead of opening the next page.
        pageUrls.clear()
        dialog?.dismiss()
    }

    private companion object {
        const val EVENT_SCHEME = "gamebase://"
    }
}
