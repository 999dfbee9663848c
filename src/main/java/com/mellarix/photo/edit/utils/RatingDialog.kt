package com.mellarix.photo.edit.utils

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.mellarix.photo.edit.R
import com.mellarix.photo.edit.prev_utils.Utility

/**
 * Asks for a rating. Rate opens this app's store page and saves the rating version, which stops
 * the automatic prompt; Later only closes.
 */
class RatingDialog(context: Context) : AlertDialog(context) {

    init {
        setMessage(context.getString(R.string.rating_dialog_message))
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.rating_dialog_rate_button_text)) { _, _ ->
            SharedPrefsUtil.saveAppRatingVersion(context)
            Utility.openAppInStore(context, context.packageName)
        }
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.rating_dialog_later_button_text)) { _, _ -> }
    }
}
