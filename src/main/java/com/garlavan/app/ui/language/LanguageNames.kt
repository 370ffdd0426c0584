package com.garlavan.app.ui.language

import com.garlavan.app.ui.auth.AccountViewModel

/** AccountViewModel.changeLanguage under the name this screen calls. */
fun AccountViewModel.saveLanguage(language: String) = changeLanguage(language)
