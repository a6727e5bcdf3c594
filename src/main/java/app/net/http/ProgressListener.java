/*
 * Gets the bytes read so far, the expected length and whether the stream ended.
 */
package app.net.http;

public interface ProgressListener {

  void onProgress( long byteRead, long contentLength, boolean done);
}
