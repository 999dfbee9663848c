package com.mellarix.photo.edit

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

open class BaseActivity : AppCompatActivity(), LifecycleObserver {

    private lateinit var autoRatingDialog: AutoRatingDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(
            R.anim.activity_anim_present_dst_enter,
            R.anim.activity_anim_present_src_exit
        )

        autoRatingDialog = AutoRatingDialog(this)

        // Registering with the process-wide lifecycle brings this observer up to the current state
        // at once, so if the app is already started, onForeGround runs here and does nothing, as
        // this activity has not started yet. autoRatingDialog must be set before this line.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onStart() {
        // The app-wide events below are handled once, by the activity started last.
        topActivity = this
        super.onStart()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the observer here stops a destroyed activity from receiving app-wide events and
        // from being held by the process lifecycle.
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        if (topActivity === this) topActivity = null
    }

    // called when the app process comes to the foreground
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeGround() {
        if (topActivity !== this) return
        autoRatingDialog.saveAppOpeningValues()
        autoRatingDialog.show()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBackground() {
        if (topActivity !== this) return
        autoRatingDialog.saveAppClosingValues()
        autoRatingDialog.dismiss()
    }

    override fun finish() {
        super.finish()
        // Reverses the enter animation used in onCreate.
        overridePendingTransition(
            R.anim.activity_anim_present_src_enter,
            R.anim.activity_anim_present_dst_exit
        )
    }

    companion object {
        private var topActivity: BaseActivity? = null
    }
}
