/*
 * Plain holder of a claim reference id and company code, without Jackson annotations.
 */
package com.belremex.sdk.android.domain.stp

data class Precheck(
        val claimReferenceId: String,
        val companyCode: String
)
