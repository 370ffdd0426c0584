/*
 * Acts as the channel click callback: each clicked channel opens ChannelActivity with its slug.
 */
package com.garlavan.app.ui.search.fragments

import com.garlavan.app.ui.channel.ChannelActivity
import com.garlavan.dependency.data.model.channel.ChannelModel

object ChannelClickHandler : Function1<ChannelModel, Unit> {
    override fun invoke(it: ChannelModel) {
        ChannelActivity.start(it.slug)
    }
}
