// Posts each line of standard input to /echo.
import com.obdera.sps.auth.client.AuthHttpClient;
import com.obdera.sps.httpclient.HttpResponse;
import com.obdera.sps.httpclient.impl.*;
import java.io.*;

/**
 * Builds one client up front and reuses it for every input line until end of input, printing each
 * response's status code and body.
 */
public class AuthExample {
    public static void main(String[] a) throws Exception {
        // Exactly three arguments select the constructor that also takes a[2]. Any other count
        // uses only a[0] and a[1], so fewer than two arguments fail here.
        AuthHttpClient client = a.length == 3
                ? new AuthHttpClient(new JdkHttpClient(), a[0], a[1], a[2])
                : new AuthHttpClient(new JdkHttpClient(), a[0], a[1]);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                HttpResponse response = client.execute(new HttpPostRequest(UrlBuilder.url(a[0]).append("echo").build(), new JsonPostData(line)));
                System.out.println(response.statusCode() + " " + response.body());
            } catch (IOException e) {
                System.out.println(e.getMessage());
            }
        }
    }
}
