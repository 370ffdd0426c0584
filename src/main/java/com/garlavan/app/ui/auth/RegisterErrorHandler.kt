package com.garlavan.app.ui.auth

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.garlavan.dependency.data.model.BaseErrorModel
import okhttp3.ResponseBody
import retrofit2.HttpException

/**
 * The message field is parsed as ValidationErrors. onError runs only when that field parses to a
 * non-null value.
 */
class RegisterErrorHandler(private val onError: ((AccountViewModel.ValidationErrors?) -> Unit)?) :
    (HttpException) -> Unit {

    override fun invoke(httpEx: HttpException) {
        var errorModel: BaseErrorModel<AccountViewModel.ValidationErrors?>? = null
        val raw: ResponseBody? = httpEx.response()?.errorBody()
        val errorJson: String? = raw?.string()
        if (errorJson != null) {
            try {
                // Expecting error body to be a base error
                val typeToken = object :
                    TypeToken<BaseErrorModel<AccountViewModel.ValidationErrors?>>() {}.type
                errorModel = Gson().fromJson<BaseErrorModel<AccountViewModel.ValidationErrors?>>(
                    errorJson,
                    typeToken
                )
            } catch (e: JsonParseException) {
                // When the body does not fit ValidationErrors, its message is read as a plain
                // string and shown through ToastUtils instead of reaching onError.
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
        // A null onError or a null message ends silently here; a failed parse was shown above.
        errorModel?.message?.let {
            onError?.invoke(it)
        }
    }
}
