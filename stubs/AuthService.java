// Stand-in for the auth service: tokens for one regName/regKey pair and one personal id, and /echo
// for unexpired tokens.
import com.sun.net.httpserver.*;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves tokens on the port in a[0] and records each issued token's expiry in the shared map. The
 * echo handler checks that map before returning the request body.
 */
public class AuthService {
    static final Map<String, Long> expiries = new ConcurrentHashMap<>();

    public static void main(String[] a) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(a[0])), 0);
        server.createContext("/auth/v1/auth/token/", x -> {
            String body = new String(x.getRequestBody().readAllBytes()).replaceAll("\\s", "");
            boolean known = x.getRequestURI().getPath().endsWith("/credentials")
                    ? body.contains("\"regName\":\"" + a[1] + "\"") && body.contains("\"regKey\":\"" + a[2] + "\"")
                    : body.contains("\"personalId\":\"" + a[3] + "\"");
            String token = UUID.randomUUID().toString();
            if (known) {
                expiries.put(token, System.currentTimeMillis() + Long.parseLong(a[4]) * 1000);
            }
            answer(x, known ? 200 : 401, known ? "{\"accessToken\":\"" + token + "\",\"expiresIn\":" + a[4] + "}" : "wrong credentials");
        });
        server.createContext("/echo", x -> {
            String token = String.valueOf(x.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", "");
            boolean valid = expiries.getOrDefault(token, 0L) > System.currentTimeMillis();
            answer(x, valid ? 200 : 401, valid ? new String(x.getRequestBody().readAllBytes()) : "invalid or expired token");
        });
        server.start();
    }

    static void answer(HttpExchange x, int status, String body) throws IOException {
        System.out.println(x.getRequestURI().getPath() + " " + status);
        byte[] bytes = body.getBytes();
        x.sendResponseHeaders(status, bytes.length);
        x.getResponseBody().write(bytes);
        x.close();
    }
}
