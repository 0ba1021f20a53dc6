package com.bradenex.mybswhealth.api.evisit

import com.google.gson.annotations.SerializedName

/**
 * One of a patient's ids and the kind of id it is, e.g. "EXTERNAL" or "WPRINTERNAL".
 */
data class IdAndIdType(
    @SerializedName("IdType")
    val idType: String? = null,
    @SerializedName("Id")
    val id: String? = null
)
