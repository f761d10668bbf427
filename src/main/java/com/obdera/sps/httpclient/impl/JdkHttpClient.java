/*
 * Maps the request model onto java.net.http. Each execute builds a JDK request from the URL,
 * method, body and headers, sends it synchronously and wraps the status code and string body in an
 * HttpResponse. Non-2xx statuses are returned, not thrown.
 */
package com.obdera.sps.httpclient.impl;

import com.obdera.sps.httpclient.HttpClient;
import com.obdera.sps.httpclient.HttpRequest;
import com.obdera.sps.httpclient.HttpResponse;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;

public class JdkHttpClient implements HttpClient {
    /**
     * One JDK client is created per instance and reused for every call.
     */
    private final java.net.http.HttpClient client = java.net.http.HttpClient.newHttpClient();

    @Override
    public HttpResponse execute(HttpRequest httpRequest) throws IOException, InterruptedException {
        // URI.create throws IllegalArgumentException for a malformed URL before anything is sent.
        java.net.http.HttpRequest.Builder builder = java.net.http.HttpRequest.newBuilder(URI.create(httpRequest.getUrl()))
                .method(httpRequest.getMethod(), BodyPublishers.ofString(httpRequest.getBody()));
        // The JDK builder rejects restricted header names such as Host with
        // IllegalArgumentException.
        httpRequest.getHeaders().forEach(builder::header);
        // Blocks until the whole body has been read as a string.
        java.net.http.HttpResponse<String> response = client.send(builder.build(), BodyHandlers.ofString());
        return new HttpResponse(response.statusCode(), response.body());
    }
}
