/*
 * Holds at most one open socket. connect tries each URL in turn on a background coroutine until
 * one opens. send registers a deferred reply under the request ID, writes the frame with the
 * current app key and suspends until onFrame completes that deferred. Frames without an ID go to
 * GamebaseWebSocket and the listener instead. sendRequest and requestWithTimeout wrap send as
 * composable WebSocketRequestSender functions.
 */
package com.pridalio.android.gamebase.websocket

import android.content.Context
import arrow.core.Either
import arrow.core.left
import arrow.core.right
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.connection.GamebaseWebSocketConnectCallback
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.message.GamebaseServerResponse
import com.pridalio.android.gamebase.message.GamebaseWebSocketListener
import com.pridalio.android.gamebase.message.GamebaseWebSocketRequest
import com.pridalio.android.gamebase.util.CoroutineLauncher
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import org.java_websocket.handshake.ServerHandshake
import org.json.JSONException
import java.net.URI
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

private const val TAG = "WebSocketClient"
/**
 * The error domain of every error created in this file.
 */
private const val DOMAIN = "com.pridalio.android.gamebase.websocket.WebSocketClient"

/** Sends one request on a client and gives the server's reply, or the error. */
typealias WebSocketRequestSender =
    suspend (WebSocketClient?, GamebaseWebSocketRequest) -> Either<GamebaseException, GamebaseServerResponse>

/**
 * One WebSocket to the first server URL that opens. Replies are matched to requests by "id"; a
 * frame without "id" is a server push.
 */
class WebSocketClient private constructor(private val serverUrlList: List<String>) {

    // The context is not kept. With the default empty URL list, connect reports an error at once,
    // because any on an empty list is false.
    class WebSocketClientBuilder(context: Context) {
        private var serverUrlList: List<String> = emptyList()

        fun setServerUrlList(serverUrlList: List<String>): WebSocketClientBuilder = apply {
            this.serverUrlList = serverUrlList
        }

        fun build(): WebSocketClient = WebSocketClient(serverUrlList)
    }

    // A random value fixed for the life of this client and returned by getSession.
    private val session = UUID.randomUUID().toString()
    // Concurrent because send runs on coroutines while onFrame runs on the socket's own thread.
    // Each key is a request ID.
    private val pending = ConcurrentHashMap<String, CompletableDeferred<GamebaseServerResponse>>()
    @Volatile
    private var socket: Socket? = null
    @Volatile
    private var listener: GamebaseWebSocketListener? = null
    @Volatile
    private var appKey: String? = null

    /** Tries the URLs in order; the callback gets an error when none opens. */
    fun connect(callback: GamebaseWebSocketConnectCallback?) {
        // connectBlocking waits up to CONNECT_TIMEOUT_SECONDS per URL, so this runs off the
        // calling thread, and the callback runs there too. any stops at the first success: with
        // three URLs, if the first times out and the second opens, the third is never tried, and
        // the worst case is 30 seconds.
        CoroutineLauncher.launch("$TAG.connect") {
            val error = if (serverUrlList.any { open(it) }) null else GamebaseError.newErrorWithAppendMessage(
                DOMAIN, GamebaseError.SOCKET_NOT_CONNECTED, "No server of $serverUrlList could be connected."
            )
            callback?.onConnect(error)
        }
    }

    // The socket field is set only when the connection opens. A malformed URI or a connection
    // failure is logged and counts as false.
    private fun open(url: String): Boolean = try {
        val candidate = Socket(URI(url))
        candidate.connectBlocking(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS).also { if (it) socket = candidate }
    } catch (e: Exception) {
        Logger.w(TAG, "Failed to connect to $url: $e")
        false
    }

    fun disconnect(callback: GamebaseCallback?) {
        // The callback is called at once with no error, without waiting for the close to finish.
        socket?.close()
        socket = null
        callback?.onCallback(null)
    }

    fun isConnected(): Boolean = socket?.isOpen == true

    fun getSession(): String = session

    fun setListener(listener: GamebaseWebSocketListener) {
        this.listener = listener
    }

