/*
 * Jackson-mapped reply carrying a claim reference number, company code and process id, under the
 * same JSON names Body uses.
 */
package com.belremex.sdk.android.domain.stp

import com.fasterxml.jackson.annotation.JsonProperty

data class ProcessResponse(
    @JsonProperty("claimReferenceNumber") val claimReferenceNumber: String,
    @JsonProperty("companyCode") val companyCode: String,
    @JsonProperty("processId") val processId: Int
)
