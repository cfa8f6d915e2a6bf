// Stand-in for the host platform's HTTP client: real HTTP with the JDK's client (GET with the query
// string, POST with a JSON body, headers, connect and read timeouts in milliseconds). An answer with an
// error status raises an IOException.
package kd.bos.util;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.StringJoiner;

public class HttpClientUtils {

    public static String postjson(String url, Map<String, String> header, String body, int connectTimeout, int readTimeout)
            throws IOException {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url))
                .POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8))
                .header("Content-Type", "application/json;charset=UTF-8");
        return send(request, header, connectTimeout, readTimeout);
    }

    public static String get(String url, Map<String, String> header, Map<String, Object> body, int connectTimeout, int readTimeout)
            throws IOException {
        StringJoiner query = new StringJoiner("&");
        if (body != null) {
            body.forEach((k, v) -> query.add(URLEncoder.encode(k, StandardCharsets.UTF_8) + "="
                    + URLEncoder.encode(String.valueOf(v), StandardCharsets.UTF_8)));
        }
        String address = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
        return send(HttpRequest.newBuilder(URI.create(address)).GET(), header, connectTimeout, readTimeout);
    }

    private static String send(HttpRequest.Builder request, Map<String, String> header, int connectTimeout, int readTimeout)
            throws IOException {
        if (header != null) {
            header.forEach(request::setHeader);
        }
        HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofMillis(connectTimeout)).build();
        try {
            HttpResponse<String> response = client.send(request.timeout(Duration.ofMillis(readTimeout)).build(),
                    HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            if (response.statusCode() >= 400) {
                throw new IOException("HTTP " + response.statusCode() + " from " + request.build().uri());
            }
            return response.body();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }
}
