/*
 * Stand-in for an ad-report SDK (com.bytedance.applog.game.GameReportHelper): it logs what it is given.
 */
package com.bytedance.applog.game

import android.util.Log

object GameReportHelper {
    @JvmStatic
    fun onEventRegister(method: String, isSuccess: Boolean) {
        // Nothing is sent to a report service, unlike the SDK.
        Log.i("GameReportHelper", "register $method $isSuccess")
    }

    @JvmStatic
    fun onEventPurchase(type: String, name: String, id: String, num: Int, channel: String, currency: String,
                        isSuccess: Boolean, amount: Int) {
        Log.i("GameReportHelper", "purchase $type $name $id $num $channel $currency $isSuccess $amount")
    }
}
