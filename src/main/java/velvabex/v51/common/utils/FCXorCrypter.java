package velvabex.v51.common.utils;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;

/**
 * Reads the login fields that a client sends as one "crypt" value: a query string such as
 * "name=alice&password=secret", XORed byte by byte with KEY and Base64-encoded.
 */
public class FCXorCrypter {

    private static final byte[] KEY = "fcVideochatXorKey".getBytes(StandardCharsets.UTF_8);

    /**
     * Puts each decoded pair into params, over what is there; text that does not decode leaves
     * params as they were.
     */
    public static void decryptParams(String crypt, LinkedHashMap<String, Object> params) {
        LinkedHashMap<String, Object> decoded = new LinkedHashMap<String, Object>();
        try {
            byte[] data = Base64.getDecoder().decode(crypt.trim());
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
            }
            for (String pair : new String(data, StandardCharsets.UTF_8).split("&")) {
                int at = pair.indexOf('=');
                if (at > 0) {
                    decoded.put(URLDecoder.decode(pair.substring(0, at), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
                }
            }
        } catch (IllegalArgumentException e) {
            FCLog.write("crypt not decoded: " + e.getMessage());
            return;
        }
        params.putAll(decoded);
    }
}
