/*
 * Immutable status code and body; message() formats them, so status 401 and body "wrong key" give
 * "HTTP 401: wrong key".
 */
package com.obdera.sps.httpclient;

public record HttpResponse(int statusCode, String body) {

    public String message() {
        return "HTTP " + statusCode + ": " + body;
    }
}
