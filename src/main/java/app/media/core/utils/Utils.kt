package app.media.core.utils

/** app.media's openUrl under the package its ads callers import. */
fun openUrl(url: String?) = app.media.openUrl(url)
