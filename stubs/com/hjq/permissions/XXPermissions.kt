/*
 * Stand-in for XXPermissions (com.hjq.permissions): answers from the app's real permission state and
 * asks the system for the permissions that are not granted yet.
 */
package com.hjq.permissions

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Process

interface OnPermissionCallback {
    fun onGranted(permissions: MutableList<String>, allGranted: Boolean)

    fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {}
}

class XXPermissions private constructor(private val activity: Activity) {
    private val permissions = ArrayList<String>()

    fun permission(permission: String): XXPermissions = apply { permissions.add(permission) }

    fun request(callback: OnPermissionCallback) {
        val (granted, denied) = permissions.partition { isGranted(activity, it) }
        if (granted.isNotEmpty()) callback.onGranted(granted.toMutableList(), denied.isEmpty())
        if (denied.isNotEmpty()) {
            activity.requestPermissions(denied.toTypedArray(), REQUEST_CODE)
            // Reported as denied at once, before the user answers; the library waits for the
            // system's result and sets doNotAskAgain from it.
            callback.onDenied(denied.toMutableList(), false)
        }
    }

    companion object {
        const val REQUEST_CODE = 1025
        private var scopedStorage = false

        @JvmStatic
        fun with(activity: Activity): XXPermissions = XXPermissions(activity)

        @JvmStatic
        fun isGranted(context: Context, permission: String): Boolean =
            context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED

        @JvmStatic
        fun setScopedStorage(scopedStorage: Boolean) {
            this.scopedStorage = scopedStorage
        }
    }
}
