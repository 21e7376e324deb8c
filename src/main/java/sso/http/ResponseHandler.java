/*
 * Runs on the request's worker looper and drives a single request. Message 1001 starts the network
 * call, and 2001, 2002 and 2003 carry its outcome, which is passed to the dispatcher's handler
 * before the worker is shut down.
 */
package sso.http;

import android.os.Handler;
import android.os.Message;

import app.sso.auth.SsoLog;

public class ResponseHandler extends Handler {
	public final RequestThread requestThread;
	
	
	
	public ResponseHandler(RequestThread requestThread) {
		super();
		this.requestThread = requestThread;
	}

	
	
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		SsoLog.logDebug("conn_seq[" + requestThread.requester.connSeq + "] what=" + msg.what + ", mStopRequest=" + requestThread.requester.stopRequested);
		
		HttpRequester requester = requestThread.requester;
		// destroy 되는 경우 
		if (requester.stopRequested) {
			// A stop request ends the worker on whatever message arrives next, without sending any
			// result.
			HttpRequester.shutdown(requester);
			return;
		}
		
		Handler handler = null;
		switch (msg.what) {
			// 요청 시작
			case 1001: {
				// send runs on this worker thread and posts its outcome back to this handler as
				// 2001, 2002 or 2003.
				requester.send(requestThread.url, requestThread.method);
				break;
			}
			case 2001:
			case 2002:
				// result
				if (requestThread.dispatcher != null && requestThread.dispatcher.handler != null) {
					handler = requestThread.dispatcher.handler;
					// Copies the code and payload into a message for the dispatcher's handler,
					// which maps 2001, 2002 and 2003 to OK, FAIL and SSL_VERIFY_FAIL.
					Message reply = handler.obtainMessage(msg.what, msg.obj);
					requestThread.dispatcher.handler.sendMessage(reply);
				}
				HttpRequester.shutdown(requester);
				break;
			// ssl 인증 실패
			case 2003:
				if (requestThread.dispatcher != null && requestThread.dispatcher.handler != null) {
					handler = requestThread.dispatcher.handler;
					Message reply = handler.obtainMessage(msg.what, msg.obj);
					requestThread.dispatcher.handler.sendMessage(reply);
				}
				HttpRequester.shutdown(requester);
				break;
			default:
				// Other codes are ignored and leave the looper running.
				return;
		}
	}
}
