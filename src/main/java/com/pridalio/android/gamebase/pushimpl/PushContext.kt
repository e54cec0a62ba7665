package com.pridalio.android.gamebase.pushimpl

/** The push app key of the launching info, and the logged-in user. */
class PushContext(val appKey: String?, val userId: String?)
