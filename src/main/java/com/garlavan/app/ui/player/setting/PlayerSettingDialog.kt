/*
 * Shows a bottom-anchored playback-speed dialog and reports each slider change to the host
 * activity. The companion `show` passes the starting speed in the arguments. `initView` places the
 * window, sets the slider from that speed, and then attaches the listener that forwards every
 * later value through `OnSpeedOrTimeChange`.
 */
package com.garlavan.app.ui.player.setting

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.garlavan.app.R
import com.garlavan.app.ViewIds
import com.garlavan.app.base.BaseDialogFragment
import com.xw.repo.BubbleSeekBar

/**
 * The host activity must implement OnSpeedOrTimeChange, or the cast in initView throws
 * ClassCastException.
 */
class PlayerSettingDialog : BaseDialogFragment(R.layout.dialog_player_setting) {
  companion object {
    fun show(appCompatActivity: AppCompatActivity, speed: Float) {
      // The empty tag means callers cannot find this dialog again by tag through the fragment
      // manager.
      with(
        PlayerSettingDialog().apply {
          arguments = Bundle().also {
            it.putFloat("com.garlavan.app.ui.player.setting.SPEED", speed)
          }
        }
      ) {
        show(appCompatActivity.supportFragmentManager, "")
      }
    }
  }

  override fun initView(view: View, savedInstanceState: Bundle?) {
    dialog?.window?.attributes?.let {
      with(it) {
        gravity = Gravity.BOTTOM
        // Plain assignment replaces every existing window flag with FLAG_DIM_BEHIND alone, rather
        // than adding it.
        flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
      }
      // The modified attributes are written back to the window so the new gravity and flags take
      // effect.
      dialog?.window?.attributes = it
    }

    val speedListener = requireContext() as OnSpeedOrTimeChange

    // With null arguments, the safe call yields null and `it ?: 1f` falls back to 1. With no
    // stored key, getFloat returns 1.0f.
    arguments?.getFloat("com.garlavan.app.ui.player.setting.SPEED", 1.0f).let {
      view.findViewById<BubbleSeekBar>(ViewIds.sk_speed).setProgress(it ?: 1f)
    }

    // The listener is attached after setProgress, so setting the starting speed does not call
    // onSpeedChanged.
    view.findViewById<BubbleSeekBar>(ViewIds.sk_speed).apply {
      setOnProgressChangedListener(object : BubbleSeekBar.OnProgressChangedListener {
        override fun onProgressChanged(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean) {
          // `fromUser` is not checked, so programmatic progress changes are reported too. The
          // value is read from the seek bar itself rather than from the `progressFloat` parameter.
          speedListener.onSpeedChanged(view.findViewById<BubbleSeekBar>(ViewIds.sk_speed).progressFloat)
        }

        override fun getProgressOnActionUp(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float) {
        }

        override fun getProgressOnFinally(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean) {
        }

      })
    }

    view.findViewById<Button>(ViewIds.btn_action).setOnClickListener { dismiss() }
  }

  interface OnSpeedOrTimeChange {
    fun onSpeedChanged(speed: Float)
  }

  override fun onResumed() {}
}
