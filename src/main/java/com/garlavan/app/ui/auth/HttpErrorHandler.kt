package com.garlavan.app.ui.auth

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.garlavan.dependency.data.model.BaseErrorModel
import okhttp3.ResponseBody
import retrofit2.HttpException

/**
 * One shared instance. It only shows the server's message through ToastUtils and never rethrows.
 */
object HttpErrorHandler : (HttpException) -> Unit {

    override fun invoke(httpEx: HttpException) {
        var errorModel: BaseErrorModel<String?>? = null
        // Without an error body, parsing is skipped and nothing is shown.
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
                // fails too, the HTTP error's own text is shown.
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
                    ToastUtils.showShort(httpEx.message)
                }
            } catch (e: Exception) {
            } finally {
                // Closed whether parsing succeeds or fails.
                raw?.close()
            }
        }
        errorModel?.message?.let {
            ToastUtils.showShort(it)
        }
    }
}
