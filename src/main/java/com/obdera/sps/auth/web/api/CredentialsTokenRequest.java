/*
 * Immutable registration name and key pair used to request a token with credentials.
 */
package com.obdera.sps.auth.web.api;

public record CredentialsTokenRequest(String regName, String regKey) {
}
