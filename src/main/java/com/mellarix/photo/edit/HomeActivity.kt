/*
 * Home screen that sends the user to photo picking, camera capture, memories, the store or
 * settings. The photo and camera buttons go through a PermissionActor, which reports back through
 * the listener methods here. Once permission is granted, the file chooser or camera is launched
 * with its own request code. onActivityResult then turns the result into a file path and opens
 * EditPhotoActivity with a source path and a fresh output path. The slider's auto-sliding runs
 * only between onResume and onPause.
 */
package com.mellarix.photo.edit

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.mellarix.photo.edit.prev_utils.Utility
import com.mellarix.photo.edit.utils.FileOperation
import com.mellarix.photo.edit.utils.PathUtil
import com.mellarix.photo.edit.utils.PermissionActor
import com.mellarix.photo.edit.utils.createSimpleDoubleButtonAlert
import com.mellarix.photo.edit.utils.openAppSettings
import com.mellarix.photo.edit.utils.startDefaultFileChooserActivityForResult
import com.mellarix.photo.edit.utils.toast
import com.mellarix.photo.photo_edit.EditPhotoActivity

class HomeActivity : BaseActivity(), PermissionActor.PermissionActionListener {

    /**
     * Serves as the Context for intents and file helpers inside the click lambdas and callbacks
     * below.
     */
    var context: HomeActivity = this

    private lateinit var slider: Slider

    private lateinit var productList: ProductList

    /**
     * Both actors are built while the activity is being constructed, but their listener is
     * attached only later, in onCreate.
     */
    val storagePermissionActor = PermissionActor(this, STORAGE_PERMISSIONS, STORAGE_PERMISSION_REQUEST_CODE)
    val cameraPermissionActor = PermissionActor(this, CAMERA_PERMISSIONS, CAMERA_PERMISSION_REQUEST_CODE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        context = this

        slider = Slider(findViewById(R.id.slider_pager))

        productList = ProductList(findViewById(R.id.product_grid_recycler))


        setupActionButtons()


        storagePermissionActor.permissionActionListener = this
        cameraPermissionActor.permissionActionListener = this


        findViewById<View>(R.id.premium_button).setOnClickListener {
            val intent = Intent(context, StoreActivity::class.java)
            startActivity(intent)
        }
        findViewById<View>(R.id.settings_button).setOnClickListener {
            val intent = Intent(context, SettingsActivity::class.java)
            startActivity(intent)
        }

    }
    override fun onResume() {
        super.onResume()
        // Auto-sliding runs only while the activity is resumed, and onPause undoes both steps in
        // the same order.
        slider.autoSlidingEnabled = true
        slider.startAutoSliding()
    }

    override fun onPause() {
        super.onPause()
        slider.autoSlidingEnabled = false
        slider.stopAutoSliding()
    }

    private fun setupActionButtons() {
        // Picks the background, icon, label and click action for one button by its id. Any id
        // other than the photo and camera ids falls to the memories case. Each button layout must
        // contain bg_image, icon and text child views, or the setters at the end fail.
        fun setup(buttonId: Int) {
            val button = findViewById<ViewGroup>(buttonId)

            val bgImageId: Int
            val iconId: Int
            val text: String
            when (buttonId) {
                R.id.choose_photo_button -> {
                    bgImageId = R.drawable.home_choose_photo_button_bg
                    iconId = R.drawable.home_choose_photo_button_icon
                    text = getString(R.string.home_choose_photo_button_text)
                    button.setOnClickListener {
                        storagePermissionActor.act()
                    }
                }
                R.id.camera_button -> {
                    bgImageId = R.drawable.home_camera_button_bg
                    iconId = R.drawable.home_camera_button_icon
                    text = getString(R.string.home_camera_button_text)
                    button.setOnClickListener {
                        cameraPermissionActor.act()
                    }
                }
                else -> {
                    bgImageId = R.drawable.home_memories_button_bg
                    iconId = R.drawable.home_memories_button_icon
                    text = getString(R.string.home_memories_button_text)
                    button.setOnClickListener {
                        val intent = Intent(context, MemoryActivity::class.java)
                        startActivity(intent)
                    }
                }
            }

            val bgImage = button.findViewById<ImageView>(R.id.bg_image)
            val icon = button.findViewById<ImageView>(R.id.icon)
            val textView = button.findViewById<TextView>(R.id.text)

            bgImage.setImageResource(bgImageId)
            icon.setImageResource(iconId)
            textView.text = text
        }

        setup(R.id.choose_photo_button)
        setup(R.id.camera_button)
        setup(R.id.memories_button)
    }

