/*
 * Jackson-mapped reply holding one flag read from the stpFlowEnabled property.
 */
package com.belremex.sdk.android.domain.stp

import com.fasterxml.jackson.annotation.JsonProperty

data class PrecheckResponse (
    @JsonProperty("stpFlowEnabled") val stpFlowEnabled: Boolean
)
