package sso.http;

import android.os.Handler;
import android.os.Message;

import app.sso.auth.SsoLog;

/**
 * HTTP 요청을 처리한 결과를 반환하기 위한 핸들러.
 */
public class ResultDispatcher {
	/** 결과 리스너  */  
	public ResultListener listener;
	
	/** 메시징 핸들러  */
	public Handler handler = new Handler() {
		// The Handler binds to the looper of the thread that builds the dispatcher. The listener
		// runs on that thread, which must have a looper.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			SsoLog.logDebug("what=" + msg.what);
			
			// Codes map to "OK", "FAIL" and "SSL_VERIFY_FAIL". Other codes are ignored, and a null
			// listener throws here.
			switch (msg.what) {
				case 2001: {
					listener.onResult("OK", (String) msg.obj);
					break;
				}
				case 2002: {
					listener.onResult("FAIL", (String) msg.obj);
					break;
				}
				// ssl 인증 실패
				case 2003: {
					listener.onResult("SSL_VERIFY_FAIL", (String) msg.obj);
					break;
				}
				default:
					return;
			}
		}
	};



	/**
	 * Constructor
	 * @param listener
	 */
	public ResultDispatcher (ResultListener listener) {
		this.listener = listener;
	}
	
	
	/**
	 * 요청 결과 상태와 결과 문자열을 전달받는다.
	 */
	public static interface ResultListener {
		public void onResult(String status, String result);
	}
}
