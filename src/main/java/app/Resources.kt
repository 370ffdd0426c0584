package app

/** The app's R tables under the names the media helpers use. */
typealias DrawableResources = com.garlavan.app.R.drawable
typealias ColorResources = com.garlavan.app.R.color
