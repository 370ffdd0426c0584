package com.garlavan.app.ui.custom

/** The loading overlay under the name BaseActivity uses. */
typealias CustomLoading = LoadingView