    /** Later requests carry the launching info's "gamebase" app key. */
    fun updateLaunchingInfo(launchingInfo: LaunchingInfo) {
        // A launching info without a "gamebase" key sets the field to null, which removes the key
        // from later frames.
        appKey = launchingInfo.getAppKey("gamebase")
    }

    internal suspend fun send(request: GamebaseWebSocketRequest): Either<GamebaseException, GamebaseServerResponse> {
        // The socket is read once, so the check and the send use the same socket even if
        // disconnect clears the field meanwhile.
        val current = socket
        if (current == null || !current.isOpen) {
            return GamebaseError.newError(DOMAIN, GamebaseError.SOCKET_NOT_CONNECTED).left()
        }
        val reply = CompletableDeferred<GamebaseServerResponse>()
        // The reply is registered before the frame is sent, because the reply can arrive on the
        // socket thread before send returns. Otherwise onFrame would find no entry.
        pending[request.getId()] = reply
        try {
            try {
                // A send failure, including a JSONException from building the frame, is reported
                // as SOCKET_NOT_CONNECTED.
                current.send(request.toJsonString(appKey))
            } catch (e: Exception) {
                return GamebaseException(DOMAIN, GamebaseError.SOCKET_NOT_CONNECTED, e.toString(), e).left()
            }
            // The wait has no limit here; requestWithTimeout sets one, and its cancellation still
            // runs the finally block.
            val response = reply.await()
            return if (response.isSuccessful()) {
                response.right()
            } else {
                // A reply whose header is not successful becomes an exception carrying the
                // server's result code, message and payload.
                GamebaseException(DOMAIN, response.getResultCode(), response.getResultMessage(), response.getPayload()).left()
            }
        } finally {
            // The entry is removed on every exit path, including cancellation, so a late reply
            // finds nothing to complete.
            pending.remove(request.getId())
        }
    }

    // Runs on the socket's thread for every text frame.
    private fun onFrame(message: String) {
        val response = try {
            GamebaseServerResponse(message)
        } catch (e: JSONException) {
            // A frame that cannot be parsed is dropped, so a request waiting for it stays waiting.
            Logger.w(TAG, "Not a JSON frame: $message")
            return
        }
        val id = response.getId()
        if (id == null) {
            // A push goes first to GamebaseWebSocket, then to the listener if one is set.
            GamebaseWebSocket.getInstance().handleServerPush(response)
            listener?.onMessage(response)
        } else {
            // A reply whose request has already finished or timed out has no entry and is ignored.
            pending[id]?.complete(response)
        }
    }

    // Being an inner class lets the socket pass each message to this client's onFrame; the other
    // callbacks only log.
    private inner class Socket(uri: URI) : org.java_websocket.client.WebSocketClient(uri) {
        override fun onOpen(handshake: ServerHandshake?) {
            Logger.i(TAG, "Connected to $uri")
        }

        override fun onMessage(message: String) = onFrame(message)

        override fun onClose(code: Int, reason: String?, remote: Boolean) {
            Logger.i(TAG, "Closed($code): $reason")
        }

        override fun onError(ex: Exception?) {
            Logger.w(TAG, "WebSocket error: $ex")
        }
    }

    private companion object {
        /**
         * Applies to each URL separately, not to the whole connect.
         */
        const val CONNECT_TIMEOUT_SECONDS = 10L
    }
}

/** Sends the request on the client and waits for the reply with the same id. */
fun sendRequest(): WebSocketRequestSender = { client, request ->
    client?.send(request) ?: GamebaseError.newError(DOMAIN, GamebaseError.SOCKET_NOT_CONNECTED).left()
}

/** The same call as inner, bounded by timeoutMillis; a timeout is an error. */
fun requestWithTimeout(): (Long, WebSocketRequestSender) -> WebSocketRequestSender = { timeoutMillis, inner ->
    { client, request ->
        withTimeoutOrNull(timeoutMillis) { inner(client, request) }
            ?: GamebaseError.newErrorWithAppendMessage(
                DOMAIN, GamebaseError.SOCKET_RESPONSE_TIMEOUT, "No reply within $timeoutMillis ms."
            ).left()
    }
}
