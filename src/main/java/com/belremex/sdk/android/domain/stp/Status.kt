/*
 * Jackson-mapped status record of four non-nullable strings: error, error code, level and message.
 */
package com.belremex.sdk.android.domain.stp

import com.fasterxml.jackson.annotation.JsonProperty

data class Status(
    @JsonProperty("error") val error: String,
    @JsonProperty("errorCode") val errorCode: String,
    @JsonProperty("level") val level: String,
    @JsonProperty("message") val message: String
)
