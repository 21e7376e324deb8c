/*
 * Carries the values a third-party request needs (client id and secret, a nonce, a server URL and
 * a timestamp) as public strings with plain accessors and no checks, so null or empty values pass
 * through unchanged.
 */
package tid.sktelecom.ssolib.model;

public class SSOThirdPartyRequest extends SSOBaseModel {

	public String client_id;
	public String client_secret;
	public String nonce;
	public String serverUrl;
	public String timestamp;

	public String getClientId() {
		return client_id;
	}

	public String getClientSecret() {
		return client_secret;
	}

	public String getNonce() {
		return nonce;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setClientId(String client_id) {
		this.client_id = client_id;
	}

	public void setClientSecret(String client_secret) {
		this.client_secret = client_secret;
	}

	public void setNonce(String nonce) {
		this.nonce = nonce;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

}
