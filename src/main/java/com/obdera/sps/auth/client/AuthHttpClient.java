/*
 * Wraps another HttpClient and adds a bearer token to each request, fetching that token from an
 * auth service when none is held. The token lives in a shared TokenHolder. execute fills an empty
 * holder under a lock on it, using either regName and regKey or a personalId. A 401 reply replaces
 * the token that request used, and the request is retried once. Token requests go straight to the
 * wrapped client, so they carry no bearer header and never re-enter execute.
 */
package com.obdera.sps.auth.client;

import com.obdera.sps.auth.client.impl.AtomicReferenceTokenHolder;
import com.obdera.sps.auth.web.api.CredentialsTokenRequest;
import com.obdera.sps.auth.web.api.PersonalIdTokenRequest;
import com.obdera.sps.auth.web.api.TokenResponse;
import com.obdera.sps.httpclient.HttpClient;
import com.obdera.sps.httpclient.HttpRequest;
import com.obdera.sps.httpclient.HttpResponse;
import com.obdera.sps.httpclient.impl.HttpPostRequest;
import com.obdera.sps.httpclient.impl.JsonPostData;
import com.obdera.sps.httpclient.impl.UrlBuilder;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Objects;

public class AuthHttpClient implements HttpClient {


    private final HttpClient httpClient;
    private final ObjectMapper objectMapper = new ObjectMapper();
    private final String authBaseUrl;
    /**
     * Set only by the credentials constructors; when either regName or regKey is null, tokens are
     * requested by personalId instead.
     */
    private String regName;
    private String regKey;
    private String personalId;
    private final TokenHolder tokenHolder;


    public AuthHttpClient(HttpClient httpClient, String authBaseUrl, String  personalId) {
        this(httpClient, new AtomicReferenceTokenHolder(), authBaseUrl, personalId);
    }

    public AuthHttpClient(HttpClient httpClient, TokenHolder tokenHolder, String authBaseUrl, String personalId) {
        this.httpClient = httpClient;
        this.tokenHolder = tokenHolder;
        this.authBaseUrl = authBaseUrl;
        this.personalId = personalId;
    }

    public AuthHttpClient(HttpClient httpClient, String authBaseUrl, String regName, String regKey) {
        this(httpClient, new AtomicReferenceTokenHolder(), authBaseUrl, regName, regKey);
    }

    /**
     * Leaves personalId null, so token requests use credentials as long as both regName and regKey
     * are non-null.
     */
    public AuthHttpClient(HttpClient httpClient, TokenHolder tokenHolder, String authBaseUrl, String regName, String regKey) {
        this.httpClient = httpClient;
        this.tokenHolder = tokenHolder;
        this.authBaseUrl = authBaseUrl;
        this.regName = regName;
        this.regKey = regKey;
    }


    @Override
    public HttpResponse execute(HttpRequest httpRequest) throws IOException, InterruptedException {
        // Double-checked: the unlocked check skips the lock once a token exists, and the recheck
        // under the lock stops threads that waited together from each fetching a token.
        if (isEmptyToken()) {
            synchronized (tokenHolder) {
                if (isEmptyToken()) {
                    requestJwtToken();
                }
            }
        }

        // Kept in a local so the 401 branch can tell whether the holder still has the token this
        // request sent.
        String tokenForRequest = tokenHolder.getToken();
        httpRequest.addHeader("Authorization", "Bearer " + tokenForRequest);
        HttpResponse httpResponse = httpClient.execute(httpRequest);

        if (httpResponse.statusCode() == 401) {
            synchronized (tokenHolder) {
                // Drops the token only if it is still the one this request sent; if another thread
                // already replaced it after its own 401, that newer token is reused instead of
                // fetching again.
                if (Objects.equals(tokenForRequest, tokenHolder.getToken())) {
                    tokenHolder.dropToken();
                }
                if (isEmptyToken()) {
                    requestJwtToken();
                }
                tokenForRequest = tokenHolder.getToken();
            }
            // Sends the request once more; a second 401 is returned.
            httpRequest.addHeader("Authorization", "Bearer " + tokenForRequest);
            return httpClient.execute(httpRequest);
        }
        return httpResponse;
    }

    private boolean isEmptyToken() {
        return tokenHolder.getToken() == null;
    }


    private void requestJwtToken() throws IOException, InterruptedException  {
        // Both values must be non-null; with only one set, the personal-id path runs, possibly
        // with a null personalId.
        if(regName != null && regKey != null) {
            requestJwtTokenByCredentials(tokenHolder, regName, regKey);
        }
        else {
            requestJwtTokenByPersonalId(tokenHolder, personalId);
        }
    }

    private void requestJwtTokenByCredentials(TokenHolder tokenHolder, String regName, String regKey) throws IOException, InterruptedException  {
        // Appends the segments auth, v1, auth, token and credentials to authBaseUrl in that order.
        String authUrl = UrlBuilder
                .url(authBaseUrl)
                .append("auth")
                .append("v1")
                .append("auth")
                .append("token")
                .append("credentials").build();

        HttpResponse authResponse = httpClient.execute(new HttpPostRequest(authUrl, new JsonPostData(objectMapper.writeValueAsString(new CredentialsTokenRequest(regName, regKey)))));

        // Any status but 200 throws IOException with the response message and leaves the holder
        // empty, so the next execute tries again.
        if (authResponse.statusCode() == 200) {
            TokenResponse tokenResponse = objectMapper.readValue(authResponse.body(), TokenResponse.class);
            tokenHolder.setToken(tokenResponse.getExpiresIn(), tokenResponse.getAccessToken());
            return;
        }
        throw new IOException(authResponse.message());
    }

    private void requestJwtTokenByPersonalId(TokenHolder tokenHolder, String personalId) throws IOException, InterruptedException {
        // Same flow as the credentials request, but the last segment is personal-id and the body
        // carries only personalId.
        String authUrl = UrlBuilder
                .url(authBaseUrl)
                .append("auth")
                .append("v1")
                .append("auth")
                .append("token")
                .append("personal-id").build();

        HttpResponse authResponse = httpClient.execute(new HttpPostRequest(authUrl, new JsonPostData(objectMapper.writeValueAsString(new PersonalIdTokenRequest(personalId)))));

        if (authResponse.statusCode() == 200) {
            TokenResponse tokenResponse = objectMapper.readValue(authResponse.body(), TokenResponse.class);
            tokenHolder.setToken(tokenResponse.getExpiresIn(), tokenResponse.getAccessToken());
            return;
        }
        throw new IOException(authResponse.message());
    }
}
