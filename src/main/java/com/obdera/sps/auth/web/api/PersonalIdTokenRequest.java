/*
 * Immutable single personal id used to request a token without a registration key.
 */
package com.obdera.sps.auth.web.api;

public record PersonalIdTokenRequest(String personalId) {
}
