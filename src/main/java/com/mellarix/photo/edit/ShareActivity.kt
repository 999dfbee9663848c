/*
 * Reads the image path from the launching intent, shows it in the preview with Glide and, on each
 * tap of share, turns the same path into a content uri under the app's file provider authority. It
 * then sends that uri as an image stream through a chooser, granting the receiving app read access
 * to it.
 */
package com.mellarix.photo.edit

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.mellarix.photo.edit.prev_utils.Utility
import java.io.File

/**
 * Shows the image at "image_path" and shares it through the share sheet.
 */
class ShareActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)

        // A missing extra throws here, before any view is filled.
        val imagePath = intent.getStringExtra("image_path")!!

        Glide.with(this).load(imagePath).into(findViewById<ImageView>(R.id.image_view))

        findViewById<View>(R.id.share).setOnClickListener {
            // Throws if the file lies outside the paths the provider is configured to serve.
            val uri = FileProvider.getUriForFile(this, Utility.FILE_PROVIDER_AUTHORITY, File(imagePath))
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "image/*"
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            // Without this grant the receiving app cannot open the content uri.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(shareIntent, null))
        }
    }
}
