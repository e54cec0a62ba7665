package com.pridalio.android.gamebase.base.push

/** Whether the user agrees to pushes, to advertising pushes, and to advertising pushes at night. */
data class PushConfiguration(val pushEnabled: Boolean, val adAgreement: Boolean, val adAgreementNight: Boolean)
