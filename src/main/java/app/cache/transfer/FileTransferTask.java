/*
 * Runnable template for a transfer. run calls the preExecute hook, gathers parameters, body and
 * timeouts from abstract getters, and builds and executes a connection through RangeTransferTask's
 * static factory. It always ends with postExecute, passing the outcome code and message plus any
 * JSON body.
 */
package app.cache.transfer;

import android.util.Log;

import app.api.request.RangeTransferTask;
import app.net.task.ApiResult;
import app.net.task.TaskResult;
import app.util.CloudUtils;
import app.util2.Logger;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class FileTransferTask implements Runnable
{
	public String url;
	public String headers;
	public String body;
	public String key;

	public TaskResult result;
	
	public FileTransferTask(final String url, final String headers, final String body, final String key, int retryCount)
	{
		this.url = url;
		this.headers = headers;
		this.body = body;
		this.key = key;
	}

	public abstract HashMap<String, String> getParams();
	public abstract long getReadTimeout();
	public abstract long getConnectTimeout();
	public abstract String getBody();

	/**
	 * Returning a result with a non-zero code makes run skip the request, while the default passes
	 * the incoming result through unchanged.
	 */
	public ApiResult preExecute(ApiResult result)
	{
		if(Logger.isLoggable(Log.INFO)) {
			Logger.info("ProdApiProcRunnableForFileTransfer", "doInBackgroundPreExecute()" + CloudUtils.getThreadSignature());
		}
		return result;
	}

	@Override
	public void run()
	{
		if(Logger.isLoggable(Log.INFO)) {
			Logger.info("ProdApiProcRunnableForFileTransfer", "run()" + CloudUtils.getThreadSignature());
		}

		JSONObject object = null;

		ApiResult result = this.preExecute(new ApiResult(0, null));
		if(result.code == 0) {
			HashMap<String, String> params = this.getParams();
			// A null parameter map skips the request and reports code 111 with no message.
			if(params != null) {
				String body = this.getBody();
				long readTimeout = this.getReadTimeout();
				long connectTimeout = this.getConnectTimeout();

				// run relies on the runtime object being a RangeTransferTask, whose fields supply
				// the URL, headers, body, key, upload, network type and config.
				RangeTransferTask task = (RangeTransferTask) this;
				// The executed TaskResult is kept in this.result, and its code, message and body
				// feed the ApiResult and the JSON handed to postExecute.
				result.code = (this.result = RangeTransferTask.connectionFactory.create(task.url, task.headers,
						task.body, task.key, params,
						body, readTimeout, connectTimeout, task.upload, task.networkType, task.config)
					.execute()).code;
				result.message = this.result.message;
				object = this.result.body;
			} else {
				result.code = 111;
				result.message = null;
			}
		} else {
			if(Logger.isLoggable(Log.INFO)) {
				Logger.info("ProdApiProcRunnableForFileTransfer", "doInBackground() doInBackgroundPreExecute return " + result);
			}
		}

		this.postExecute(result, object);
	}

	public ApiResult postExecute(ApiResult result, JSONObject object)
    {
		if(Logger.isLoggable(Log.INFO)) {
			Logger.info("ProdApiProcRunnableForFileTransfer", "doInBackgroundPostExecute()" + CloudUtils.getThreadSignature());
		}
        return result;
    }
}
