/*
 * POST request whose body is the given JSON text, with Content-Type preset to application/json; a
 * later addHeader with that name replaces it.
 */
package com.obdera.sps.httpclient.impl;

import com.obdera.sps.httpclient.HttpRequest;

public class HttpPostRequest extends HttpRequest {

    public HttpPostRequest(String url, JsonPostData data) {
        super("POST", url, data.json());
        addHeader("Content-Type", "application/json");
    }
}
