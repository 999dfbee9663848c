/*
 * Extension helpers for toasts, runtime permission checks and requests, simple alert dialogs,
 * opening the app settings screen, a file chooser, and one shared progress dialog.
 * Permission-denial history is passed on to SharedPrefsUtil. The progress dialog lives in a single
 * file-level variable, so showProgressBar always hides any earlier dialog first. hideProgressBar
 * clears that variable no matter which context created the dialog.
 */
package com.mellarix.photo.edit.utils

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Context extensions.
 */

fun Context.toast(text: CharSequence, length: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, text, length).show()
}

/**
 * True only when every permission is granted: a denied entry makes any() true, which not() flips,
 * and an empty array yields true.
 */
fun Context.arePermissionsGranted(permissions: Array<String>) =
        permissions.any { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
                .not()


/**
 * Below API 23 this returns false; otherwise it is true only if a rationale should be shown for
 * all permissions, and also true for an empty array.
 */
fun Activity.shouldShowRequestPermissionRationale(permissions: Array<String>) =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            /**
             * The qualified this calls the single-permission Activity member rather than this
             * array overload, so it does not recurse.
             */
            permissions.all { this@shouldShowRequestPermissionRationale.shouldShowRequestPermissionRationale(it) }
        else false

fun Context.isPermissionDeniedAtLeastOnce(permissions: Array<String>): Boolean {
    return SharedPrefsUtil.isPermissionDeniedAtLeastOnce(this, permissions)
}

fun Context.setPermissionDeniedAtLeastOnce(permissions: Array<String>) {
    SharedPrefsUtil.setPermissionDeniedAtLeastOnce(this, permissions)
}

/**
 * Below API 23 nothing is requested, so no permission result callback follows from this call.
 */
fun Activity.requestForPermission(permissions: Array<String>, requestCode: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        this.requestPermissions(permissions, requestCode)
}

/**
 * Requesting through the Fragment makes the result arrive at the Fragment's own callback rather
 * than the Activity's.
 */
fun Fragment.requestForPermission(permissions: Array<String>, requestCode: Int) {
    this.requestPermissions(permissions, requestCode)
}

fun Context.createSimpleSingleButtonAlert(title: String?,
                                          message: String?,
                                          buttonName: String,
                                          buttonAction: () -> Unit) {
    val dialog = AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(buttonName) { _, _ -> buttonAction() }
            .create()

    dialog.show()
}

fun Context.createSimpleDoubleButtonAlert(title: String?,
                                          message: String?,
                                          positiveButtonName: String,
                                          negativeButtonName: String,
                                          positiveAction: () -> Unit,
                                          negativeAction: () -> Unit) {
    val dialog = AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveButtonName) { _, _ -> positiveAction() }
            .setNegativeButton(negativeButtonName) { _, _ -> negativeAction() }
            .create()
    dialog.show()
}


/**
 * Opens the App settings page.
 */
fun Context.openAppSettings() {

    @Suppress("SpellCheckingInspection")
    val intent: Intent = Intent().apply {
        // This is the app-details settings action, and the package:<packageName> data selects this
        // app's page.
        action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        addCategory(Intent.CATEGORY_DEFAULT)
        data = Uri.parse("package:$packageName")
        // NEW_TASK lets startActivity work from a non-Activity context; NO_HISTORY and
        // EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and recents.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
    }
    startActivity(intent)
}


/**
 * Activity extensions.
 */

fun Activity.startDefaultFileChooserActivityForResult(type: String, requestCode: Int) {
    val intent = Intent()
    intent.type = type
    intent.action = Intent.ACTION_GET_CONTENT
    // The chosen content comes back through onActivityResult with the same requestCode.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    startActivityForResult(intent, requestCode)
}


/**
 * Progress dialog methods
 */
private var progressDialog: ProgressDialog? = null

fun Context.showProgressBar() {
    // Dismisses any open dialog first, so the previous reference is not overwritten while it is
    // still showing.
    hideProgressBar()
    progressDialog = ProgressDialog.show(this, null, null)
    // Swaps the default content for a bare spinner with no dimming and a transparent window, so
    // only the spinner is visible.
    progressDialog!!.setContentView(ProgressBar(this))
    // It cannot be cancelled by the user, so it stays until hideProgressBar is called.
    progressDialog!!.setCancelable(false)
    progressDialog!!.window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    progressDialog!!.window!!.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT))
}

fun hideProgressBar() {
    if (progressDialog != null) {
        if (progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }
    // Cleared even when nothing was showing, so the next showProgressBar starts fresh.
    progressDialog = null
}
