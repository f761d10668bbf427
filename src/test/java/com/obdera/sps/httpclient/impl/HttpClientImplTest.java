/*
 * Runs JdkHttpClient against a real local JDK HttpServer. The server echoes the method, path,
 * Content-Type, X-Test and body in one response string, so a single assertion checks each part of
 * the request and the status code.
 */
package com.obdera.sps.httpclient.impl;

import com.obdera.sps.httpclient.HttpResponse;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;

import java.net.InetSocketAddress;

import static org.junit.jupiter.api.Assertions.assertEquals;

class HttpClientImplTest {

    @Test
    void jdkClientSendsPostAndReturnsStatusAndBody() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // Header lists print in brackets, such as [new], so a duplicated header value would be
            // visible.
            byte[] answer = (exchange.getRequestMethod() + exchange.getRequestURI() + exchange.getRequestHeaders().get("Content-Type")
                    + exchange.getRequestHeaders().get("X-Test") + new String(exchange.getRequestBody().readAllBytes())).getBytes();
            exchange.sendResponseHeaders(201, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        HttpPostRequest request = new HttpPostRequest("http://localhost:" + server.getAddress().getPort() + "/a", new JsonPostData("{}"));
        request.addHeader("X-Test", "old");
        // This replaces "old" in the header map, so the server receives only "new".
        request.addHeader("X-Test", "new");
        // The expected body is "POST", "/a", "[application/json]", "[new]" and "{}" concatenated,
        // with the server's 201 status passed through.
        assertEquals(new HttpResponse(201, "POST/a[application/json][new]{}"), new JdkHttpClient().execute(request));
        server.stop(0);
    }
}
