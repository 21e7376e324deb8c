/*
 * Serializes a JSONObject once, at construction, into UTF-8 bytes and sends those bytes as an
 * application/json body. Length and written content both come from the stored bytes, so later
 * edits to the JSONObject change toString but not what is sent.
 */
package app.net.http.body;

import app.net.http.ByteContent;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequestBody extends AbstractRequestBody {
    /**
     * Evaluates to "application/json;charset=utf-8".
     */
    public static final String CONTENT_TYPE = String.format("application/json;charset=%s", "utf-8");
    public final ByteContent body;
    public JSONObject json = null;

    public JsonRequestBody(JSONObject jSONObject) {
        this.json = jSONObject;
        byte[] bytes;
        try {
            // A null JSONObject throws a NullPointerException here; the catch falls back to the
            // platform default charset.
            bytes = this.json.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException unused) {
            bytes = this.json.toString().getBytes();
        }
        this.body = new ByteContent(bytes);
    }

    @Override // app.http.request.RequestBody
    public String contentType() {
        return CONTENT_TYPE;
    }

    @Override // app.http.request.RequestBody
    public long contentLength() {
        // Counts bytes, not characters: {"a":"é"} has 9 characters but 10 UTF-8 bytes.
        return (long) this.body.data.length;
    }

    @Override // java.lang.Object
    public String toString() {
        try {
            // Pretty-prints with a four-space indent; on a JSONException it falls back to Object's
            // identity string.
            return this.json.toString(4);
        } catch (JSONException unused) {
            return super.toString();
        }
    }

    @Override // app.http.request.RequestBody
    public void writeTo(OutputStream outputStream) throws IOException {
        outputStream.write(this.body.data);
        outputStream.flush();
    }
}
