/*
 * Jackson-mapped holder of a claim reference number, company code and integer process id.
 */
package com.belremex.sdk.android.domain.stp

import com.fasterxml.jackson.annotation.JsonProperty

data class Body(
    @JsonProperty("claimReferenceNumber") val claimReferenceNumber: String,
    @JsonProperty("companyCode") val companyCode: String,
    @JsonProperty("processId") val processId: Int
)
