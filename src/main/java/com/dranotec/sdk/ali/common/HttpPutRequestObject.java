/*
 * Uploads a local file to a URL with HTTP PUT, either as one part sent through
 * LocalAccessFiles.stream or as the whole file. Both upload methods open a connection with
 * getConnection, write the body, read the status and wrap it in an HttpPutFileResponse. On status
 * 200 that holds the value of the header named by the caller; on any other status it holds the
 * code and the error stream text. Every exception is printed and swallowed, so a null return means
 * the upload failed. The stream and connection are released in finally blocks.
 */
package com.dranotec.sdk.ali.common;

import com.dranotec.sdk.ali.local.LocalAccessFiles;
import com.dranotec.sdk.api.BusinessObject;
import com.dranotec.sdk.api.common.PutRequest;
import com.dranotec.sdk.api.common.Response;
import com.dranotec.sdk.bean.transfer.FileStatusListener;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class HttpPutRequestObject extends BusinessObject implements PutRequest {

    /**
     * Every connection from getConnection uses this request method.
     */
    private static final String METHOD = "PUT";

    /**
     * setDoOutput(true) must be set before connect() and before getOutputStream is called in the
     * upload methods, or writing the body would be rejected.
     */
    private HttpURLConnection getConnection(String url) throws IOException {
        URL realUrl = new URL(url);
        HttpURLConnection httpURLConnection = (HttpURLConnection) realUrl.openConnection();
        httpURLConnection.setRequestMethod(METHOD);
        httpURLConnection.setDoOutput(true);
        // Both timeouts are 10 * 1000 = 10000 ms, so a stalled connect or a stalled read fails
        // after 10 seconds.
        httpURLConnection.setReadTimeout(10 * 1000);
        httpURLConnection.setConnectTimeout(10 * 1000);
        httpURLConnection.connect();
        return httpURLConnection;
    }

    private String getResponseHeader(HttpURLConnection conn, String headerName) throws IOException {
        return conn.getHeaderField(headerName);
    }

    private String getErrorMsg(HttpURLConnection connection) throws IOException {
        InputStream errorStream = connection.getErrorStream();
        // A failed status with no error body yields a null errorMsg rather than an exception.
        if (errorStream == null) {
            return null;
        }
        return getMsg(errorStream);
    }

    /**
     * Lines are joined without separators and decoded with the platform default charset; closing
     * the reader also closes the given stream.
     */
    private String getMsg(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder error = new StringBuilder();
        String dataLine;
        while ((dataLine = reader.readLine()) != null) {
            error.append(dataLine);
        }
        reader.close();
        return error.toString();
    }

    private String getSuccessMsg(HttpURLConnection connect) throws IOException {
        InputStream inputStream = connect.getInputStream();
        return getMsg(inputStream);
    }

    private Map<String, List<String>> getResponseHeaders(HttpURLConnection conn, String headerName) throws IOException {
        return conn.getRequestProperties();
    }

    @Override
    public Response putFile(String filePath, String url, int part, int totalPart, int partSize, long[] contentLength, String headerName,
                            final FileStatusListener fileStatusListener,Object extra) {

        HttpURLConnection conn = null;
        OutputStream outputStream = null;
        Response response = null;

        try {
            conn = getConnection(url);
            if (conn == null) {
                return null;
            }
            outputStream = conn.getOutputStream();
            // Passes the part arguments, listener and extra unchanged to LocalAccessFiles.stream
            // together with the request output stream.
            LocalAccessFiles.stream(filePath, part, totalPart, partSize, contentLength, outputStream, fileStatusListener,extra);
            // Reading the status finishes sending the body and waits for the reply; only exactly
            // 200 counts as success, so a 201 or 204 takes the error branch.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                try {
                    // Only the named header is read on success; the body is not read, and an
                    // absent header gives a null value.
                    String header = getResponseHeader(conn, headerName);
                    response = new HttpPutFileResponse(header, HttpURLConnection.HTTP_OK, null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    String errorMsg = getErrorMsg(conn);
                    response = new HttpPutFileResponse(null, conn.getResponseCode(), errorMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (IOException e) {
            // Failures are only printed; response stays null, so callers receive null instead of
            // an exception.
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, so the stream is closed and the connection disconnected even
            // after a failure.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }

        }
        return response;
    }

    @Override
    public Response putSingleFile(String filePath, String url, String headerName) {
        HttpURLConnection conn = null;
        OutputStream outputStream = null;
        FileInputStream io = null;
        Response response = null;
        try {
            conn = getConnection(url);
            if (conn == null) {
                return null;
            }
            outputStream = conn.getOutputStream();

            // Copies the file in 1024-byte chunks; a 2500-byte file is written as 1024, 1024 and
            // then 452 bytes.
            io = new FileInputStream(filePath);
            byte[] b = new byte[1024];
            int len = -1;
            while ((len = io.read(b)) != -1) {
                outputStream.write(b, 0, len);
            }
            outputStream.flush();

            // Closing here completes the body before the status is read; the finally block closes
            // both streams again in case an exception skipped this point.
            outputStream.close();
            io.close();

            // As in putFile, any status other than 200 is treated as an error.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                try {
                    String header = getResponseHeader(conn, headerName);
                    response = new HttpPutFileResponse(header, HttpURLConnection.HTTP_OK, null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    String errorMsg = getErrorMsg(conn);
                    response = new HttpPutFileResponse(null, conn.getResponseCode(), errorMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (io != null) {
                try {
                    io.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }

        }
        return response;
    }

    /**
     * The client is only handed to BusinessObject; the upload methods here do not use it.
     */
    public HttpPutRequestObject(Object client) {
        super(client);
    }
}
