/*
 * Adapts the home response to the list callback by passing only its homepage field to onSuccess.
 */
package com.garlavan.app.ui.home

import com.garlavan.dependency.data.model.HomeModel
import com.garlavan.dependency.data.model.HomePageModel

internal class HomepageCallback(
    private val onSuccess: (List<HomePageModel>) -> Unit,
) : (HomeModel) -> Unit {

    override fun invoke(response: HomeModel) {
        onSuccess(response.homepage)
    }
}
