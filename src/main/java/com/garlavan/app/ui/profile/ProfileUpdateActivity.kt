/*
 * Edits a user profile loaded through ProfileViewModel: observers fill the form, show username
 * availability and field errors, and close the screen after a successful update. Typing a username
 * schedules a delayed availability check, and the result sets isUsernameValid, which decides
 * whether the update button submits or shows a toast. originalUsername and originalMobile are
 * captured from the loaded data and used both to skip the check and to leave out an unchanged
 * mobile number. A cropped avatar returned to onActivityResult is shown locally and uploaded.
 */
package com.garlavan.app.ui.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ArrayAdapter
import androidx.activity.viewModels
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import com.bumptech.glide.Glide
import com.garlavan.app.R
import com.garlavan.app.base.BaseActivity
import com.garlavan.dependency.utils.GlideWith
import com.theartofdev.edmodo.cropper.CropImage
import app.media.addAfterTextChangedListener
import app.media.saveBitmapAsJpeg
import kotlinx.android.synthetic.main.activity_profile_update.*

class ProfileUpdateActivity : BaseActivity(R.layout.activity_profile_update), View.OnClickListener {

    private val viewModel by viewModels<ProfileViewModel>() {
        ProfileViewModel.ProfileViewModelFactory(this)
    }
    // Holds the pending username check, and clearing it before each edit cancels any check still
    // waiting.
    private val handler = Handler()
    // Starts true, so submitting before any check is allowed; while a check is pending, the last
    // result still applies.
    private var isUsernameValid = true
    private var originalUsername: String? = null
    private var originalMobile: String? = null

    companion object {
        fun start() {
            ActivityUtils.startActivity(ProfileUpdateActivity::class.java)
        }
    }

    private fun setupListeners() {
        iv_back.setOnClickListener(this)
        bt_cancel.setOnClickListener(this)
        iv_avatar.setOnClickListener(this)
        bt_update.setOnClickListener(this)

        // Hide the keyboard once a full 11-digit mobile number has been typed
        et_mobile.addAfterTextChangedListener { mobileNumber ->
            if (mobileNumber.length == 11) {
                KeyboardUtils.hideSoftInput(et_mobile)
            }
        }
    }

    private fun setupGenderSpinner() {
        ArrayAdapter.createFromResource(
            this,
            R.array.gender_list,
            android.R.layout.simple_spinner_item
        ).also { adapter ->
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            sp_gender.adapter = adapter
        }
    }

    private fun observeViewModel() {
        viewModel.loadingLiveData.observe(this) { customLoading().setLoading(it) }

        // An existing username makes the form invalid; a free one makes it valid again.
        viewModel.userExists.observe(this) { userExist ->
            isUsernameValid = !userExist

            if (userExist) {
                iv_username.setImageResource(R.drawable.ic_error_circle)
            } else {
                iv_username.setImageResource(R.drawable.ic_check_circle)
            }
        }

        viewModel.loading.observe(this) { loading ->
            pb_username.visibility =
                if (loading) View.VISIBLE else View.GONE
        }
        // Any emitted user closes the screen; the value itself is not read.
        viewModel.updatedUser.observe(this) { user ->
            finish()
        }

        viewModel.loadUserProfile()

        // Typing "a" then "ab" within 500 ms cancels the first post, so only "ab" is checked.
        et_username.addAfterTextChangedListener { username ->
            handler.removeCallbacksAndMessages(null)
            // Returning to the loaded username marks it available without a server check.
            if (username == originalUsername) {
                viewModel.userExists.value = false
            } else {
                // Debounce logic: Check after 500ms of inactivity
                handler.postDelayed({
                    viewModel.checkUsername(username)
                }, 500)
            }
        }

        viewModel.userData.observe(this) { userData ->
            tv_userNameError.visibility = View.GONE
            et_fullname.setText(userData.fullname)
            // Assigned before setText because setText fires the username listener, which then
            // matches the original and skips the check.
            originalUsername = userData.username
            et_username.setText(originalUsername)
            et_bio.setText(userData.bio)
            originalMobile = userData.mobileNumber
            et_mobile.setText(originalMobile)

            if (userData.avatar != null)
                GlideWith.withView(iv_avatar).load(userData.avatar).into(iv_avatar)

            // Any value other than "man", null included, selects the second spinner entry; this
            // matches the mapping in submitProfile.
            sp_gender.setSelection(if (userData.gender != "man") 1 else 0)
        }

        // Both error texts are cleared before the new messages are appended, so errors from an
        // earlier response don't pile up. Messages are appended with no separator.
        viewModel.errors.observe(this) { error ->
            tv_userNameError.setText(null)
            tv_mobileError.setText(null)

            error.username?.forEach { errorMsg ->
                tv_userNameError.visibility = View.VISIBLE
                tv_userNameError.append(errorMsg)
            }
            error.mobileNumber?.forEach { errorMsg ->
                tv_mobileError.visibility = View.VISIBLE
                tv_mobileError.append(errorMsg)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            iv_back, bt_cancel -> {
                finish()
            }
            iv_avatar -> viewModel.pickAvatarImage()
            bt_update -> submitProfile()
        }
    }

    private fun submitProfile() {
        if (isUsernameValid) {
            // The mobile number is sent only when it differs from the loaded one (an empty field
            // for none); otherwise null is passed.
            viewModel.updateProfile(
                et_fullname.text.toString(),
                if (sp_gender.selectedItemPosition == 0) "man" else "woman",
                et_username.text.toString(),
                if (et_mobile.text.toString() == originalMobile.orEmpty()) null
                else et_mobile.text.toString(),
                et_bio.text.toString(),
            )
        } else {
            ToastUtils.showShort(R.string.user_not_valid)
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // The adapter is set before the observers are registered, so userData delivered on observe
        // can select a gender.
        setupGenderSpinner()
        observeViewModel()
        setupListeners()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the crop request is handled; other request codes only reach the superclass.
        when (requestCode) {
            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                // The result is read before resultCode is checked, but it is used only on
                // RESULT_OK.
                val result = CropImage.getActivityResult(data)
                if (resultCode == Activity.RESULT_OK) {
                    // The cropped file is turned into a bitmap and saved as a JPEG with width and
                    // height of 1000. The same saved image is both shown and uploaded.
                    val avatarImage = saveBitmapAsJpeg(ImageUtils.getBitmap(UriUtils.uri2File(result.uri)), this, width = 1000, height = 1000)
                    Glide.with(iv_avatar).load(avatarImage).into(iv_avatar)
                    viewModel.uploadAvatar(avatarImage)
                }
            }
        }
    }
}
