/*
 * Callback interface that carries only a single integer progress value, with no byte counts.
 */
package app.util3;

public interface ProgressCallback {

	void onProgress(int progress);

}