    /**
     * For storage, opens the system chooser for any image type. For camera, hands the camera the
     * temp file from FileOperation, which onActivityResult asks for again to find the captured
     * image.
     */
    override fun permissionGranted(permissions: Array<String>, requestCode: Int) {
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            startDefaultFileChooserActivityForResult("image/*", PHOTO_REQUEST_CODE)
        }
        else if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            Utility.openCameraThroughIntent(this, FileOperation.getTempCameraImageFile(context), CAMERA_REQUEST_CODE)
        }
    }

    /**
     * Any request code other than the storage one is treated as camera, both for the message and
     * for the actor asked again. The cancel action is an empty lambda, so dismissing leaves things
     * as they are.
     */
    override fun shouldShowRequestPermissionRationale(
        permissions: Array<String>,
        requestCode: Int
    ) {
        val message = if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            getString(R.string.storage_permission_message_to_choose_photo)
        }
        else {
            getString(R.string.camera_permission_message)
        }

        val buttonText = getString(R.string.permission_allow_button_text)
        val cancelText = getString(R.string.permission_cancel_button_text)
        createSimpleDoubleButtonAlert(
            null, message, buttonText, cancelText, {
                if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
                    storagePermissionActor.requestForPermission()
                }
                else {
                    cameraPermissionActor.requestForPermission()
                }
            }, {}
        )
    }

    /**
     * Reached when the system will not prompt again, so the only way offered is the app's settings
     * screen.
     */
    override fun willNotShowPermissionDialog(permissions: Array<String>, requestCode: Int) {
        val message = if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            getString(R.string.storage_permission_message_to_choose_photo)
        }
        else {
            getString(R.string.camera_permission_message)
        }

        val buttonText = getString(R.string.permission_allow_from_settings_button_text)
        val cancelText = getString(R.string.permission_cancel_button_text)
        createSimpleDoubleButtonAlert(
            null, message, buttonText, cancelText, {
                openAppSettings()
            }, {}
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // grantResults is not read here. Calling act() again lets the actor check the permission
        // itself and route to one of the listener callbacks above.
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            storagePermissionActor.act()
        }
        else if (requestCode == CAMERA_PERMISSION_REQUEST_CODE){
            cameraPermissionActor.act()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any exception thrown while resolving the path or starting the editor ends in a toast
        // instead of a crash.
        try {
            if(requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                // The camera result carries no image data, so the picture is read from the same
                // temp file that was passed when the camera was launched.
                val cameraImageFile = FileOperation.getTempCameraImageFile(context)
                val sourceImagePath = cameraImageFile.absolutePath
                goToEditActivity(sourceImagePath)
            }

            if(requestCode == PHOTO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                val sourceImageUri = data?.data
                // Converts the chosen content Uri into a file path, since the editor takes paths
                // and not Uris.
                val realPathFromUriString = PathUtil.getPath(context, sourceImageUri)
                goToEditActivity(realPathFromUriString)
            }

        } catch (e: Exception) {
            val message = getString(R.string.home_unusable_file_text)
            toast(message)
        }

    }

    /**
     * The editor gets both paths as string extras, and every call asks FileOperation for a new
     * output file.
     */
    private fun goToEditActivity(imagePath: String) {
        val intent = Intent(context, EditPhotoActivity::class.java)
        intent.putExtra("source_image_path", imagePath)
        intent.putExtra("output_image_path", FileOperation.getNewCreationFile(context).absolutePath)
        startActivity(intent)
    }
}

/**
 * Read and write storage are requested together as one request under a single request code.
 */
internal val STORAGE_PERMISSIONS = arrayOf(
    Manifest.permission.READ_EXTERNAL_STORAGE,
    Manifest.permission.WRITE_EXTERNAL_STORAGE
)
internal val CAMERA_PERMISSIONS = arrayOf(
    Manifest.permission.CAMERA
)

/**
 * Permission requests use codes 101 and 102, and activity results use 201 and 202. The handlers
 * branch only on these values, so codes within each group must stay distinct.
 */
private const val STORAGE_PERMISSION_REQUEST_CODE = 101
private const val CAMERA_PERMISSION_REQUEST_CODE = 102

private const val PHOTO_REQUEST_CODE = 201
private const val CAMERA_REQUEST_CODE = 202
