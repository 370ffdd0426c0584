package com.garlavan.app.services

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * Gson model for the "payload" JSON string inside the data message. Every field is null when its
 * key is missing.
 */
class NotificationPayload {
    /**
     * Object tag used for handle notification action details
     * it could be vary from media to media depend on @see [dataType]
     * */
    @SerializedName("data")
    var data: JsonElement? = null

    /**
     * Represent data type send to this notification.
     * */
    @SerializedName("data_type")
    var dataType: String? = null

    /**
     * Represent image for notification
     * this image will show if notification added bigPic()/bigImage() style
     * */
    @SerializedName("image")
    var image: String? = null

    /**
     * Simple notification action bottom
     * */
    @SerializedName("action_title")
    var actionTitle: String? = null

    /**
     * The data fields are compared by JsonElement value equality, so two payloads parsed from the
     * same JSON are equal.
     */
    override fun equals(other: Any?) = this === other || (other is NotificationPayload
            && data == other.data
            && dataType == other.dataType
            && image == other.image
            && actionTitle == other.actionTitle)

    /**
     * Standard 31-multiplier hash over the same four fields that equals compares. A null field
     * counts as 0.
     */
    override fun hashCode(): Int {
        var result = data?.hashCode() ?: 0
        result = 31 * result + (dataType?.hashCode() ?: 0)
        result = 31 * result + (image?.hashCode() ?: 0)
        result = 31 * result + (actionTitle?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "NotificationPayloadData(data=$data, dataType=$dataType, image=$image, actionTitle=$actionTitle)"
    }
}
