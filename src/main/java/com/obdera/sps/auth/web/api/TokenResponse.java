/*
 * Read-only access token and expiresIn value; with no setters or constructor, the fields stay null
 * and 0 unless set reflectively.
 */
package com.obdera.sps.auth.web.api;

public class TokenResponse {
    private String accessToken;
    private long expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}
