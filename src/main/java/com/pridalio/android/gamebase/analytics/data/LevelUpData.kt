package com.pridalio.android.gamebase.analytics.data

/** levelUpTime is in epoch milliseconds. */
class LevelUpData(val userLevel: Int, val levelUpTime: Long)
