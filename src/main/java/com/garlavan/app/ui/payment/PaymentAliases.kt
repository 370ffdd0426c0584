package com.garlavan.app.ui.payment

import com.garlavan.app.ui.auth.AccountViewModel

/** After a store purchase is consumed: the user again from GET auth/user, so premium follows the server. */
fun AccountViewModel.refreshPremiumStatus() = execute(api.getUser(), { premiumStatus.value = it.isPremium })
