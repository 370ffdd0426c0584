/*
 * Sends the payment screen's server calls and delivers what comes back. Each public method builds
 * one API call and passes it to the inherited request method with a success callback, and four of
 * them also pass an error handler. Some methods return results through lambdas supplied by the
 * caller, while the mobile-number update and the VAS request publish to the two LiveData fields.
 * The error handlers follow one pattern: read the HTTP error body as text, parse it with Gson into
 * a BaseErrorModel, try a fallback if parsing fails, close the body, then show a toast or set a
 * field error.
 */
package com.garlavan.app.ui.payment

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.garlavan.app.R
import com.garlavan.app.base.BaseViewModel
import com.garlavan.app.ui.profile.ErrorUpdateProfile
import com.garlavan.dependency.data.model.BaseErrorModel
import com.garlavan.dependency.data.model.GiftCodeModel
import com.garlavan.dependency.data.model.InvoiceModel
import com.garlavan.dependency.data.model.PaymentPackageModel
import com.garlavan.dependency.data.model.payment.CafebazaarCallbackModel
import com.garlavan.dependency.data.model.user.UserModel

/**
 * The constructor casts the context to AppCompatActivity, so any other kind of Context throws
 * ClassCastException when the view model is created.
 */
class PaymentViewModel(context: Context) : BaseViewModel(context as AppCompatActivity) {

