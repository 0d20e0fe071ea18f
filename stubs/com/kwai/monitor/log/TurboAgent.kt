/*
 * Stand-in for an ad-report SDK (com.kwai.monitor.log.TurboAgent): it logs what it is given.
 */
package com.kwai.monitor.log

import android.util.Log

/**
 * Logs only; unlike the SDK, nothing is reported anywhere.
 */
object TurboAgent {
    @JvmStatic
    fun onRegister() {
        Log.i("TurboAgent", "register")
    }

    @JvmStatic
    fun onPay(amount: Double) {
        Log.i("TurboAgent", "pay $amount")
    }

    @JvmStatic
    fun onOrderPayed(amount: Double) {
        Log.i("TurboAgent", "order payed $amount")
    }
}
