/*
 * Performs blocking HTTP work against one URL set at construction: a GET decoded into a Bitmap, a
 * GET streamed into a file, and a UTF-8 form-encoded POST returned as text. Each sync method makes
 * up to MAX_RETRY_NUM attempts. It retries after an IOException and follows 301/302 by hand,
 * passing the Set-Cookie value on to the next attempt, while any other status code or exception
 * ends the loop. downloadPicture and request run the sync methods in AsyncTasks on the thread pool
 * and call the callbacks from that worker thread.
 */
package com.dranotec.sdk.transfer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.dranotec.sdk.common.NuLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class NuRequest {

    private static final String TAG = "NuRequest";

    /**
     * Return codes of savePictureSync; both tasks also pass RESULT_FAIL as the retCode of
     * onFailure.
     */
    public static final int RESULT_SUCC = 0;
    public static final int RESULT_FAIL = -1;
    public static final int RESULT_FAIL_INCOMPLETE = -2;

    /**
     * Copy buffer for savePictureSync: 8 * 1024 = 8192 bytes per read.
     */
    public static final int DEFAULT_BUF_LEN = 8 * 1024;
    /**
     * Set as both the connect and the read timeout of every attempt; the read limit applies to
     * each blocking read, not to the whole body.
     */
    public static final int DEFAULT_TIME_OUT = 10 * 1000;  //default time out is 10s
    /**
     * Total attempts per sync call, redirects included: a 302 followed by two IOExceptions uses up
     * all three.
     */
    public static final int MAX_RETRY_NUM = 3;
    /**
     * Sent by downloadPictureSync and requestSync; savePictureSync does not set a User-Agent.
     */
    public static final String DEFAULT_USER_AGENT = "pictorial/1.0";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Starting point of every attempt loop; redirects change only a local copy, so each call
     * begins from this URL again.
     */
    private String mUrl;

    public NuRequest(String url) {
        mUrl = url;
    }

    /**
     * Get data with the given callback
     *
     * @param callback callback
     */
    public void downloadPicture(NuBitmapCallback callback) {
        // A null callback skips the download entirely, whereas request still sends its POST and
        // drops the result.
        if (callback == null) {
            return;
        }
        DownloadPictureTask task = new DownloadPictureTask(callback);
        // THREAD_POOL_EXECUTOR lets several tasks run in parallel rather than queueing on
        // AsyncTask's serial default executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Get data with synchronization
     *
     * @return
     */
    public Bitmap downloadPictureSync() {
        HttpURLConnection conn = null;
        // A redirect's Location replaces this copy, so the new target applies only to the rest of
        // this call.
        String tempUrl = mUrl;
        String cookie = "";
        Bitmap bitmap = null;
        InputStream istream = null;
        for (int retryNum = 0; retryNum < MAX_RETRY_NUM; retryNum++) {
            try {
                conn = (HttpURLConnection) new URL(tempUrl).openConnection();
                conn.setConnectTimeout(DEFAULT_TIME_OUT);
                conn.setReadTimeout(DEFAULT_TIME_OUT);
                conn.setRequestMethod("GET");
                conn.addRequestProperty("User-Agent", DEFAULT_USER_AGENT);
                // HttpURLConnection follows same-protocol redirects by itself; the 301/302 branch
                // below sees only the ones it leaves, such as a switch between http and https.
                conn.setInstanceFollowRedirects(true);
                // A redirect without Set-Cookie sets cookie to null, so this check covers both
                // null and the initial empty string.
                if (cookie != null && !cookie.isEmpty()) {
                    conn.addRequestProperty("Cookie", cookie);
                }
                int responseCode = conn.getResponseCode();
                NuLog.dDebug(TAG, "download1 responseCode" + responseCode);
                if (responseCode == 200) {
                    istream = conn.getInputStream();
                    // A body that cannot be decoded gives null, which is returned at once without
                    // another attempt.
                    bitmap = BitmapFactory.decodeStream(istream, null, null);
                    // The finally block still runs, disconnecting and closing the stream after
                    // decoding has finished.
                    return bitmap;
                } else if (responseCode == 301 || responseCode == 302) {
                    // This uses up one attempt; the next pass connects to Location and sends the
                    // cookie from this response.
                    tempUrl = conn.getHeaderField("Location");
                    cookie = conn.getHeaderField("Set-Cookie");
                } else {
                    //other
                    break;
                }
            } catch (IOException e) {
                // Timeouts and network errors fall through to the next attempt with the same URL.
                NuLog.dDebug(TAG, "Download1 IOException!e=" + e.getMessage()
                        + ",url=" + tempUrl);
            } catch (Exception e) {
                // Any other exception ends the loop at once, so the method returns null.
                NuLog.dDebug(TAG, "Download1 IOException!e=" + e.getMessage()
                        + ",url=" + tempUrl);
                break;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                closeIO(istream);
            }
        }
        // Reached when the attempts run out, when a status other than 200, 301 or 302 arrives, or
        // after a non-IO exception.
        NuLog.dDebug(TAG, "download1 failure!url=" + tempUrl);
        return null;
    }

    /**
     * Post data with the given params and callback
     *
     * @param params   params
     * @param callback callback
     */
    public void request(HashMap<String, String> params, NuCallback callback) {
        // A null callback is accepted here: the POST still runs and the task ignores the result.
        RequestDataTask task = new RequestDataTask(params, callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Post data with synchronization
     *
     * @param params params
     * @return
     */
    public String requestSync(HashMap<String, String> params) {
        HttpURLConnection conn = null;
        String tempUrl = mUrl;
        String result = null;
        OutputStream os = null;
        InputStream is = null;
        BufferedWriter writer = null;
        String cookie = "";
        for (int retryNum = 0; retryNum < MAX_RETRY_NUM; retryNum++) {
            try {
                conn = (HttpURLConnection) new URL(tempUrl).openConnection();
                conn.setConnectTimeout(DEFAULT_TIME_OUT);
                conn.setReadTimeout(DEFAULT_TIME_OUT);
                conn.setRequestMethod("POST");
                conn.addRequestProperty("User-Agent", DEFAULT_USER_AGENT);
                conn.setInstanceFollowRedirects(true);
                if (cookie != null && !cookie.isEmpty()) {
                    conn.addRequestProperty("Cookie", cookie);
                }
                final Charset charset = UTF_8;
                String contentType = "application/x-www-form-urlencoded;charset=" + charset.name();
                conn.addRequestProperty("Content-Type", contentType);
                // With no parameters nothing is written and Content-Length 0 is declared, so the
                // POST goes out with an empty body.
                if (params == null || params.size() == 0) {
                    conn.addRequestProperty("Content-Length", "0");
                } else {
                    conn.setDoInput(true);
                    // doOutput must be set before getOutputStream, otherwise the connection
                    // refuses to provide a body stream.
                    conn.setDoOutput(true);
                    os = conn.getOutputStream();
                    writer = new BufferedWriter(new OutputStreamWriter(os, charset));
                    // Example: a map {"q": "a b"} is written as q=a+b.
                    writer.write(getPostFormData(params));
                    writer.flush();
                    conn.connect();
                }
                int responseCode = conn.getResponseCode();
                // Only 200 counts as success; any other 2xx code takes the error branch and leaves
                // result null.
                if (responseCode == 200) {
                    is = conn.getInputStream();
                    // convertInputStreamToString drops line breaks, so a multi-line body comes
                    // back joined.
                    result = convertInputStreamToString(is, charset);
                    break;
                } else if (responseCode == 301 || responseCode == 302) {
                    tempUrl = conn.getHeaderField("Location");
                    cookie = conn.getHeaderField("Set-Cookie");
                } else {
                    //other
                    NuLog.i(TAG, "Request Error: http 4xx or 5xx"
                            + "(code=" + responseCode + ")"
                            + ",url=" + tempUrl);
                    break;
                }
            } catch (IOException e) {
                // result stays null unless a later attempt gets a 200.
                NuLog.i(TAG, "Request IOException: e=" + e.getMessage()
                        + ",url=" + tempUrl);
            } catch (Exception e) {
                // A non-IO exception, including one from encoding a null key or value, stops the
                // loop with result still null.
                NuLog.w(TAG, "Request Exception,url=" + tempUrl, e);
                break;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                // closeIO ignores nulls and swallows close errors, so this cleanup cannot throw.
                closeIO(is);
                closeIO(os);
                closeIO(writer);
            }
        }
        // Non-null only when an attempt received a 200.
        return result;
    }

    /**
     * Save data with synchronization
     *
     * @param fileName file name
     * @return
     */
    public int savePictureSync(String fileName) {
        HttpURLConnection conn = null;
        String tempUrl = mUrl;
        String cookie = "";
        FileOutputStream fout = null;
        int length = 0;
        InputStream istream = null;
        for (int retryNum = 0; retryNum < MAX_RETRY_NUM; retryNum++) {
            try {
                conn = (HttpURLConnection) new URL(tempUrl).openConnection();
                conn.setConnectTimeout(DEFAULT_TIME_OUT);
                conn.setReadTimeout(DEFAULT_TIME_OUT);
                conn.setRequestMethod("GET");
                conn.setInstanceFollowRedirects(true);
                if (cookie != null && !cookie.isEmpty()) {
                    conn.addRequestProperty("Cookie", cookie);
                }
                int responseCode = conn.getResponseCode();
                NuLog.dDebug(TAG, "download2 responseCode=" + responseCode);
                if (responseCode == 200) {
                    istream = conn.getInputStream();
                    // getContentLength gives -1 when the server sends no length; the byte total
                    // below then never matches, and the call returns RESULT_FAIL_INCOMPLETE.
                    length = conn.getContentLength();
                    if (fileName != null && fileName.equals("")) {
                        File vfile = new File(fileName);
                        if (vfile.exists()) {
                            vfile.delete();
                            NuLog.dDebug(TAG, "file is exists");
                        }
                    }
                    // FileOutputStream truncates an existing file; a null fileName throws
                    // NullPointerException, which the general catch turns into RESULT_FAIL.
                    fout = new FileOutputStream(new File(fileName));
                    byte[] buf = new byte[DEFAULT_BUF_LEN];
                    int readSize = 0;
                    int totalSize = 0;
                    // Copies chunks of up to DEFAULT_BUF_LEN until end of stream, counting bytes:
                    // for example, 20 000 bytes arrive as 8192 + 8192 + 3616.
                    while ((readSize = istream.read(buf)) != -1) {
                        totalSize += readSize;
                        fout.write(buf, 0, readSize);
                    }
                    // A count mismatch returns RESULT_FAIL_INCOMPLETE without retrying, and the
                    // partial file stays on disk.
                    if (totalSize == length) {
                        return RESULT_SUCC;
                    } else {
                        return RESULT_FAIL_INCOMPLETE;
                    }
                } else if (responseCode == 301 || responseCode == 302) {
                    tempUrl = conn.getHeaderField("Location");
                    cookie = conn.getHeaderField("Set-Cookie");
                } else {
                    //other
                    break;
                }
            } catch (IOException e) {
                // Timeouts and network errors move on to the next attempt with the same URL.
                NuLog.dDebug(TAG, "Download2 IOException!e=" + e.getMessage()
                        + ",url=" + tempUrl);
            } catch (Exception e) {
                // Any other exception ends the loop, which leads to RESULT_FAIL.
                NuLog.w(TAG, "Download2 Exception!e=" + e.getMessage()
                        + ",url=" + tempUrl);
                break;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                closeIO(istream);
                closeIO(fout);
            }
        }
        NuLog.dDebug(TAG, "download2 failure!url=" + tempUrl);
        // Returned when the attempts run out, when a status other than 200, 301 or 302 arrives, or
        // after a non-IO exception.
        return RESULT_FAIL;
    }

    /**
     * Close io
     *
     * @param closeable
     */
    public void closeIO(Closeable closeable) {
        // Accepts null and swallows close failures, so cleanup in finally blocks never replaces
        // the method's result or exception.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }


    /**
     * Keeps the raw text only if UTF-8 encoding throws; a null argument makes URLEncoder throw
     * NullPointerException instead.
     */
    private static String encodeData(String data) {
        String encodedData = data;
        try {
            encodedData = URLEncoder.encode(data, UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            // ignore
        }
        return encodedData;
    }

    /**
     * Joins URL-encoded key=value pairs with & in HashMap iteration order, which is not insertion
     * order: for example, {"a": "1", "b": "x y"} may give a=1&b=x+y.
     */
    private static String getPostFormData(HashMap<String, String> params) {
        if (params == null || params.size() == 0) {
            return "";
        }
        final StringBuffer sb = new StringBuffer();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The first flag makes & appear only between pairs, never before the first or after
            // the last.
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }
            sb.append(encodeData(entry.getKey()));
            sb.append("=");
            sb.append(encodeData(entry.getValue()));
        }
        return sb.toString();
    }


    /**
     * readLine strips line terminators, so "a\nb" becomes "ab"; closing the reader also closes the
     * wrapped input stream.
     */
    private String convertInputStreamToString(InputStream inputStream, Charset charset) throws IOException {
        StringBuilder result = new StringBuilder();
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(inputStream, charset));
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
        } finally {
            closeIO(reader);
        }

        return result.toString();
    }

    /**
     * Runs requestSync on a worker thread and calls the callback on that same thread, since
     * onPostExecute is not overridden, so callers must post any UI work to the main thread.
     */
    private class RequestDataTask extends AsyncTask<Object, Object, Object> {
        private HashMap<String, String> mParams;
        private NuCallback mCallback;

        RequestDataTask(HashMap<String, String> params, NuCallback callback) {
            mParams = params;
            mCallback = callback;
        }

        @Override
        protected Object doInBackground(Object... params) {
            String result = requestSync(mParams);
            if (mCallback != null) {
                // Failure here means requestSync returned null, whatever the cause, so the
                // callback only ever sees RESULT_FAIL with a fixed message.
                if (result != null) {
                    mCallback.onSuccess(result);
                } else {
                    mCallback.onFailure(RESULT_FAIL, "request failure");
                }
            }
            return null;
        }
    }

    /**
     * Works like RequestDataTask but calls downloadPictureSync: a null bitmap, whether from a
     * network failure or an undecodable body, becomes onFailure with RESULT_FAIL.
     */
    private class DownloadPictureTask extends AsyncTask<Object, Object, Object> {

        private NuBitmapCallback mCallback;

        DownloadPictureTask(NuBitmapCallback callback) {
            mCallback = callback;
        }

        @Override
        protected Object doInBackground(Object... params) {
            Bitmap bitmap = downloadPictureSync();
            if (mCallback != null) {
                if (bitmap != null) {
                    mCallback.onSuccess(bitmap);
                } else {
                    mCallback.onFailure(RESULT_FAIL, "download failure");
                }
            }
            return null;
        }
    }
}
