/*
 * Checks AuthHttpClient against an in-memory HttpClient lambda that plays both the token service
 * and a protected echo resource. The tests cover both login kinds, a single token fetch shared
 * across concurrent callers, one retry with a fresh token after a 401, and a refused login that
 * throws without being cached. tokenRequests records every token call, and validToken is the only
 * bearer the resource accepts.
 */
package com.obdera.sps.auth.client;

import com.obdera.sps.auth.client.impl.AtomicReferenceTokenHolder;
import com.obdera.sps.httpclient.*;
import com.obdera.sps.httpclient.impl.*;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.*;
import java.util.concurrent.*;

import static org.junit.jupiter.api.Assertions.*;

class AuthHttpClientTest {
    /**
     * Vector, because pool threads in the concurrency test append at the same time.
     */
    private final List<String> tokenRequests = new Vector<>();
    private final TokenHolder holder = new AtomicReferenceTokenHolder();
    /**
     * Volatile, because a token issued on one thread must be seen by resource checks on others.
     */
    private volatile String validToken;

    // The auth service, refusing regKey "bad", and /echo accepting only validToken.
    private final HttpClient service = request -> {
        if (request.getUrl().startsWith("http://auth/auth/v1/auth/token/")) {
            tokenRequests.add(request.getUrl().substring(31) + " " + request.getBody());
            // The delay keeps a fetch in progress long enough for concurrent callers to overlap
            // it, which the single-fetch test depends on.
            Thread.sleep(50);
            if (request.getBody().contains("bad")) {
                return new HttpResponse(401, "wrong key");
            }
            // Tokens are numbered by how many requests have been made so far, so the first is t1
            // and the third is t3.
            validToken = "t" + tokenRequests.size();
            return new HttpResponse(200, "{\"accessToken\":\"" + validToken + "\",\"expiresIn\":60}");
        }
        // Answers 200 only when the bearer matches the latest token and the URL ends in echo. It
        // echoes the body either way.
        return new HttpResponse(request.getHeaders().get("Authorization").equals("Bearer " + validToken) && request.getUrl().endsWith("echo") ? 200 : 401, request.getBody());
    };

    private static HttpRequest post() {
        return new HttpPostRequest("http://resource/echo", new JsonPostData("a"));
    }

    @Test
    void credentialsLogin() throws Exception {
        // The base URL ends in a slash, yet the recorded token call proves it was joined with a
        // single slash.
        assertEquals(new HttpResponse(200, "a"), new AuthHttpClient(service, "http://auth/", "n", "k").execute(post()));
        assertEquals(List.of("credentials {\"regName\":\"n\",\"regKey\":\"k\"}"), tokenRequests);
    }

    @Test
    void personalIdLogin() throws Exception {
        assertEquals(200, new AuthHttpClient(service, "http://auth", "p").execute(post()).statusCode());
        assertEquals(List.of("personal-id {\"personalId\":\"p\"}"), tokenRequests);
    }

    @Test
    void tokenIsFetchedOnceForManyThreads() throws Exception {
        AuthHttpClient client = new AuthHttpClient(service, "http://auth", "n", "k");
        Callable<HttpResponse> call = () -> client.execute(post());
        // Sixteen calls run on eight threads, so several start before any token exists.
        for (Future<HttpResponse> response : Executors.newFixedThreadPool(8).invokeAll(Collections.nCopies(16, call))) {
            assertEquals(200, response.get().statusCode());
        }
        // All of them share a single token fetch.
        assertEquals(1, tokenRequests.size());
    }

    @Test
    void unauthorizedRetriesWithNewToken() throws Exception {
        AuthHttpClient client = new AuthHttpClient(service, holder, "http://auth", "p");
        client.execute(post());
        // This invalidates the held token t1, so the next call gets a 401 and must fetch t2 and
        // retry.
        validToken = "other";
        assertEquals(new HttpResponse(200, "a"), client.execute(post()));
        assertEquals("t2", holder.getToken());
        // This URL never passes the resource check. The client fetches t3, retries once and
        // returns the 401 instead of fetching again, as holder ending at t3 shows.
        assertEquals(401, client.execute(new HttpPostRequest("http://x", new JsonPostData("a"))).statusCode());
        assertEquals("t3", holder.getToken());
    }

    @Test
    void refusedTokenThrowsAndIsAskedAgain() {
        AuthHttpClient client = new AuthHttpClient(service, holder, "http://auth", "n", "bad");
        // The message is HttpResponse.message() of the refused token response.
        assertEquals("HTTP 401: wrong key", assertThrows(IOException.class, () -> client.execute(post())).getMessage());
        assertThrows(IOException.class, () -> client.execute(post()));
        // A refused token is not cached, so the second call asks the service again.
        assertEquals(2, tokenRequests.size());
    }
}
