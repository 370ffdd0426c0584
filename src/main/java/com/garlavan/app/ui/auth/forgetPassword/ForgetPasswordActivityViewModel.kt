package com.garlavan.app.ui.auth.forgetPassword

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.garlavan.app.R
import com.garlavan.app.base.BaseViewModel
import com.garlavan.dependency.data.model.BaseErrorModel
import com.garlavan.dependency.data.model.TokenModel
import retrofit2.HttpException

class ForgetPasswordActivityViewModel(appCompatActivity: AppCompatActivity) :
    BaseViewModel(appCompatActivity) {
    val tokenData = MutableLiveData<TokenModel>()
    val stage = MutableLiveData<Boolean>() // false = initial stage, true = second stage

    /**
     * Starting at false keeps the activity's stage observer from receiving null and hiding every
     * field.
     */
    init {
        stage.value = false
    }

    // Function to handle sending the verification code
    fun sendCode(
        username: TextInputLayout,
    ) {
        val email = username.editText?.text.toString() // Get the username input
        // Matches exactly 11 digits starting with 09, for example 09123456789.
        val isPhoneNumber = RegexUtils.isMatch("^09\\d{9}$", email) // Check if it's a phone number

        // Reset previous error states
        username.error = null

        // Either check passing is enough. On failure no request is sent and the error is shown on
        // the field.
        if (!RegexUtils.isEmail(email) && !isPhoneNumber) {
            username.error = activity.getString(R.string.mobile_or_email)
            return
        }

        // The same key carries either an email or a phone number.
        val map = HashMap<String, String>().apply {
            put("username", email)
        }

        // Make the API call to send the verification code
        execute(
            api.sendForgetPasswordCode(map),
            onHttpError = SendCodeErrorHandler,
            successAction = { response ->
                if (response.isSuccessful) {
                    // This moves the screen on to the code and password fields.
                    stage.value = true
                } else {
                    // A non-2xx response leaves stage false. Its body is closed in the finally
                    // even when parsing fails.
                    response.errorBody()?.let { errorBody ->
                        val errorModel: BaseErrorModel<String>? = try {
                            Gson().fromJson<BaseErrorModel<String>>(
                                errorBody.string(), SendCodeMessageType().type
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        } finally {
                            errorBody.close()
                        }
                        // Show the message unless the log reference is 1004
                        if (errorModel != null && errorModel.logRef != 1004) {
                            ToastUtils.showShort(errorModel.message)
                        }
                    }
                }
            }
        )
    }

    // Function to handle password reset
    fun resetPassword(
        username: TextInputLayout,
        etCode: TextInputLayout,
        newPassword: TextInputLayout,
    ) {
        val email = username.editText?.text.toString()
        val verificationCode = etCode.editText?.text.toString()
        val password = newPassword.editText?.text.toString()

        // Clear previous error messages
        etCode.error = null
        username.error = null
        newPassword.error = null

        // Validate new password length
        if (password.isEmpty() || password.length < 6) {
            newPassword.error = activity.getString(R.string.pass_min_lenght)
            return
        }

        val map = HashMap<String, String>().apply {
            put("username", email)
            put("password", password)
            put("code", verificationCode)
        }

        // Make the API call to reset the password
        execute(
            api.forgetPassword(map),
            successAction = { tokenModel ->
                tokenData.value = tokenModel
            },
            onHttpError = ResetPasswordErrorHandler
        )
    }

    // Type for parsing error bodies of the send-code request
    private class SendCodeMessageType : TypeToken<BaseErrorModel<String>>()

    // Field error model for validation feedback
    class ForgetPasswordExceptionModel {
        /**
         * Gson fills these private fields by reflection; a key absent from the JSON leaves its
         * field null.
         */
        @SerializedName("username")
        private var username: List<String>? = null
        fun getUsername(): List<String>? = username

        @SerializedName("password")
        private var password: List<String>? = null
        fun getPassword(): List<String>? = password

        @SerializedName("code")
        private var code: List<String>? = null
        fun getCode(): List<String>? = code

        /**
         * Value equality over the three lists, where two null lists count as equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ForgetPasswordExceptionModel) return false

            return username == other.username && password == other.password && code == other.code
        }

        /**
         * This combines as 31 * (31 * u + p) + c, with null as 0, so equal models hash equally.
         */
        override fun hashCode(): Int {
            var result = username?.hashCode() ?: 0
            result = 31 * result + (password?.hashCode() ?: 0)
            result = 31 * result + (code?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "ForgetPasswordExceptionModel(username=$username, password=$password, code=$code)"
        }
    }

    // Handles error responses for sending the verification code
    private object SendCodeErrorHandler : (HttpException) -> Unit {
        override fun invoke(e: HttpException) {
            e.response()?.errorBody()?.let { errorBody ->
                var errorModel: BaseErrorModel<String>? = null
                // string() consumes the body, so its text is kept here to allow the fallback parse
                // after the first one fails.
                val errorData = errorBody.string()
                try {
                    // Try parsing the error body into known error types
                    errorModel =
                        Gson().fromJson(errorData, SendCodeErrorType().type)
                } catch (ex: JsonParseException) {
                    try {
                        ToastUtils.showShort(
                            Gson().fromJson<BaseErrorModel<String>>(
                                errorData,
                                SendCodeErrorMessageType().type
                            ).message
                        )
                    } catch (ignored: Exception) {
                        // A body that parses in neither shape shows the HTTP error's own text.
                        ToastUtils.showShort(e.message)
                    }
                } catch (ex: Exception) {
                    // Ignored
                } finally {
                    // Ensure the error body is closed in all cases
                    errorBody.close()
                }

                // Show the message unless the log reference is 1004
                if (errorModel != null && errorModel.logRef != 1004) {
                    ToastUtils.showShort(errorModel.message)
                }
            }
        }

        private class SendCodeErrorType : TypeToken<BaseErrorModel<String>>()
        private class SendCodeErrorMessageType : TypeToken<BaseErrorModel<String>>()
    }

    // Handles error responses for resetting the password
    private object ResetPasswordErrorHandler : (HttpException) -> Unit {
        override fun invoke(e: HttpException) {
            e.response()?.errorBody()?.let { errorBody ->
                var errorModel: BaseErrorModel<ForgetPasswordExceptionModel>? = null
                // The body can be read only once, so its text is kept for the fallback parse
                // below; the finally closes it whichever parse path runs.
                val errorData = errorBody.string()
                try {
                    // Try parsing the error body into known error types
                    errorModel =
                        Gson().fromJson(errorData, ResetPasswordFieldErrorType().type)
                } catch (ex: JsonParseException) {
                    // A plain-string message makes the field-map parse throw, because Gson's
                    // syntax errors extend JsonParseException. It is reparsed as a string and
                    // shown directly. Any other exception leaves errorModel null, so nothing is
                    // shown.
                    try {
                        ToastUtils.showShort(
                            Gson().fromJson<BaseErrorModel<String>>(
                                errorData,
                                ResetPasswordMessageType().type
                            ).message
                        )
                    } catch (ignored: Exception) {
                        // A body that parses in neither shape shows the HTTP error's own text.
                        ToastUtils.showShort(e.message)
                    }
                } catch (ex: Exception) {
                    // Ignored
                } finally {
                    // Ensure the error body is closed in all cases
                    errorBody.close()
                }

                // Display validation error messages if available
                errorModel?.message?.let { message ->
                    message.getUsername()?.firstOrNull()?.let { ToastUtils.showShort(it) }
                    // Each field shows at most its first message, username first, then password,
                    // then code.
                    message.getPassword()?.firstOrNull()?.let { ToastUtils.showShort(it) }
                    message.getCode()?.firstOrNull()?.let { ToastUtils.showShort(it) }
                }
            }
        }

        private class ResetPasswordFieldErrorType : TypeToken<BaseErrorModel<ForgetPasswordExceptionModel>>()
        private class ResetPasswordMessageType : TypeToken<BaseErrorModel<String>>()
    }

    // Custom ViewModel factory
    class ViewModelFactory(private val appCompatActivity: AppCompatActivity) :
        ViewModelProvider.NewInstanceFactory() {
        /**
         * modelClass is ignored: this factory always builds ForgetPasswordActivityViewModel, so it
         * must only serve requests for that class.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return ForgetPasswordActivityViewModel(appCompatActivity) as T
        }
    }
}
