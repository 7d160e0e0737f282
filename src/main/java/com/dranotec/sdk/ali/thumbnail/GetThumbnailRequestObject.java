/*
 * Downloads an image's bytes from a URL with a plain HTTP GET. getThumbnailType opens a connection
 * with 10-second connect and read timeouts, and on status 200 reads the whole body into a byte
 * array. On any other status it reads the error body, discards it and returns null. Every
 * exception is printed and turns into a null result, and the finally block closes the input stream
 * and disconnects.
 */
package com.dranotec.sdk.ali.thumbnail;

import com.dranotec.sdk.api.BusinessObject;
import com.dranotec.sdk.api.common.GetThumbnailRequest;
import com.dranotec.sdk.api.common.Response;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class GetThumbnailRequestObject extends BusinessObject implements GetThumbnailRequest {
    private static final String METHOD="GET";

    public GetThumbnailRequestObject(Object client) {
        super(client);
    }

    @Override
    public Response getThumbnail(String key) throws IOException {
        return null;
    }

    public byte[] getThumbnailType(String url) {
        HttpURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        try {
            conn = getConnection(url);
            if (null == conn) {
                return null;
            }
            // getResponseCode reads the status line from the server, so a slow response fails here
            // once the 10-second read timeout passes.
            if (conn.getResponseCode() == 200) {
                // 获取图片的二进制数据
                is = conn.getInputStream();
                byte[] b = new byte[1024];
                int len;
                while ((len = is.read(b)) != -1) {
                    bs.write(b, 0, len);
                }
                // 返回获取到的图片
                return bs.toByteArray();
            } else {
                try {
                    // When the server sent no error body, getErrorStream returns null and building
                    // the reader throws, which the catch below prints.
                    getErrorMsg(conn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                conn.disconnect();
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }


    private HttpURLConnection getConnection(String urlStr) throws IOException {
        // A malformed URL throws MalformedURLException, an IOException, which the caller catches
        // and turns into null.
        URL url = new URL(urlStr);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(METHOD);
        // setDoOutput(false) keeps the request without a body, as GET needs; connect() opens the
        // link here, so the 10-second connect timeout applies at this call.
        connection.setDoOutput(false);

        connection.setReadTimeout(10000);
        connection.setConnectTimeout(10000);

        connection.connect();

        return connection;
    }

    /**
     * 从错误流中读取错误消息
     *
     * @param conn Http连接
     * @return 错误消息
     * @throws IOException
     */
    private String getErrorMsg(HttpURLConnection conn) throws IOException {
        InputStream es = conn.getErrorStream();
        return getMsg(es);
    }

    private String getSuccessMsg(HttpURLConnection conn) throws IOException {
        InputStream is = conn.getInputStream();
        return getMsg(is);
    }

    private String getMsg(InputStream is) throws IOException {
        // Uses the platform default charset and joins lines with no separator, so a body
        // "ok\nfine" comes back as "okfine".
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        String line;
        StringBuilder response = new StringBuilder();
        while ((line = rd.readLine()) != null) {
            response.append(line);
        }
        rd.close();
        return response.toString();
    }

    private String getResponseHeader(HttpURLConnection conn, String headerKey) throws IOException {
        // Returns null when the response has no header with that name.
        return conn.getHeaderField(headerKey);
    }

    private Map<String, List<String>> getResponseHeaders(HttpURLConnection conn, String headerKey) throws IOException {
        return conn.getRequestProperties();
    }
}
