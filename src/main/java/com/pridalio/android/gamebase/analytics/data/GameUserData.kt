/*
 * Holds the level and the optional channel and character ids sent as analytics user data.
 */
package com.pridalio.android.gamebase.analytics.data

class GameUserData(val userLevel: Int, val channelId: String?, val characterId: String?)
