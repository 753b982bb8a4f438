package velvabex.v51.common.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GET requests to a plugin's web handler.
 */
public class FCHttp {

    private String url;

    public FCHttp(String url) {
        this.url = url;
    }

    /**
     * @return String "&" when the url already has a query, else "?"
     */
    public static String getDemark(String url) {
        return url != null && url.contains("?") ? "&" : "?";
    }

    /**
     * Sends the params, URL-encoded, with a GET request.
     *
     * @param params LinkedHashMap Parameters, or null for none
     * @return String The reply body, or "" when the request fails
     */
    public String sendGet(LinkedHashMap<String, String> params) {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                query.append(query.length() > 0 ? "&" : "")
                        .append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8)).append("=")
                        .append(URLEncoder.encode(FCMap.getStringFromHashMap(param.getKey(), params), StandardCharsets.UTF_8));
            }
        }
        String address = query.length() > 0 ? this.url + getDemark(this.url) + query : this.url;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            FCLog.write("http request failed " + address + ": " + e);
            return "";
        }
    }
}
