package app.media.payloads

import com.google.gson.annotations.SerializedName

/**
 * Encapsulates a delivery URL from the API response
 * @param deliveryUrl Delivery URL
 */
class DeliveryUrlResponse(
    @SerializedName("delivery_url") var deliveryUrl: String? = null
)
