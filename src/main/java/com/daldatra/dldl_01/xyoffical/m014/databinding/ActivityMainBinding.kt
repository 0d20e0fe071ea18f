/*
 * Inflates the main layout once and returns its root and five child views, looked up by id, as
 * typed properties.
 */
package com.daldatra.dldl_01.xyoffical.m014.databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.webkit.WebView

import com.daldatra.dldl_01.xyoffical.m014.R

/** What view binding would generate for layout/activity_main.xml; written by hand, as there is no Gradle build here. */
class ActivityMainBinding private constructor(
    val root: FrameLayout,
    val activitymainWebview: WebView,
    val activitymainProgressbar: ProgressBar,
    val flSplash: FrameLayout,
    val ivSplash: ImageView,
    val tvJumpTime: TextView
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityMainBinding {
            // Inflated with no parent and not attached, so the caller must set root as the content
            // view. The layout's top element must be a FrameLayout, or the cast throws.
            val root = inflater.inflate(R.layout.activity_main, null, false) as FrameLayout
            // Each id must exist in the layout with the view type of its parameter.
            return ActivityMainBinding(
                root,
                root.findViewById(R.id.activitymain_webview),
                root.findViewById(R.id.activitymain_progressbar),
                root.findViewById(R.id.fl_splash),
                root.findViewById(R.id.iv_splash),
                root.findViewById(R.id.tv_jump_time)
            )
        }
    }
}
