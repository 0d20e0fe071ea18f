/*
 * Turns each received broadcast into one post of the current connectivity as a string.
 */
package com.daldatra.dldl_01.xyoffical.m014.down

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.daldatra.dldl_01.xyoffical.m014.utils.NETWORKSTATUS
import com.daldatra.dldl_01.xyoffical.m014.utils.getNetworkStatus
import com.jeremyliao.liveeventbus.LiveEventBus

/** Posts the connectivity state ("true"/"false") on LiveEventBus when it changes. */
class NetStatusReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // No previous value is kept, so the same state can be posted twice in a row.
        LiveEventBus.get(NETWORKSTATUS, String::class.java).post(getNetworkStatus(context).toString())
    }
}
