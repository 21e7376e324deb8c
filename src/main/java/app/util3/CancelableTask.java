package app.util3;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

import e.a.a.b.a.support.ExecutableTask;

/** Task that implements {@link TaskRegistry.Cancelable}, so it can be cancelled together with its task group.
 * @param <Params>
 * @param <Progress>
 * @param <Result>
 */
public abstract class CancelableTask<Params, Progress, Result> extends ExecutableTask<Params, Progress, Result>
		implements TaskRegistry.Cancelable {

	@Override
	public boolean isDone() {
		// Only FINISHED counts as done, so a TaskGroup keeps pending and running tasks.
		return getStatus() == AsyncTask.Status.FINISHED;
	}

	@Override
	public void cancelWithGroup() {
		// true lets cancel interrupt the thread that runs the task.
		this.cancel(true);
	}

	public CancelableTask<Params, Progress, Result> stopAndReturn() {
		super.executeDefault();
		return this;
	}

	public void stop() {
		super.executeDefault();
	}

	/**
	 * Returns this so the call can be chained.
	 */
	final public CancelableTask<Params, Progress, Result> executeOn(Executor exec, Params... params) {
		super.executeOnExecutor(exec, params);
		return this;
	}

	@Override
	public ExecutableTask<Params, Progress, Result> executeDefault() {
		super.executeDefault();
		return this;
	}
}
