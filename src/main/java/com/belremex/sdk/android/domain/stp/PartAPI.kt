/*
 * Jackson-mapped part entry; laborHour defaults to 0.0, and location has a default and alone can
 * be reassigned.
 */
package com.belremex.sdk.android.domain.stp

import com.fasterxml.jackson.annotation.JsonProperty

data class PartAPI(
    @JsonProperty("magicKey") val magicKey: Int,
    @JsonProperty("type") val type: String,
    @JsonProperty("laborHour") val laborHour: Double = 0.0,
    @JsonProperty("location") var location: String = ""
)
