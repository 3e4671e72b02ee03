/*
 * Stand-in for Okta OIDC for Android's EncryptionManager (a sign-in service, not served): the stand-in keeps its
 * tokens in memory, so nothing is encrypted.
 */
package com.okta.oidc.storage.security;

public interface EncryptionManager {
}
