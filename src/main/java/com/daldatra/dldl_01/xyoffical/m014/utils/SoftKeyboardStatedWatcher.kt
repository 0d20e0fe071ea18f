/*
 * Tells listeners only about a change of state; the flag stops repeat calls while the keyboard
 * stays open or stays closed.
 */
package com.daldatra.dldl_01.xyoffical.m014.utils

import android.content.Context
import android.graphics.Rect
import android.view.View

/**
 * Tells its listeners when the soft keyboard opens and closes: on each global layout it compares the
 * visible frame of the window with the height of the root view.
 */
class SoftKeyboardStatedWatcher(private val activityRootView: View?, context: Context) {
    private val listeners = ArrayList<SoftKeyboardStateListener>()
    private var isSoftKeyboardOpened = false
    // a difference above this many pixels is taken for a keyboard rather than a status or navigation bar
    private val minKeyboardHeight = (100 * context.resources.displayMetrics.density).toInt()

    interface SoftKeyboardStateListener {
        fun onSoftKeyboardOpened(keyboardHeightInPx: Int)
        fun onSoftKeyboardClosed()
    }

    init {
        // With a null root view no listener is registered, so nothing is ever reported.
        activityRootView?.viewTreeObserver?.addOnGlobalLayoutListener {
            val r = Rect()
            activityRootView.getWindowVisibleDisplayFrame(r)
            val heightDiff = activityRootView.rootView.height - (r.bottom - r.top)
            // With a density of 3 the threshold is 300 px. A root of 2400 px and a visible height
            // of 1500 px give a difference of 900, so listeners get opened(900). A difference of
            // exactly 300 changes nothing either way.
            if (!isSoftKeyboardOpened && heightDiff > minKeyboardHeight) {
                isSoftKeyboardOpened = true
                listeners.forEach { it.onSoftKeyboardOpened(heightDiff) }
            } else if (isSoftKeyboardOpened && heightDiff < minKeyboardHeight) {
                isSoftKeyboardOpened = false
                listeners.forEach { it.onSoftKeyboardClosed() }
            }
        }
    }

    fun addSoftKeyboardStateListener(listener: SoftKeyboardStateListener) {
        // A listener added while the keyboard is open hears nothing until the keyboard closes.
        listeners.add(listener)
    }
}
