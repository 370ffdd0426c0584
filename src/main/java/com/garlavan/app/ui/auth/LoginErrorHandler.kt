package com.garlavan.app.ui.auth

import com.blankj.utilcode.util.o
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
class LoginErrorHandler(private val onError: ((AccountViewModel.ValidationErrors?) -> Unit)?) :
    (HttpException) -> Unit {

    override fun invoke(httpEx: HttpException) {
        var errorModel: BaseErrorModel<AccountViewModel.ValidationErrors?>? = null
        val raw: ResponseBody? = httpEx.c()?.d()
        val errorJson: String? = raw?.l()
        if (errorJson != null) {
            try {
                // Expecting error body to be a base error
                val typeToken = object :
                    TypeToken<BaseErrorModel<AccountViewModel.ValidationErrors?>>() {}.e()
                errorModel = Gson().l<BaseErrorModel<AccountViewModel.ValidationErrors?>>(
                    errorJson,
                    typeToken
                )
            } catch (e: JsonParseException) {
                // When the body does not fit ValidationErrors, its message is read as a plain
                // string and shown through o.o instead of reaching onError.
                try {
                    // Fall back to a base error with a plain string message
                    val typeToken = object :
                        TypeToken<BaseErrorModel<String?>>() {}.e()
                    val simpleErrorModel = Gson().l<BaseErrorModel<String?>>(
                        errorJson,
                        typeToken
                    )
                    o.o(simpleErrorModel.message)
                } catch (e: Exception) {
                }
            } catch (e: Exception) {
            } finally {
                // Closed whether parsing succeeds or fails.
                raw?.close()
            }
        }
        // A null onError, a null message or a failed parse all end silently here.
        errorModel?.message?.let {
            onError?.invoke(it)
        }
    }
}
