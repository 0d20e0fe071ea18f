/*
 * Sizes the activity's content to the part of the window left visible, so that a soft keyboard
 * does not cover it. The listener registered at construction measures again on every global
 * layout, and it sets a new height only when the visible height has changed since the last run.
 */
package com.daldatra.dldl_01.xyoffical.m014

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

/**
 * Keeps the content above the soft keyboard: on each global layout the content view's child is sized
 * to the visible frame of the window.
 */
class AndroidBug5497 private constructor(activity: Activity) {
    private val childOfContent: View =
        activity.findViewById<FrameLayout>(android.R.id.content).getChildAt(0)
    /**
     * Starts at 0, so the first layout pass always sets a height.
     */
    private var usableHeightPrevious = 0

    init {
        childOfContent.viewTreeObserver.addOnGlobalLayoutListener { possiblyResizeChildOfContent() }
    }

    private fun possiblyResizeChildOfContent() {
        val r = Rect()
        childOfContent.getWindowVisibleDisplayFrame(r)
        val usableHeightNow = r.bottom - r.top
        if (usableHeightNow != usableHeightPrevious) {
            val usableHeightSansKeyboard = childOfContent.rootView.height
            val heightDifference = usableHeightSansKeyboard - usableHeightNow
            // A loss of more than a quarter of the root height counts as a keyboard. With a root
            // of 2000 px and a visible height of 1200 px, the loss is 800, which is more than 500,
            // so the height becomes 1200. With a visible height of 1900 px, the loss is 100, so
            // the height goes back to MATCH_PARENT.
            childOfContent.layoutParams.height = if (heightDifference > usableHeightSansKeyboard / 4) {
                usableHeightSansKeyboard - heightDifference
            } else {
                FrameLayout.LayoutParams.MATCH_PARENT
            }
            childOfContent.requestLayout()
            usableHeightPrevious = usableHeightNow
        }
    }

    companion object {
        fun assistActivity(activity: Activity) {
            // Call this after setContentView, because the content frame must already have a child;
            // the object stays alive through its layout listener.
            AndroidBug5497(activity)
        }
    }
}
