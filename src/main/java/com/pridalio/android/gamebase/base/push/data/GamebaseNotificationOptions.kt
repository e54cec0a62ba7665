package com.pridalio.android.gamebase.base.push.data

/** How a notification shows; the no-argument form is the default set. */
data class GamebaseNotificationOptions @JvmOverloads constructor(
    val foregroundEnabled: Boolean = false,
    val badgeEnabled: Boolean = true,
    val soundEnabled: Boolean = true
)
