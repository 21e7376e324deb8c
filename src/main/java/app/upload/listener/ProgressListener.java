/*
 * Progress callback receiving a whole-number percent, the bytes processed so far and the total
 * size.
 */
package app.upload.listener;

public interface ProgressListener {
	void onProgress(int progress, long processed, long sum);
}
