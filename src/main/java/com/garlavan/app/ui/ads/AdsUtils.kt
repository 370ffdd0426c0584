package com.garlavan.app.ui.ads

import android.view.View
import com.garlavan.dependency.data.model.AdsModel

/**
 * Whether the ad network serves ads in this process (true until a banner fails to load), and the
 * click action of a house ad. Both live in AdsDataEntity's companion.
 */
object AdsUtils {
    fun isAdsEnabled(): Boolean = AdsDataEntity.isAdsEnabled()

    fun bindAds(view: View, ads: AdsModel.AdsDataModel) = AdsDataEntity.setClickAction(view, ads)
}
