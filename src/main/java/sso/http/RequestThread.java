package sso.http;

import android.os.Looper;

/**
 * <br/>
 * This Class will be set Message Loop, which will handle the response.
 *
 */
public class RequestThread implements Runnable {
	/** HttpRequester 전송객체 */  
	public final HttpRequester requester;
	/** 접속 URL */  
	public final String url;
	/** method type */  
	public final HttpRequester.RequestMethod method;
	/** worker thread 요청 결과 전송객체 */  
	public final ResultDispatcher dispatcher;
	
	
	
	/**
	 * Constructor
	 * @param requester
	 * @param url
	 * @param method
	 */
	public RequestThread (HttpRequester requester, String url, HttpRequester.RequestMethod method, ResultDispatcher dispatcher) {
		this.requester = requester;
		this.url = url;
		this.method = method;
		this.dispatcher = dispatcher;
	}
	


	public void run() {
		// The looper and handler are created on the worker thread, so send and every result
		// message run here.
		Looper.prepare();
		
		requester.connSeq = requester.nextSeq();
		requester.looper = Looper.myLooper();
		requester.handler = new ResponseHandler(this);
		// 요청 시작 메시지
		requester.handler.sendEmptyMessage(1001);
		
		// This blocks until shutdown quits the looper.
		Looper.loop();
	}
}
