/*
 * AsyncTask base whose helpers start the task on the shared thread pool on SDK 11 and higher, so
 * tasks can run concurrently. On older SDKs they fall back to plain execute. Both helpers return
 * this for chaining.
 */
package e.a.a.b.a.support;

import android.os.AsyncTask;

import e.a.a.b.a.device.DeviceProfile;

public abstract class ExecutableTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    public ExecutableTask<Params, Progress, Result> executeParallel(Params... paramsArr) {
        if (DeviceProfile.sdkVersion >= 11) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, paramsArr);
        } else {
            execute(paramsArr);
        }
        return this;
    }

    public ExecutableTask<Params, Progress, Result> executeDefault() {
        if (DeviceProfile.sdkVersion >= 11) {
            // The default variant starts the task with a null parameter array.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        } else {
            super.execute((Params[]) null);
        }
        return this;
    }
}
