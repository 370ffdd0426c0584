/*
 * Carries one ad's image, action type and redirect target between screens as a Parcelable, with
 * value equality over all three fields. Its companion is both the Parcelable creator and a home
 * for ad helpers: a process-wide enabled flag and a click handler that routes an ad view to an
 * album, channel, URL or payment screen by the ad's type.
 */
package com.garlavan.app.ui.ads

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import app.media.openUrl
import com.garlavan.app.ui.album.AlbumActivity
import com.garlavan.app.ui.channel.ChannelActivity
import com.garlavan.app.ui.payment.PaymentActivity
import com.garlavan.dependency.data.model.AdsModel
import com.garlavan.dependency.data.model.AdsModel.AdsType

class AdsDataEntity(
    val image: String?,
    val action: AdsModel.AdsType?,
    val redirect: String?
) : Parcelable {

    /**
     * Reads in the order writeToParcel writes; the int flag says whether an enum name follows.
     * With no action the stream is image, 0, redirect, and no name is read. Arguments evaluate
     * left to right, so the flag is read before the name.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.run { AdsModel.AdsType.valueOf(parcel.readString()!!) },
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(image)
        parcel.writeInt(action?.let { 1 } ?: 0)
        if (action != null) {
            parcel.writeString(action.name)
        }
        parcel.writeString(redirect)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdsDataEntity) return false

        if (image != other.image) return false
        if (action != other.action) return false
        if (redirect != other.redirect) return false

        return true
    }

    override fun hashCode(): Int {
        var result = image?.hashCode() ?: 0
        result = 31 * result + (action?.hashCode() ?: 0)
        result = 31 * result + (redirect?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AdsDataEntity(image=$image, action=$action, redirect=$redirect)"
    }

    companion object CREATOR : Parcelable.Creator<AdsDataEntity> {

        /**
         * Held in the companion, so one value is shared by the whole process and starts as true in
         * each new process.
         */
        private var adsEnabled: Boolean = true

        fun isAdsEnabled(): Boolean {
            return adsEnabled
        }

        fun setAdsEnabled(value: Boolean) {
            adsEnabled = value
        }

        /**
         * An ALBUM redirect must parse as a Long; a non-numeric value is swallowed and the click
         * does nothing, while a null redirect is passed on as null.
         */
        fun setClickAction(view: View, ads: AdsModel.AdsDataModel) {
            view.setOnClickListener {
                when (ads.action) {
                    AdsType.ALBUM -> {
                        try {
                            AlbumActivity.start(view.context, ads.redirect?.toLong())
                        } catch (e: Exception) {
                            // a malformed album id is ignored
                        }
                    }
                    AdsType.CHANNEL -> {
                        ChannelActivity.launcher.launch(ads.redirect)
                    }
                    AdsType.URL -> {
                        openUrl(ads.redirect)
                    }
                    AdsType.PAYMENT -> {
                        PaymentActivity.launch(view.context)
                    }
                    null -> {}
                }
            }
        }

        /**
         * Same effect as setAdsEnabled.
         */
        fun setAdLoaded(loaded: Boolean) = setAdsEnabled(loaded)

        fun bindAdView(view: View, ads: AdsModel.AdsDataModel) = setClickAction(view, ads)

        override fun createFromParcel(parcel: Parcel): AdsDataEntity {
            return AdsDataEntity(parcel)
        }

        override fun newArray(size: Int): Array<AdsDataEntity?> {
            return arrayOfNulls(size)
        }

        fun fromModel(ads: AdsModel.AdsDataModel): AdsDataEntity {
            return AdsDataEntity(ads.image, ads.action, ads.redirect)
        }
    }
}
