/*
 * Turns the game's user data and level-up events into JSON requests on the game server's web
 * socket. Both public calls go through send, which adds the current user id. A failed request only
 * logs a warning, so callers get no result back.
 */
package com.pridalio.android.gamebase.analytics

import com.pridalio.android.gamebase.GamebaseAuthManager
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.message.GamebaseWebSocketRequest
import org.json.JSONObject

/**
 * Sends the game's user data and level-ups to the game server with the logged-in user's id.
 */
class GamebaseAnalytics {
    fun setGameUserData(userData: GameUserData) = send(
        "analytics.gameUserData",
        JSONObject()
            .put("userLevel", userData.userLevel)
            .put("channelId", userData.channelId)
            .put("characterId", userData.characterId)
    )

    fun traceLevelUp(levelUpData: LevelUpData) = send(
        "analytics.levelUp",
        JSONObject()
            .put("userLevel", levelUpData.userLevel)
            .put("levelUpTime", levelUpData.levelUpTime)
    )

    private fun send(api: String, payload: JSONObject) {
        // Read at send time; with no token set the key is left out, since JSONObject.put with null
        // removes it.
        payload.put("userId", GamebaseAuthManager.getInstance().getUserId())
        GamebaseWebSocket.getInstance().request(GamebaseWebSocketRequest(api, payload)) { _, _, error ->
            if (error != null) Logger.w(TAG, "$api failed: ${error.message}")
        }
    }

    private companion object {
        const val TAG = "GamebaseAnalytics"
    }
}
