/*
 * Holds a result string and a result code, both null until set; JSON, query-string and clone
 * support come from SSOBaseModel.
 */
package tid.sktelecom.ssolib.model;

public class HttpSyncResponse extends SSOBaseModel {
	
	public String mResult = null;
	public String mResultCode = null;
	
	public String getResult() {
		return mResult;
	}
	
	public void setResult(String result) {
		mResult = result;
	}
	
	public String getResultCode() {
		return mResultCode;
	}

	public void setResultCode(String resultCode) {
		mResultCode = resultCode;
	}
}
