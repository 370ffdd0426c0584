package com.garlavan.app.ui.payment.verifyCode

import com.garlavan.app.ui.auth.AccountViewModel
import com.google.android.material.textfield.TextInputLayout

/** AccountViewModel.verifyOtp under the name the carrier code screen calls. */
fun AccountViewModel.verifyVasCode(mobile: String, transactionId: String, code: TextInputLayout) =
    verifyOtp(mobile, transactionId, code)
