/*
 * Request model whose method, URL and body are fixed at construction, while headers can still be
 * added afterwards. The constructor is protected, so requests are made through subclasses such as
 * HttpPostRequest.
 */
package com.obdera.sps.httpclient;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
    private final String method;
    private final String url;
    private final String body;
    private final Map<String, String> headers = new HashMap<>();

    protected HttpRequest(String method, String url, String body) {
        this.method = method;
        this.url = url;
        this.body = body;
    }

    public void addHeader(String name, String value) {
        // Headers live in a HashMap, so each name holds one value and adding a name again replaces
        // the earlier value.
        headers.put(name, value);
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return body;
    }

    /**
     * Returns the live map, so changes made through it alter this request's headers.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }
}
