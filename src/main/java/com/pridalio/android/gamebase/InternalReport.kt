/*
 * Builds a JSON report from a fault's name, message, optional extra data and optional error, tags
 * it with the current user id, and sends it to the game server without a response callback.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.message.GamebaseWebSocketRequest
import org.json.JSONObject

/**
 * Reports an SDK fault to the game server (api "internalReport").
 */
fun sendInternalReport(name: String, message: String, data: Map<String, Any>?, error: GamebaseException?) {
    // Null values such as a missing user id or error leave their keys out, because JSONObject.put
    // with null removes the key.
    val payload = JSONObject()
        .put("name", name)
        .put("message", message)
        .put("userId", GamebaseAuthManager.getInstance().getUserId())
        .put("data", data?.let { JSONObject(it) })
        .put("errorCode", error?.code)
        .put("errorMessage", error?.message)
    GamebaseWebSocket.getInstance().request(GamebaseWebSocketRequest("internalReport", payload), null)
}
