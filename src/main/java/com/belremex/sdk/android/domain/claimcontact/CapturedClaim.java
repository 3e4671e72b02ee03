package com.belremex.sdk.android.domain.claimcontact;

import java.io.Serializable;

/**
 * Part of the claim contact answer; no code in the build reads its fields yet.
 */
public class CapturedClaim implements Serializable {
}
