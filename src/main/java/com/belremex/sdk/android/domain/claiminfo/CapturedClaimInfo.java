package com.belremex.sdk.android.domain.claiminfo;

import java.io.Serializable;

/**
 * Part of the claim info; no code in the build reads its fields yet.
 */
public class CapturedClaimInfo implements Serializable {
}
