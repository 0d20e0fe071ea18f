/*
 * Stand-in for the SecVerify one-click sign-in SDK (com.mob.secverify), which needs a carrier's
 * network: there is none here, so pre-verify and verify report failure unless a test sets an answer.
 */
package com.mob.secverify

import com.mob.secverify.datatype.UiSettings

class VerifyException(message: String) : Exception(message)

class VerifyResult(val opToken: String, val token: String, val operator: String)

interface PreVerifyCallback {
    fun onComplete()
    fun onFailure(e: VerifyException)
}

interface VerifyCallback {
    fun onComplete(result: VerifyResult)
    fun onFailure(e: VerifyException)
    fun onOtherLogin()
    fun onUserCanceled()
}

object SecVerify {
    var uiSettings: UiSettings? = null
        private set

    /** What a test makes the carrier answer; null: no carrier. */
    var testAnswer: VerifyResult? = null

    @JvmStatic
    fun setUiSettings(settings: UiSettings) {
        uiSettings = settings
    }

    @JvmStatic
    fun preVerify(callback: PreVerifyCallback) {
        if (testAnswer != null) callback.onComplete() else callback.onFailure(VerifyException("no carrier network"))
    }

    @JvmStatic
    fun verify(callback: VerifyCallback) {
        // Calls back at once on the calling thread and shows no sign-in page, unlike the SDK,
        // which shows its page and answers later.
        testAnswer?.let { callback.onComplete(it) } ?: callback.onFailure(VerifyException("no carrier network"))
    }
}
