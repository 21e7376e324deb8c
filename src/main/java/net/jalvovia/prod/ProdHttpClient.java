/*
 * Wraps an API client to add three things: logging around JSON POSTs, a GET that streams a
 * response body into a file with resume and progress support, and a PUT that uploads part of a
 * file and parses the JSON reply. Both binary methods build a Request that copies the inherited
 * headers and the caller's tag. They run it through the inherited execute, then cast the result to
 * HttpResponse to reach its HttpURLConnection, which is disconnected in finally. Failures become
 * ApiException with string codes: "900" client, "901" network, "903" HTTP or parse, "904" out of
 * memory.
 */
package net.jalvovia.prod;

import android.os.Build;
import android.util.Log;
import android.util.Pair;

import e.a.a.b.a.device.DeviceProfile;
import app.http.request.PartFactory;
import app.http.request.Request;
import app.http.request.ResponseCallback;
import app.net.client.ApiClient;
import app.net.error.ApiException;
import app.net.http.HttpResponse;
import app.net.task.ResponseUtils;
import app.upload.file.ProgressEntity;
import app.upload.file.ProgressFileEntity;
import app.upload.listener.ProgressListener;
import app.util2.CommonUtils;
import app.util2.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ProdHttpClient extends ApiClient {

    public ProdHttpClient(PartFactory partFactory) {
        super(0, partFactory);
    }

    @Override
    public Pair<JSONObject, byte[]> postForJson(String url, JSONObject body) throws ApiException {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("ProdHttpClient", "Post url: " + url + "\n\tbody: " + body);
        }
        Pair<JSONObject, byte[]> result = super.postForJson(url, body);
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("ProdHttpClient", "result: " + result.first + " | " + result.second);
        }
        return result;
    }

    /**
     * Adds no Range header of its own; startOffset only affects counting and append mode when the
     * server answers 206.
     */
    public JSONObject getForBinary(String url, String filePath,
        long startOffset, Object tag, ProgressListener progressListener) throws ApiException {

        boolean isJson = false;
        Request.RequestBuilder builder = new Request.RequestBuilder();
        builder.method("GET", null);
        builder.url(url);
        builder.headers.putAll(headers);
        builder.tag = tag;

        ResponseCallback response = execute(builder.build());
        // The cast requires execute to return an HttpResponse, because the connection and status
        // code are read from it.
        HttpResponse httpResponse = (HttpResponse) response;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            HttpURLConnection connection = httpResponse.connection;

            String contentType = connection.getContentType();
            // A JSON content type short-circuits the download: the body is parsed and returned,
            // and nothing is written to filePath.
            if (contentType != null && contentType.contains("application/json")) {
                isJson = true;
            }

            if (isJson) {
                String body = ResponseUtils.readBody(httpResponse);
                body = body.trim();
                // A body starting with "[" still reaches new JSONObject, which throws
                // JSONException, and the catch below maps that to 903.
                if (body.startsWith("{") || body.startsWith("[")) {
                    return new JSONObject(body);
                } else {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.error("ProdHttpClient", "postForJSON() Response is not JSON type: " + body);
                    }
                    throw new ApiException("903", "HTTP error");
                }
            }

            File file = new File(filePath);
            File parentFile = file.getParentFile();
            // A failed mkdirs is only logged, so the later FileOutputStream fails with
            // FileNotFoundException, an IOException that maps to 901. A filePath with no parent
            // makes parentFile null, and the resulting NullPointerException maps to 900.
            if (!parentFile.exists()) {
                if (!parentFile.mkdirs() && Logger.isLoggable(Log.ERROR)) {
                    Logger.error("ProdHttpClient", "Failed to make dir. - " + parentFile);
                }
            }
            byte[] buffer = new byte[4096];
            long contentLength;
            int statusCode = httpResponse.getStatusCode();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentLength = connection.getContentLengthLong();
            } else {
                try {
                    // Without the header, parseLong(null) throws NumberFormatException, so
                    // contentLength becomes -1, meaning unknown.
                    contentLength = Long.parseLong(connection.getHeaderField("Content-Length"));
                } catch (NumberFormatException e) {
                    contentLength = -1;
                }
            }

            // For a partial response the total size comes from the Content-Range header
            long length = contentLength;
            if (statusCode == HttpURLConnection.HTTP_PARTIAL) {
                String contentRange = connection.getHeaderField("Content-Range");
                // For "bytes 500-999/1000" the text after the slash gives 1000. A "*" total or no
                // slash leaves -1 and ends in 903, and a missing header throws
                // NullPointerException, which maps to 900.
                int contentRangeIdx = contentRange.indexOf("/");
                length = -1;
                if (contentRangeIdx >= 0) {
                    try {
                        length = Long.parseLong(contentRange.substring(contentRangeIdx + 1));
                    } catch (NumberFormatException ignore) {
                    }
                }

                if (length == -1) {
                    throw new ApiException("903", "HTTP error", null);
                }
            }

            // For a partial response counting starts at startOffset, so progress covers the whole
            // file. With offset 500, total 1000 and 250 bytes read, the listener sees 75%.
            long processedSize = statusCode == HttpURLConnection.HTTP_PARTIAL ? startOffset : 0;
            long step = 0L;

            // progressSize is the percent threshold the next report must pass. unitSize is the
            // minimum gap between reports.
            step = ProgressFileEntity.computeStepSize(length);
            long progressSize = step;
            long unitSize = step;

            bis = new BufferedInputStream(httpResponse.getInputStream());
            int sizeRead = 0;
            if (statusCode == HttpURLConnection.HTTP_PARTIAL) {
                // A 206 with startOffset 0 truncates like a full response; only a positive offset
                // appends.
                bos = new BufferedOutputStream(new FileOutputStream(filePath, startOffset > 0));
            } else {
                bos = new BufferedOutputStream(new FileOutputStream(filePath));
            }
            // The copy stops at contentLength or at end of stream, whichever comes first. Without a
            // known contentLength it runs to end of stream. A short read is only logged below.
            while (sizeRead < contentLength || contentLength < 0) {
                // Never asks for more than the bytes left: with contentLength 10000 and 8192
                // already read, fetchSize is 1808.
                int fetchSize = contentLength < 0 ? buffer.length : (int) Math.min((contentLength - sizeRead), buffer.length);
                int sizeReadTemp = bis.read(buffer, 0, fetchSize);
                if (sizeReadTemp == -1) {
                    break;
                }

                sizeRead += sizeReadTemp;
                processedSize += sizeReadTemp;
                if(progressListener != null) {
                    int percent = Math.round((float)processedSize / (float)length * 100);
                    // With a step of 10, a percent of 12 is reported and moves the threshold to
                    // max(12, 20) = 20, so the next report needs more than 20.
                    if (percent > progressSize) {
                        progressSize = Math.max(percent, progressSize + unitSize);
                        progressListener.onProgress(percent, processedSize, length);
                    }
                }

                // Checked after each chunk is read but before it is written, so the chunk read
                // when an interrupt lands is dropped, and the call fails with 900.
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedIOException("Current Thread has been interrupted");
                }
                bos.write(buffer, 0, sizeReadTemp);
            }

            // A short read does not fail the call; the success template is still returned.
            if (sizeRead < contentLength) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.warn("ProdHttpClient", "[getForBinary] not enough read. contentLength : " + contentLength + ", totalReadLength : " + sizeRead);
                }
            }

            if(progressListener != null) {
                // The final 100 is sent whenever a listener exists, even after a short read.
                progressListener.onProgress(100, processedSize, length);
            }

            // Flushed here so buffered bytes reach the file before closeQuietly runs in finally.
            bos.flush();
        } catch(InterruptedIOException e) {
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info("ProdHttpClient", "[getForBinary] failed to get " + url + ".\n" + "filePath: " + filePath + ", startOffset: " + startOffset, e);
            }
            throw new ApiException("900", "Client error", e);
        } catch(IOException e) {
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info("ProdHttpClient", "[getForBinary] failed to get " + url + ".\n" + "filePath: " + filePath + ", startOffset: " + startOffset, e);
            }
            // ENOSPC in the message means the device ran out of space, which is treated as a
            // client error rather than a network one.
            if(e.getMessage() != null && e.getMessage().contains("ENOSPC")) {
                throw new ApiException("900", "Client error", e);
            }
            throw new ApiException("901", "Network error", e);
        } catch(JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ProdHttpClient", "[getForBinary] failed to get " + url, e);
            }
            throw new ApiException("903", "HTTP error", e);
        } catch(NullPointerException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ProdHttpClient", "getForBinary " + url + " - [Fail: NullPointerException]\ndetails exception : ", e);
            }
            throw new ApiException("900", "Client error", e);
        } catch(OutOfMemoryError e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.warn("ProdHttpClient", "getForBinary " + url + " - [Fail: OutOfMemoryError]" + "\ndetails error : ", e);
            }
            throw new ApiException("904", "Out of Memory error", e);
        } finally {
            CommonUtils.closeQuietly(bis);
            CommonUtils.closeQuietly(bos);

            // Runs on every path, including the early JSON return.
            httpResponse.connection.disconnect();
        }
        // Every successful download returns the same shared instance.
        return RESPONSE_TEMPLATE;
    }

    /**
     * Holds {"HEADER":{"RET_CODE":0},"BODY":{}}, filled once by the static block below.
     */
    public static final JSONObject RESPONSE_TEMPLATE = new JSONObject();

    static {
        JSONObject header = new JSONObject();
        try {
            header.put("RET_CODE", 0);

            RESPONSE_TEMPLATE.put("HEADER", header);
            RESPONSE_TEMPLATE.put("BODY", new JSONObject());
        } catch (JSONException e) {
        }
    }

    /**
     * ProgressEntity reads contentLength bytes of uploadFilePath from uploadStartPos and reports
     * upload progress to listener. The reply must be a JSON object.
     */
    public JSONObject putForBinary2(String url, String uploadFilePath, long uploadStartPos, long contentLength, Object tag, ProgressListener listener) throws ApiException {
        String responseBody = null;
        Request request;
        try {
            final ProgressEntity entity = new ProgressEntity(uploadFilePath, uploadStartPos, contentLength, listener);
            final Request.RequestBuilder builder = new Request.RequestBuilder();
            builder.method("PUT", entity);
            builder.url(url);
            builder.headers.putAll(headers);
            builder.tag = tag;
            request = builder.build();
        } catch (OutOfMemoryError e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.warn("ProdHttpClient", "putForBinary " + url + " - [Fail: OutOfMemoryError]", e);
            }
            // Asks for a system GC before reporting 904, since the failure came from building the
            // entity and request.
            DeviceProfile.getInstance().launchSystemGc();
            throw new ApiException("904", "Out of Memory error");
        }

        ResponseCallback response = null;
        try {
            response = execute(request);
        } catch (ApiException e) {
            final File f = new File(uploadFilePath);
            // If execute failed on an IOException and the source file is gone, the error becomes
            // 900 carrying a FileNotFoundException with the absolute path. Any other ApiException
            // is rethrown unchanged.
            if (e.getCause() instanceof IOException && !f.exists()) {
                throw new ApiException("900", "Client error", new FileNotFoundException(f.getAbsolutePath()));
            }

            throw e;
        }

        try {
            responseBody = ResponseUtils.readBody(response);
            responseBody = responseBody.trim();
            // Only bodies starting with "{" or "[" are parsed; other text fails with 903, and a
            // top-level array fails in JSONObject and also becomes 903.
            if (responseBody.startsWith("{") || responseBody.startsWith("[")) {
                return new JSONObject(responseBody);
            } else {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("ProdHttpClient", "putForBinary() Response is not JSON type: " + responseBody);
                }
                throw new ApiException("903", "HTTP error");
            }
        } catch (IOException e) {
            // An IOException whose message is exactly "Out of Memory error" maps to 904; every
            // other IOException maps to 901. Unlike in getForBinary, no cause is attached.
            if ("Out of Memory error".equals(e.getMessage())) {
                throw new ApiException("904", "Out of Memory error");
            }
            throw new ApiException("901", "Network error");
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ProdHttpClient", "putForBinary " + url + " - [Fail: JSONException]" + "\ndetails : " + responseBody + "\ndetails exception : ", e);
            }
            throw new ApiException("903", "HTTP error");
        } catch (NullPointerException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ProdHttpClient", "putForBinary " + url + " - [Fail: NullPointerException]" + "\ndetails : " + responseBody + "\ndetails exception : ", e);
            }
            throw new ApiException("900", "Client error");
        } catch (OutOfMemoryError e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.warn("ProdHttpClient", "putForBinary " + url + " - [Fail: OutOfMemoryError]" + "\ndetails : " + responseBody + "\ndetails error : " , e);
            }
            throw new ApiException("904", "Out of Memory error");
        } finally {
            ((HttpResponse) response).connection.disconnect();
        }
    }
}
