/*
 * Backs the profile screen: it loads and updates the current user through apiService, uploads an
 * avatar, checks whether a username is taken, and starts permission, crop and share flows on the
 * activity it holds. Each request goes through the inherited subscribe helper, and its callbacks
 * push results into the MutableLiveData fields the screen observes. Loading and updating the
 * profile also post the user's premium flag to the inherited premiumStatus. Picking an avatar only
 * opens the cropper, and uploading is a separate call to uploadAvatar with a File. A nested
 * factory supplies the activity the constructor needs.
 */
package com.garlavan.app.ui.profile

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.garlavan.app.R
import com.garlavan.app.base.BaseViewModel
import app.media.showStoragePermissionRationale
import com.garlavan.dependency.data.model.BaseErrorModel
import com.garlavan.dependency.data.model.user.UserModel
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.HashMap

class ProfileViewModel(appCompatActivity: AppCompatActivity) :
        BaseViewModel(appCompatActivity) {

    /**
     * loadUserProfile fills userData, while updateProfile fills updatedUser, so observers can tell
     * an initial load from a saved edit.
     */
    val userData = MutableLiveData<UserModel>()
    val updatedUser = MutableLiveData<UserModel>()
    /**
     * Holds the field errors from a 422 reply to updateProfile, or null when that reply couldn't
     * be read in field-error shape.
     */
    val errors = MutableLiveData<ErrorUpdateProfile>()
    val userExists = MutableLiveData<Boolean>()
    /**
     * Only checkUsername sets this; it stays true from the request's start until the fin callback.
     */
    val loading = MutableLiveData<Boolean>()

    fun loadUserProfile() {
        subscribe(apiService.getUser(), {
            // premiumStatus uses postValue, while userData is set directly, which LiveData only
            // allows on the main thread.
            premiumStatus.postValue(it.isPremium)
            userData.value = it
        })
    }

    fun pickAvatarImage() {
        PermissionUtils.permission("STORAGE")
                .rationale(RationaleHandler)
                .callback(object : PermissionUtils.FullCallback {
                    override fun onGranted(permissionsGranted: List<String>) {
                        // The square 1:1 crop result goes back to the activity passed to start(),
                        // not to this view model.
                        CropImage.activity()
                                .setGuidelines(CropImageView.Guidelines.ON)
                                .setAspectRatio(1, 1)
                                .start(appCompatActivity)
                    }

                    override fun onDenied(
                            permissionsDeniedForever: List<String>,
                            permissionsDenied: List<String>
                    ) {

                        // A plain denial is only logged. The rationale is shown only when at least
                        // one permission is denied forever.
                        if (permissionsDeniedForever.isNotEmpty()) {
                            showStoragePermissionRationale()
                        }

                        LogUtils.d(
                                permissionsDeniedForever,
                                permissionsDenied
                        )

                    }
                })
                .theme(FullScreenThemeCallback)
                .request()
    }

    fun shareApp() {
        val fullPlayStoreLink =
                "https://play.google.com/store/apps/details?id=com.garlavan.app"
        val sharedAppString = appCompatActivity.getString(
                R.string.shared_app,
                fullPlayStoreLink
        )
        // The share text comes from a string resource formatted with the store link. It is sent as
        // text/plain through a chooser, so the user picks the target app.
        Intent(Intent.ACTION_SEND).apply {
            putExtra(Intent.EXTRA_TEXT, sharedAppString)
            type = "text/plain"
        }.apply {
            appCompatActivity.startActivity(
                    Intent.createChooser(
                            this,
                            appCompatActivity.getString(R.string.share_app_title)
                    )
            )
        }
    }

    fun updateProfile(
            fullname: String,
            gender: String,
            username: String,
            phoneNumber: String?,
            bio: String
    ) {

        // A given mobile number must have 11 digits and start with "09"
        if (phoneNumber != null && (phoneNumber.length != 11 || phoneNumber.substring(0, 2) != "09")) {
            // This runs only for a non-null number. Because || short-circuits, substring runs only
            // when the length is 11, so input like "09" fails the length test instead of throwing.
            ToastUtils.showShort(R.string.mobile_ex)
            return
        }

        // All five fields are always sent, and mobile_number may be null when no number was given.
        val user = HashMap<String, String?>()
        user["gender"] = gender
        user["fullname"] = fullname
        user["mobile_number"] = phoneNumber
        user["username"] = username
        user["bio"] = bio

        subscribe(apiService.updateUser(user), {
            premiumStatus.postValue(it.isPremium)
            updatedUser.value = it
        }, err = {
            // Validation errors: read field errors, or fall back to toasting the plain message
            if (it.code() == 422) {
                // Only a 422 reply is handled here, and other failures leave errors unchanged.
                // errors gets the message field of the parsed model, or null when the body is
                // missing or parsing fails.
                errors.value = it.response()?.errorBody()?.string()?.let { data ->
                    return@let try {
                        Gson().fromJson<BaseErrorModel<ErrorUpdateProfile>>(
                                data,
                                ErrorTypeToken().type
                        )
                    } catch (e2: JsonParseException) {
                        // This runs when the body isn't in field-error shape. It is read as a
                        // plain string message and toasted (or, failing that, the HTTP error's own
                        // text), and errors ends up null either way.
                        try {
                            val message: BaseErrorModel<String> = Gson().fromJson(data, MessageTypeToken().type)
                            ToastUtils.showShort(message.message)
                        } catch (e: Exception) {
                            ToastUtils.showShort(it.message)
                        }
                        null
                    } catch (e: Exception) {
                        // Any other exception leaves errors null without a toast; it must follow
                        // the JsonParseException catch, or that branch would be unreachable.
                        null
                    } finally {
                        // This closes the error body on every branch, including failed parses.
                        it.response()?.errorBody()?.close()
                    }
                }?.message
            }
        })

    }

    fun uploadAvatar(file: File) {
        val requestFile = file.asRequestBody(
                "multipart/form-data".toMediaTypeOrNull()
        )

        // The file name is sent URL-encoded, so "my pic.jpg" becomes "my+pic.jpg". The success
        // callback ignores the result.
        MultipartBody.Part.createFormData(
                "avatar",
                if (Charset.isSupported("UTF-8")) URLEncoder.encode(file.name ?: "", "UTF-8") else URLEncoder.encode(file.name ?: ""),
                requestFile
        ).also { avatar ->
            subscribe(apiService.uploadAvatar(avatar), {})
        }

    }

    fun checkUsername(username: String) {
        loading.value = true
        // The request body is a single "username" entry, and the reply's isExist flag goes to
        // userExists.
        val usernameExisted = apiService.checkUserStatus(HashMap<String, String>().apply { put("username", username) })
        subscribe(usernameExisted, {
            userExists.value = it.isExist
        }, fin = {
            loading.value = false
        })
    }


    /**
     * The view model needs an activity in its constructor, which the default factory can't supply.
     * modelClass is not consulted.
     */
    class ProfileViewModelFactory(private val activity: AppCompatActivity) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return ProfileViewModel(activity) as T
        }
    }

}
