/*
 * Stand-in for the Alipay pay call (com.alipay.sdk.app.PayTask), a billing service that is not
 * rebuilt: it answers unpaid (6001, cancelled); only a test's own call to payForTest makes it paid.
 */
package com.alipay.sdk.app

import android.app.Activity

class PayTask(activity: Activity) {
    /**
     * Answers at once from the flag, with no Alipay page, unlike the SDK.
     */
    fun payV2(orderInfo: String, showPayLoading: Boolean): MutableMap<String, String> =
        if (paidForTest) hashMapOf("resultStatus" to "9000", "result" to orderInfo, "memo" to "")
        else hashMapOf("resultStatus" to "6001", "result" to "", "memo" to "unpaid")

    companion object {
        private var paidForTest = false

        fun payForTest(paid: Boolean) {
            paidForTest = paid
        }
    }
}