    class ViewModelFactory(private val context: Context) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            // The factory ignores modelClass and always builds a PaymentViewModel, so it must only
            // be asked for this class.
            return PaymentViewModel(context) as T
        }
    }

    /**
     * Set from the VAS response in requestVasTransaction; observers receive each new transaction
     * id.
     */
    val transactionIdLiveData = MutableLiveData<Long>()

    /**
     * Set to the updated user after a successful mobile-number update.
     */
    val userLiveData = MutableLiveData<UserModel>()

    fun loadPackages(
        token: String?,
        onSuccess: (List<PaymentPackageModel>) -> Unit
    ) {
        request(
            apiService().getPaymentPackages(token),
            {
                // Only the data list of the response reaches the caller; the rest of the response
                // is dropped.
                onSuccess(it.data)
            }
        )
    }

    fun checkGiftCode(
        giftCode: String,
        onSuccess: (GiftCodeModel) -> Unit
    ) {
        request(
            apiService().getGiftCode(giftCode),
            onSuccess,
            errorHandler = { exception ->
                val error = exception.response()?.errorBody()?.string()

                val errorModel = error?.let {
                    try {
                        val errorTypeToken = object : TypeToken<BaseErrorModel<String>>() {}

                        val gson = Gson()

                        // Parses the error JSON with a string message. A body whose shape does not
                        // match throws JsonParseException, or its subclass JsonSyntaxException,
                        // and goes to the catch below.
                        gson.fromJson<BaseErrorModel<String>>(error, errorTypeToken.type)
                    } catch (e: JsonParseException) {
                        try {
                            val errorTypeToken = object : TypeToken<BaseErrorModel<String>>() {}

                            val gson = Gson()

                            ToastUtils.showShort(
                                gson.fromJson<BaseErrorModel<String>>(error, errorTypeToken.type)
                                    .message
                            )
                        } catch (e: Exception) {
                            // The same parse fails the same way: the HTTP error's own text is shown.
                            ToastUtils.showShort(exception.message)
                        }

                        // The parse failed, so the result is null and the toast after this block
                        // is skipped; the fallback already showed a toast.
                        null
                    } catch (exception: Exception) {
                        null
                    } finally {
                        // Runs whichever way parsing ends, and only when a body was read, because
                        // it sits inside the let.
                        exception.response()?.errorBody()?.close()
                    }
                }

                errorModel?.message?.let {
                    // A toast appears here only when the body parsed and has a non-null message.
                    ToastUtils.showShort(it)
                }
            }
        )
    }

    fun createInvoice(
        token: String?,
        packageModel: PaymentPackageModel,
        giftCode: String,
        onSuccess: (InvoiceModel) -> Unit
    ) {
        // The package id is sent as text, so an id of 7 goes out as "7"; the gift code is sent as
        // given.
        request(
            apiService().createInvoice(
                hashMapOf(
                    "package_id" to packageModel.id.toString(),
                    "gift_code" to giftCode
                ),
                token
            ),
            onSuccess
        )
    }

    fun submitMobileNumber(
        tilMobile: TextInputLayout
    ) {

        // If the layout has no EditText, the null text becomes the string "null", which then fails
        // the length check.
        val mobile = tilMobile.editText?.text.toString()

        // Only the length and the prefix are checked. For example, "09123456789" has 11 characters
        // and starts with "09", so it passes; "9123456789" has 10 characters and fails.
        val mobilePatternStatus =
            mobile.length == 11 && mobile.substring(0, 2) == "09"

        // Clears any earlier error first, so a valid number no longer shows a stale message.
        tilMobile.error = null

        if (!mobilePatternStatus) {
            tilMobile.error = context.getString(R.string.mobile_ex)
            return
        }

        request(
            apiService().updateUser(
                hashMapOf("mobile_number" to mobile)
            ),
            {
                // Assigning value calls LiveData.setValue, which has to run on the main thread.
                userLiveData.value = it
            },
            errorHandler = { exception ->
                if (exception.code() == 422) {
                    // Only HTTP 422 is handled; any other error code leaves the field and the
                    // screen unchanged here.
                    val error = exception.response()?.errorBody()?.string()

                    val errorModel = error?.let {
                        try {
                            val errorTypeToken =
                                object : TypeToken<BaseErrorModel<ErrorUpdateProfile>>() {}

                            val gson = Gson()

                            // The validation error carries a structured message. If the server
                            // sends a plain string message instead, Gson throws
                            // JsonSyntaxException, which the next catch handles.
                            gson.fromJson<BaseErrorModel<ErrorUpdateProfile>>(
                                error,
                                errorTypeToken.type
                            )
                        } catch (e: JsonParseException) {
                            try {
                                // This fallback reads the message as a plain string, a different
                                // shape from the first parse, so it can succeed and show the
                                // server's text.
                                val errorTypeToken = object : TypeToken<BaseErrorModel<String>>() {}

                                val gson = Gson()

                                ToastUtils.showShort(
                                    gson.fromJson<BaseErrorModel<String>>(
                                        error,
                                        errorTypeToken.type
                                    ).message
                                )
                            } catch (e: Exception) {
                                // Neither shape: the HTTP error's own text is shown.
                                ToastUtils.showShort(exception.message)
                            }

                            null
                        } catch (exception: Exception) {
                            // Any other failure also gives null, which leaves the field with no
                            // error.
                            null
                        } finally {
                            exception.response()?.errorBody()?.close()
                        }
                    }

                    // The field shows the first mobile-number error. If the body could not be
                    // parsed, the field is left with no error and the toast above tells why.
                    tilMobile.error = errorModel?.message?.mobileNumber?.get(0)
                }
            }
        )
    }

    fun requestVasTransaction() {
        request(
            apiService().getVas(),
            {
                // Publishes the transaction id taken from the nested result object of the
                // response.
                transactionIdLiveData.value = it.result.transactionId
            },
            errorHandler = { exception ->
                val error = exception.response()?.errorBody()?.string()

                val errorModel = error?.let {
                    try {
                        val errorTypeToken = object : TypeToken<BaseErrorModel<String>>() {}

                        val gson = Gson()

                        gson.fromJson<BaseErrorModel<String>>(error, errorTypeToken.type)
                    } catch (exception: JsonParseException) {
                        // Inside these catch blocks the name exception means the parse error. The
                        // finally block and the final toast use the outer HTTP exception.
                        try {
                            val errorTypeToken = object : TypeToken<BaseErrorModel<String>>() {}

                            val gson = Gson()

                            ToastUtils.showShort(
                                gson.fromJson<BaseErrorModel<String>>(error, errorTypeToken.type)
                                    .message
                            )
                        } catch (exception: Exception) {

                        }

                        null
                    } catch (exception: Exception) {
                        null
                    } finally {
                        // Here exception again means the HTTP exception, because a catch parameter
                        // is in scope only inside its own catch.
                        exception.response()?.errorBody()?.close()
                    }
                }

                // A body that does not parse (the fallback repeats the same parse) or has no
                // message shows the HTTP error's own text.
                ToastUtils.showShort(errorModel?.message ?: exception.message)
            }
        )
    }

    fun sendCafebazaarCallback(
        invoiceId: Int,
        token: String,
        packageKey: String,
        onSuccess: (CafebazaarCallbackModel) -> Unit
    ) {
        // Every value is sent as a string; for example, invoice 42 becomes "42". The token and the
        // package key are passed through unchanged.
        request(
            apiService().cafeBazaarCallback(
                hashMapOf(
                    "invoice_id" to invoiceId.toString(),
                    "token" to token,
                    "package_key" to packageKey
                )
            ),
            onSuccess,
            errorHandler = { exception ->
                val error = exception.response()?.errorBody()?.string()

                val errorModel = error?.let {
                    try {
                        val errorTypeToken = object : TypeToken<BaseErrorModel<String>>() {}

                        val gson = Gson()

                        gson.fromJson<BaseErrorModel<String>>(error, errorTypeToken.type)
                    } catch (exception: JsonParseException) {
                        try {
                            val errorTypeToken = object : TypeToken<BaseErrorModel<String>>() {}

                            val gson = Gson()

                            ToastUtils.showShort(
                                gson.fromJson<BaseErrorModel<String>>(error, errorTypeToken.type)
                                    .message
                            )
                        } catch (exception: Exception) {

                        }

                        null
                    } catch (exception: Exception) {
                        null
                    } finally {
                        exception.response()?.errorBody()?.close()
                    }
                }

                // A body that does not parse (the fallback repeats the same parse) or has no
                // message shows the HTTP error's own text.
                ToastUtils.showShort(errorModel?.message ?: exception.message)
            }
        )
    }
}
