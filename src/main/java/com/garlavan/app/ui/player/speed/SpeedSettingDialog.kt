/*
 * Shows a dimmed dialog pinned to the bottom of the screen, with a seek bar for playback speed,
 * and reports every change to the host activity. show puts the current speed into the arguments
 * bundle under a fixed key. initView reads it back with that same key to place the slider, then
 * installs the listener. The host activity must implement SpeedChangeListener, because initView
 * casts the context to it. Speed is reported while the slider moves, and the action button only
 * closes the dialog.
 */
package com.garlavan.app.ui.player.speed

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.garlavan.app.R
import com.garlavan.app.base.BaseDialogFragment
import com.xw.repo.BubbleSeekBar
import kotlinx.android.synthetic.main.dialog_player_setting.*

class SpeedSettingDialog : BaseDialogFragment(R.layout.dialog_player_setting) {

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val window = dialog?.window
        val wlp = window?.attributes
        wlp?.gravity = Gravity.BOTTOM
        // Plain assignment replaces the whole flag set, so dimming is the only flag left on these
        // attributes.
        wlp?.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        // Writing the attributes back is what makes the window apply the gravity and flag changes.
        window?.attributes = wlp
        // The host activity receives the speed updates
        val activity = context as SpeedChangeListener

        // Falls back to 1.0 when arguments are missing or hold no value under the key written by
        // show.
        sk_speed.setProgress(arguments?.getFloat("com.garlavan.app.ui.player.setting.SPEED", 1.0f) ?: 1.0f)

        // The listener is attached after setProgress, so placing the initial speed does not call
        // the host.
        sk_speed.onProgressChangedListener = object : BubbleSeekBar.OnProgressChangedListener {
            override fun onProgressChanged(
                bubbleSeekBar: BubbleSeekBar?,
                progress: Int,
                progressFloat: Float,
                fromUser: Boolean
            ) {
                // Reads the bar's current value, not the callback parameter, and reports whether
                // fromUser is true or false.
                activity.onSpeedChanged(sk_speed.progressFloat)
            }

            override fun getProgressOnActionUp(
                bubbleSeekBar: BubbleSeekBar?,
                progress: Int,
                progressFloat: Float
            ) {

            }

            override fun getProgressOnFinally(
                bubbleSeekBar: BubbleSeekBar?,
                progress: Int,
                progressFloat: Float,
                fromUser: Boolean
            ) {

            }

        }
        btn_action.setOnClickListener {
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResumed() {}

    // A host that does not implement this makes the cast in initView throw ClassCastException.
    interface SpeedChangeListener {
        fun onSpeedChanged(speed: Float)
    }

    companion object {
        fun show(appCompatActivity: AppCompatActivity, speed: Float) {
            SpeedSettingDialog().apply {
                arguments = Bundle().apply {
                    putFloat("com.garlavan.app.ui.player.setting.SPEED", speed)
                }
            }.show(appCompatActivity.supportFragmentManager, "")
        }
    }


}
