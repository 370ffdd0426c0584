package com.garlavan.app.ui.auth

import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.garlavan.dependency.data.model.BaseErrorModel
import okhttp3.ResponseBody
import retrofit2.HttpException

/**
 * Shows the server message on the code field rather than through ToastUtils.
 */
class OtpVerifyErrorHandler(private val layout: TextInputLayout) :
    (HttpException) -> Unit {

    override fun invoke(httpEx: HttpException) {
        var errorModel: BaseErrorModel<String?>? = null
        val raw: ResponseBody? = httpEx.response()?.errorBody()
        val errorJson: String? = raw?.string()
        if (errorJson != null) {
            try {
                // Expecting error body to be a base error
                val typeToken = object :
                    TypeToken<BaseErrorModel<String?>>() {}.type
                errorModel = Gson().fromJson<BaseErrorModel<String?>>(
                    errorJson,
                    typeToken
                )
            } catch (e: JsonParseException) {
                // On a JsonParseException, the body is parsed again with the same type. When that
                // fails too, errorModel stays null and the HTTP error's own text is shown.
                try {
                    // Fall back to a base error with a plain string message
                    val typeToken = object :
                        TypeToken<BaseErrorModel<String?>>() {}.type
                    val simpleErrorModel = Gson().fromJson<BaseErrorModel<String?>>(
                        errorJson,
                        typeToken
                    )
                    ToastUtils.showShort(simpleErrorModel.message)
                } catch (e: Exception) {
                    // A body that fits neither shape shows the HTTP error's own text.
                    ToastUtils.showShort(httpEx.message)
                }
            } catch (e: Exception) {
            } finally {
                // Closed whether parsing succeeds or fails.
                raw?.close()
            }
        }
        // Always assigned, so a missing or unparsable body clears any earlier error.
        layout.error = errorModel?.message
    }
}
