/*
 * Base for file transfer requests. The constructor captures the URL, session id, timeouts, retry
 * count, body and progress listener, and two final methods issue a GET or PUT through a
 * ProdHttpClient obtained from HttpClientFactory. Each call copies the given parameter map into
 * the client's headers, hands the stored fields and a progress listener to the client, and returns
 * the JSON it yields. Subclasses build the header map in prepareParams and consume results in
 * onResponse.
 */
package app.cache.transfer;

import android.util.Log;

import app.api.HttpClientFactory;
import app.api.request.FileTransferTask;
import app.net.error.ApiException;
import app.net.task.TaskResult;
import app.upload.listener.ProgressListener;
import app.util.CloudUtils;
import app.util2.Logger;
import net.jalvovia.prod.ProdHttpClient;

import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class FileTransferProcessor
{
	public String url;
	public HashMap<String, String> headers;
	public String sessionId;

	public long timeout;
	public long readTimeout;
	public boolean useCache;

	public final Object body;
	public int retryCount;
	public TaskResult result;
	public final ProgressListener callback;
	
	public FileTransferProcessor(String url, HashMap<String, String> headers, String sessionId, long timeout, long readTimeout,
			boolean useCache, Object body, int retryCount, final ProgressListener callback) {	
		this.url = url;		
		this.headers = headers;
		this.sessionId = sessionId;
		
		this.timeout = timeout;
		this.readTimeout = readTimeout;
		
		this.useCache = useCache;
		
		this.body = body;
		this.retryCount = retryCount;
		// Each instance starts with its own empty TaskResult.
		this.result = new TaskResult();

		this.callback = callback;
	}

	public abstract HashMap<String, String> prepareParams(HashMap<String, String> headers);

	public final JSONObject performUserRequestThroughGet2(HashMap<String, String> params, final String name, final ProgressListener callback)
		throws ApiException
	{
		JSONObject object = null;
		FileTransferTask doTask = null;
		ProdHttpClient client = null;
		HashMap<String, String> headers = null;
		
		// Both params and name must be non-null, and name is used only for this check. Otherwise
		// no request is made, an error is logged and null is returned.
		if((params != null) && (name != null)) {
			try {
				doTask = (FileTransferTask) this;
				client = (ProdHttpClient) HttpClientFactory.getInstance().createHttpClient();
				// setTimeouts is called only for a positive retryCount.
				if(this.retryCount > 0) {
					client.setTimeouts(this.retryCount);
				}
				
	            headers = params;
	            // Every params entry is copied into the client's headers before the request.
	            for(Map.Entry<String, String> entry : headers.entrySet()) {
	                client.headers.put(entry.getKey(), entry.getValue());
	            }

				// The GET passes only the timeout field, while the PUT variant below also passes
				// readTimeout.
				object = client.getForBinary(this.url, this.sessionId, this.timeout, this.body, callback);
			} catch(ApiException e) {
				// An interruption, seen as an InterruptedIOException cause or a set interrupt flag
				// on the current thread, is logged at info, and any other failure at warn. Both
				// paths rethrow the same exception to the caller.
				if(((e.getCause() instanceof InterruptedIOException)) || (Thread.currentThread().isInterrupted())) {
					if(Logger.isLoggable(Log.INFO)) {
						Logger.info("ProdApiProcForFileTransfer", "Thread[" +  Thread.currentThread().getId() + "] performUserRequestThroughGet(): [Interrupted: " + e + "]", e);
					}
				} else {
					if(Logger.isLoggable(Log.WARN)) {
						Logger.warn("ProdApiProcForFileTransfer", "[performUserRequestThroughGet] failed. " + CloudUtils.getThreadSignature(), e);
					}
				}
				throw e;
			}
		} else {
			if(Logger.isLoggable(Log.ERROR)) {
				Logger.error("ProdApiProcForFileTransfer", "performUserRequestThroughGet() requestMsg is null");
			}
		}

		return object;
	}

	public final JSONObject performUserRequestThroughPut2(HashMap<String, String> params, final String name, final ProgressListener callback)
			throws ApiException
		{
			JSONObject object = null;
			FileTransferTask doTask = null;
			ProdHttpClient client = null;
			HashMap<String, String> headers = null;
			
			// This has the same precondition as the GET variant: a null params or name skips the
			// request and returns null.
			if((params != null) && (name != null)) {
				try {
					doTask = (FileTransferTask) this;
					client = (ProdHttpClient) HttpClientFactory.getInstance().createHttpClient();
					if(this.retryCount > 0) {
						client.setTimeouts(this.retryCount);
					}
					
		            headers = params;
		            for(Map.Entry<String, String> entry : headers.entrySet()) {
		                client.headers.put(entry.getKey(), entry.getValue());
		            }
	
					// This differs from the GET path only here, because putForBinary2 also
					// receives readTimeout.
					object = client.putForBinary2(this.url, this.sessionId, this.timeout, this.readTimeout, this.body, callback);
				} catch(ApiException e) {
					if(((e.getCause() instanceof InterruptedIOException)) || (Thread.currentThread().isInterrupted())) {
						if(Logger.isLoggable(Log.INFO)) {
							Logger.info("ProdApiProcForFileTransfer", "Thread[" +  Thread.currentThread().getId() + "] performUserRequestThroughPut(): [Interrupted: " + e + "]", e);
						}
					} else {
						if(Logger.isLoggable(Log.WARN)) {
							Logger.warn("ProdApiProcForFileTransfer", "[performUserRequestThroughPut] failed. " + CloudUtils.getThreadSignature(), e);
						}
					}
					throw e;
				}
			} else {
				if(Logger.isLoggable(Log.ERROR)) {
					Logger.error("ProdApiProcForFileTransfer", "performUserRequestThroughPut() requestMsg is null");
				}
			}
	
			return object;
		}
	

	/**
	 * Subclass hook receiving a response object and a type code.
	 */
	public abstract void onResponse(JSONObject object, int type);
}
