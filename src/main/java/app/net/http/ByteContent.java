/*
 * Wraps a byte array and rejects null at construction with an IllegalArgumentException.
 */
package app.net.http;

public class ByteContent {
    public final byte[] data;

    public ByteContent(byte[] bArr) {
        if (bArr != null) {
            this.data = bArr;
            return;
        }
        throw new IllegalArgumentException("Source data may not be null");
    }
}
