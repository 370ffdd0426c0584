package com.garlavan.app

/** R.id under the name the screens use. */
typealias ViewIds = R.id
