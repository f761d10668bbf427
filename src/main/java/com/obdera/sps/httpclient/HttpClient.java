/*
 * Sends one HttpRequest and returns its status and body, or throws on transport failure or
 * interruption.
 */
package com.obdera.sps.httpclient;

import java.io.IOException;

public interface HttpClient {

    HttpResponse execute(HttpRequest httpRequest) throws IOException, InterruptedException;
}
