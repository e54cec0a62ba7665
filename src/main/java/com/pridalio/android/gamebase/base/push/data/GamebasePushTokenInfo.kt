/*
 * Holds a push token with its push type, plus the optional user id and agreement settings.
 */
package com.pridalio.android.gamebase.base.push.data

import com.pridalio.android.gamebase.base.push.PushConfiguration

data class GamebasePushTokenInfo(val pushType: String, val token: String, val userId: String?, val agreement: PushConfiguration?)
