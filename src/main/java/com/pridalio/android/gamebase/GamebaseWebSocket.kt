package com.pridalio.android.gamebase

import android.content.Context
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.connection.GamebaseWebSocketConnectCallback
import com.pridalio.android.gamebase.message.GamebaseRequestCallback
import com.pridalio.android.gamebase.message.GamebaseServerResponse
import com.pridalio.android.gamebase.message.GamebaseWebSocketListener
import com.pridalio.android.gamebase.message.GamebaseWebSocketRequest
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launchinglistener.LaunchingInfoListener
import com.pridalio.android.gamebase.serverpush.ServerPushData
import com.pridalio.android.gamebase.util.CoroutineLauncher
import com.pridalio.android.gamebase.websocket.WebSocketClient
import com.pridalio.android.gamebase.websocket.requestWithTimeout
import com.pridalio.android.gamebase.websocket.sendRequest

/**
 * Client for the Gamebase WebSocket server. <br/>
 * Messages pushed by the server are posted to [ServerPushEventBus]. <br/>
 */
public class GamebaseWebSocket : LaunchingInfoListener {

    /**
     * Stays null until initialize() succeeds. Until then, connect, disconnect and request do
     * nothing, setListener only keeps the listener for the client, and isConnected reports false.
     */
    private var webSocket: WebSocketClient? = null

    private var serverUrlList: List<String>? = null
    private var listener: GamebaseWebSocketListener? = null
    /**
     * Timeout in milliseconds for each request() call: 10000 means 10 seconds.
     */
    private var requestTimeoutMillis: Long = 10000L

    /**
     * Returns a value indicating whether it is connected to the server or not.
     */
    public val isConnected: Boolean
        get() {
            // Read the field into a local once, so the null check and the call use the same client
            // even if initialize() replaces it meanwhile.
            val webSocket = this.webSocket
            return webSocket?.isConnected() ?: run {
                Logger.e(TAG, "WebSocket instance is not initialized. Please initialize first.")
                false
            }
        }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        // Notify launching info to WebSocket
        webSocket?.updateLaunchingInfo(launchingInfo)
    }

    /**
     * Disconnect the connection to the server.
     */
    public fun disconnect() {
        Logger.i(TAG, "[WebSocket] disconnect")
        webSocket?.disconnect(null)
    }

    /**
     * Initialize Gamebase Websocket.<br />
     *
     * @param context
     * @param serverUrlList The url list of websocket server.
     */
    public fun initialize(context: Context, serverUrlList: List<String>) : GamebaseException? {
        // This is checked before the old client is disconnected, so an empty list leaves the
        // current client connected and untouched.
        if (serverUrlList.isEmpty()) {
            val errorMessage = "serverUrlList is empty. Failed to initialize GamebaseWebSocket."
            Logger.w(TAG, errorMessage)
            return GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseWebSocket", GamebaseError.NOT_INITIALIZED, errorMessage)
        }

        // Close the previous client before creating a new one
        webSocket?.disconnect(null)
        this.serverUrlList = serverUrlList

        val client = WebSocketClient.WebSocketClientBuilder(context).setServerUrlList(serverUrlList).build()
        listener?.let { client.setListener(it) }
        webSocket = client
        return null
    }

    /**
     * Register Callback to receive server push messages.
     */
    public fun setListener(listener: GamebaseWebSocketListener?) {
        // A null listener is ignored rather than clearing the old one, so a registered listener
        // cannot be removed through this method.
        if (listener == null) return
        this.listener = listener
        webSocket?.setListener(listener)
    }

    /**
     * Request the specified message.
     *
     * @param request specified message information.
     * @param callback callback called when the request is successful or failed.
     */
    public fun request(request: GamebaseWebSocketRequest, callback: GamebaseRequestCallback?) {
        Logger.d(TAG, "request()")
        // The session is taken before the coroutine starts and is handed to the callback whether
        // the request succeeds or fails.
        val session = webSocket?.getSession()
        if (session == null) {
            Logger.e(TAG, "The request(${request.getId()}) ignored because 'webSocket' is null!!!")
            return
        }

        // The request and the callback run inside the launched coroutine, not on the caller's
        // thread. The label carries the request id so log lines can be traced back to a request.
        CoroutineLauncher.launch("${TAG}.request(\"${request.getId()}\")") {
            val provider = requestWithTimeout().invoke(requestTimeoutMillis, sendRequest())
            val response = provider.invoke(webSocket, request)
            // Only exceptions thrown by the caller's callback are caught here. They are logged so
            // they do not escape the coroutine.
            try {
                // Right carries the server response and Left carries the error; the callback
                // receives exactly one of them as non-null.
                if (response.isRight()) {
                    callback?.onCallback(session, response.getOrNull(), null)
                } else if(response.isLeft()) {
                    callback?.onCallback(session, null, response.leftOrNull())
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.w(TAG, "Exception from 'callback' of request(${request.getId()}): ${e.message}")
            }
        }
    }

    /**
     * Request connection to the WebSocket server.
     */
    public fun connect(connectCallback: GamebaseWebSocketConnectCallback?) {
        Logger.d(TAG, "connect()")

        webSocket?.connect(connectCallback)
    }

    /**
     * Posts a message pushed by the server as [ServerPushData].
     * An "appKickout" message is additionally posted as "appKickoutMessageReceived".
     */
    internal fun handleServerPush(response: GamebaseServerResponse) {
        Logger.d(TAG, "Message from server: ${response.getRawMessage()}")

        with(response) {
            val serverPushData = ServerPushData.Builder(
                getEventName(),
                getGpid(),
                getPushTo(),
                getPushType()
            ).setSilentMode(
                isSilentMode()
            ).setRetryable(
                isRetryable()
            ).setPersistent(
                isPersistent()
            ).setOptional(
                isOptional()
            )
                .setNotificationData(getNotificationData())
                .setEventData(getEventData())

            // The match ignores case. An "appKickout" push is posted twice: first a non-persistent
            // copy named "appKickoutMessageReceived", then the original event.
            if (getEventName().equals("appKickout", ignoreCase = true)) {
                val kickoutServerPushData = ServerPushData.Builder.setEventName(serverPushData, "appKickoutMessageReceived")
                kickoutServerPushData.setPersistent(false)

                ServerPushEventBus.getInstance().post(kickoutServerPushData.build())
            }

            ServerPushEventBus.getInstance().post(serverPushData.build())
        }
    }

    public companion object {
        private const val TAG = "GamebaseWebSocket"

        @Volatile
        private lateinit var instance: GamebaseWebSocket

        @JvmStatic
        public fun getInstance(): GamebaseWebSocket {
            // Double-checked locking: the lock is taken only while the instance is still unset,
            // and the second check stops two threads from each creating one.
            if (!::instance.isInitialized) {
                synchronized(this) {
                    if (!::instance.isInitialized) {
                        instance = GamebaseWebSocket()
                    }
                }
            }

            return instance
        }
    }
}
