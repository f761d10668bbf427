/*
 * Contract for storing, clearing and reading the shared bearer token.
 */
package com.obdera.sps.auth.client;

public interface TokenHolder {

    void setToken(long expiresIn, String token) ;

    void dropToken();

    String getToken();
}
