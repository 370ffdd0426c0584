package com.garlavan.app.ui.payment

import com.garlavan.app.ui.auth.AccountViewModel

/** After a store purchase is consumed: the user again from GET auth/user, so premium follows the server. */
fun AccountViewModel.M() = execute(api.getUser(), { premiumStatus.value = it.isPremium })

/** The premium flag the payment screen sets after a consumed purchase. */
fun AccountViewModel.u() = premiumStatus
