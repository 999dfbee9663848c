/*
 * Each call to act picks one of four outcomes and reports it to an optional listener: permissions
 * granted, a rationale is due, the system request is launched, or no dialog will be shown.
 */
package com.mellarix.photo.edit.utils

import android.app.Activity

class PermissionActor(
        private val activity: Activity,
        val permissions: Array<String>,
        val requestCode: Int) {

    /**
     * If null, act still requests permissions, but the other three outcomes are dropped.
     */
    var permissionActionListener: PermissionActionListener? = null

    fun act() {
        if (activity.arePermissionsGranted(permissions)) {
            permissionActionListener?.permissionGranted(permissions, requestCode)
        } else if (activity.shouldShowRequestPermissionRationale(permissions)) {
            activity.setPermissionDeniedAtLeastOnce(permissions)
            permissionActionListener?.shouldShowRequestPermissionRationale(permissions, requestCode)
        } else if (!activity.isPermissionDeniedAtLeastOnce(permissions)) {
            requestForPermission()
        } else {
            permissionActionListener?.willNotShowPermissionDialog(permissions, requestCode)
        }
    }

    fun requestForPermission() {
        activity.requestForPermission(permissions, requestCode)
    }

    interface PermissionActionListener {

        fun permissionGranted(permissions: Array<String>, requestCode: Int)

        fun shouldShowRequestPermissionRationale(permissions: Array<String>, requestCode: Int)

        fun willNotShowPermissionDialog(permissions: Array<String>, requestCode: Int)
    }

}
