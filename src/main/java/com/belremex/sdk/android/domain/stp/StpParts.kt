/*
 * Jackson-mapped holder pairing a claim reference id and company code with a replaceable, mutable
 * ArrayList of PartAPI entries.
 */
package com.belremex.sdk.android.domain.stp

import com.fasterxml.jackson.annotation.JsonProperty

import java.util.ArrayList

data class StpParts(
    @JsonProperty("claimReferenceId") val claimReferenceId: String,
    @JsonProperty("companyCode") val companyCode: String,
    @JsonProperty("parts") var parts: ArrayList<PartAPI>
)
