/*
 * Joins a base URL and path segments with exactly one slash between them.
 */
package com.obdera.sps.httpclient.impl;

public class UrlBuilder {
    private String url;

    private UrlBuilder(String url) {
        this.url = url;
    }

    public static UrlBuilder url(String base) {
        return new UrlBuilder(base);
    }

    public UrlBuilder append(String segment) {
        url = url.replaceAll("/+$", "") + "/" + segment.replaceAll("^/+", "");
        return this;
    }

    public String build() {
        return url;
    }
}
