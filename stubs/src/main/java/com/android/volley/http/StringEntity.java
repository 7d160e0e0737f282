/*
 * Stand-in for the Volley fork's form body (com.android.volley.http.StringEntity): c(name, value) adds a form field,
 * sent as application/x-www-form-urlencoded in UTF-8. A null value is sent empty.
 */
package com.android.volley.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class StringEntity extends RequestEntity {
    private final Map<String, String> fields = new LinkedHashMap<>();

    public StringEntity c(String name, String value) {
        fields.put(name, value);
        return this;
    }

    @Override
    public String getContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public byte[] getContent() {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(field.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), StandardCharsets.UTF_8));
        }
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }
}
