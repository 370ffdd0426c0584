/*
 * Validates the change-password form and posts the old and new passwords to the API. On success it
 * stores the returned access and refresh tokens, then posts true to passwordChangeResult.
 * Validation errors go onto the TextInputLayouts and stop the request. HTTP errors are routed to
 * ErrorHandler, which parses the error body first as per-field lists and then as a plain message,
 * toasting what it finds. The view model needs the activity for strings, so it is built through
 * ViewModelFactory.
 */
package com.garlavan.app.ui.auth.changePassword

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.garlavan.app.R
import com.garlavan.app.base.BaseViewModel
import com.garlavan.dependency.data.model.BaseErrorModel
import retrofit2.HttpException

class ChangePasswordActivityViewModel(appCompatActivity: AppCompatActivity) : BaseViewModel(appCompatActivity) {

    //region Business Logic
    private object ErrorHandler {

        private class ChangePasswordErrorTypeToken : TypeToken<BaseErrorModel<ChangePasswordExceptionModel>>()
        private class StringErrorTypeToken : TypeToken<BaseErrorModel<String>>()

        /**
         * Parses the error body into at most one model for the per-field step. A body whose
         * message holds lists becomes a ChangePasswordExceptionModel. One whose message is plain
         * text fails that parse and is toasted by the inner fallback.
         */
        fun handle(exception: HttpException) {

            exception.response()?.errorBody()?.let { errorBody ->
                errorBody.string()?.let {
                    try {
                        val model: BaseErrorModel<ChangePasswordExceptionModel> =
                            Gson().fromJson(it, ChangePasswordErrorTypeToken().type)
                        // The parsed model is this let's result and flows into the per-field step
                        // below.
                        model
                    } catch (e : JsonParseException){
                        // The body may carry a plain message instead of per-field errors
                        try {
                            val model: BaseErrorModel<String> =
                                Gson().fromJson(it, StringErrorTypeToken().type)
                            // A plain-message body is toasted here and yields null, so the
                            // per-field step below is skipped.
                            ToastUtils.showShort(model.message)
                            null
                        }catch (e : Exception){
                            // Neither shape: the HTTP error's own text is shown.
                            ToastUtils.showShort(exception.message)
                            null
                        }

                    }catch(e : Exception){
                        // Any other parse failure shows the HTTP error's own text.
                        ToastUtils.showShort(exception.message)
                        null

                    }finally {
                        // The body is closed on every path, including after a successful parse.
                        errorBody.close()
                    }
                }
            }?.let {
                // When both lists are present, the new-password message is toasted before the
                // old-password one.
                it.message?.let { error ->
                    error.new_password?.firstOrNull()?.let { ToastUtils.showShort(it) } //to show the new password message
                    error.old_password?.firstOrNull()?.let { ToastUtils.showShort(it) } //to show the old password message
                }

            }
        }

    }

    /**
     * Ignores modelClass and returns this view model holding the given activity.
     */
    class ViewModelFactory(private val appCompatActivity: AppCompatActivity) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return ChangePasswordActivityViewModel(appCompatActivity) as T
        }
    }

    //endregion

    //region Public Methods
    val passwordChangeResult = MutableLiveData<Boolean>()
    fun changePassword(oldPassword: TextInputLayout,newPassword : TextInputLayout ,confirmPassword: TextInputLayout) {
        // A null Editable turns into the text "null" here, because toString is called on the
        // nullable value.
        val oldPasswordText = oldPassword.editText?.text.toString()
        val password = newPassword.editText?.text.toString()
        val confirmPasswordText = confirmPassword.editText?.text.toString()

        //Reset Layouts Error
        oldPassword.error = null
        // Clearing all three first keeps errors from an earlier submit off the fields.
        newPassword.error = null
        confirmPassword.error = null

        // Example: "abc12" has 5 characters, so the error is set and no request is sent. The old
        // password is not checked here.
        if (password.isEmpty() || password.length < 6) {
            newPassword.error = activity.getString(R.string.pass_min_lenght)
            return
        }


        // Runs only after the length check passes, so at most one field error shows per submit.
        if (password != confirmPasswordText) {
            confirmPassword.error = activity.getString(R.string.your_passwords_didnt_match)
            return
        }

        val params = hashMapOf(
            "old_password" to oldPasswordText,
            "new_password" to password
        )

        execute(api.changePassword(params),
                { token ->
                    prefsUtils.setAccessToken(token.accessToken)
                    prefsUtils.setRefreshToken(token.refreshToken)
                    // The tokens are saved before true is posted, which finishes the activity.
                    passwordChangeResult.value = true
                },
                onHttpError = ErrorHandler::handle)
    }
    //endregion

    //region Error Model
    data class ChangePasswordExceptionModel(    @SerializedName("old_password")
                                     val old_password: List<String>? = null,
                                  @SerializedName("password")
                                     val new_password: List<String>? = null)
    //endregion
}
