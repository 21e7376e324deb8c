/*
 * Holds one parsed SSO server reply: error fields, token and key fields, per-channel data, an app
 * package list and two nested token groups. Each value is a public mutable field with a matching
 * getter and setter. Expiry and the Y/N flags are kept as strings, so callers do any parsing.
 * SSOTokenSet and AccessTokenSet are inner (non-static) classes, so each of their instances is
 * tied to an enclosing SSOResponse. toString renders every scalar field plus the nested groups,
 * list and map as multi-line label:value text.
 */
package tid.sktelecom.ssolib.model;

import java.util.HashMap;

public class SSOResponse extends SSOBaseModel {
	/**
	 * Because this is an inner class, outside code must create it through an existing response, as
	 * in response.new AccessTokenSet(). Its field is public, so the setter and direct assignment
	 * reach the same state.
	 */
	public class AccessTokenSet {
		public String access_token;

		public String getAccessToken() {
			return access_token;
		}

		public void setAccessToken(String access_token) {
			this.access_token = access_token;
		}

		@Override
		public String toString() {
			// A null token prints as the text null, since StringBuffer appends null references
			// that way. The separator lines frame this block when the outer toString embeds it.
			StringBuffer buf = new StringBuffer();
			buf.append("\n======================\n");
			buf.append("access_token:").append(access_token).append("\n");
			buf.append("======================\n");
			return buf.toString();
		}
	}

	/**
	 * Its sso_* fields are separate copies of the outer fields with the same names, so setting one
	 * never changes the other. It also carries create_date and sso_refresh_yn, which the outer
	 * class lacks.
	 */
	public class SSOTokenSet {
		public String sso_login_id;
		public String sso_session_id;
		public String sso_token;
		public String sso_real_yn;
		public String sso_create_date;
		public String local_auto_login_yn;
		public String create_date;
		public String sso_refresh_yn;

		public String getCreateDate() {
			return create_date;
		}

		public String getLocalAutoLoginYN() {
			return local_auto_login_yn;
		}

		public String getSSOCreateDate() {
			return sso_create_date;
		}

		public String getSSOLoginID() {
			return sso_login_id;
		}

		public String getSSORealYN() {
			return sso_real_yn;
		}

		public String getSSORefreshYN() {
			return sso_refresh_yn;
		}

		public String getSSOSessionID() {
			return sso_session_id;
		}

		public String getSSOToken() {
			return sso_token;
		}

		public void setCreateDate(String create_date) {
			this.create_date = create_date;
		}

		public void setLocalAutoLoginYN(String local_auto_login_yn) {
			this.local_auto_login_yn = local_auto_login_yn;
		}

		public void setSSOCreateDate(String sso_create_date) {
			this.sso_create_date = sso_create_date;
		}

		public void setSSOLoginID(String sso_login_id) {
			this.sso_login_id = sso_login_id;
		}

		public void setSSORealYN(String sso_real_yn) {
			this.sso_real_yn = sso_real_yn;
		}

		public void setSSORefreshYN(String sso_refresh_yn) {
			this.sso_refresh_yn = sso_refresh_yn;
		}

		public void setSSOSessionID(String sso_session_id) {
			this.sso_session_id = sso_session_id;
		}

		public void setSSOToken(String sso_token) {
			this.sso_token = sso_token;
		}

		@Override
		public String toString() {
			// Fields print in a fixed order that differs from declaration order, with create_date
			// before sso_refresh_yn and local_auto_login_yn last. Unset fields print as null.
			StringBuffer buf = new StringBuffer();
			buf.append("\n======================\n");
			buf.append("sso_login_id:").append(sso_login_id).append("\n");
			buf.append("sso_session_id:").append(sso_session_id).append("\n");
			buf.append("sso_token:").append(sso_token).append("\n");
			buf.append("sso_real_yn:").append(sso_real_yn).append("\n");
			buf.append("sso_create_date:").append(sso_create_date).append("\n");
			buf.append("create_date:").append(create_date).append("\n");
			buf.append("sso_refresh_yn:").append(sso_refresh_yn).append("\n");
			buf.append("local_auto_login_yn:").append(local_auto_login_yn)
					.append("\n");
			buf.append("======================\n");
			return buf.toString();
		}

	}

	/**
	 * The accessors for error are getErrorCode and setErrorCode, not getError.
	 */
	public String error;
	public String error_description;
	public String token_type;
	public String id_token;
	public String state;
	public String nonce;

	public SSOTokenSet sso_token_set;
	public AccessTokenSet access_token_set;

	/**
	 * These top-level session values are independent of sso_token_set, so readers of the nested
	 * set see nothing written here.
	 */
	public String sso_login_id;
	public String sso_session_id;
	public String sso_token;
	public String sso_real_yn;
	public String sso_create_date;
	public String kid;
	/**
	 * Kept as the raw string; nothing in this class converts it to a number.
	 */
	public String expires_in;
	public String secret_key;
	public String e;
	public String n;
	public String validate_yn;
	public String visible_type;
	public String local_auto_login_yn;
	public String unified_device_id;

	/**
	 * Stays null until setChannelData or getChannelData assigns it.
	 */
	public HashMap<String, String> channel_data;
	public String[] app_pkg_list;

	public AccessTokenSet getAccessTokenSet() {
		return access_token_set;
	}

	/**
	 * Returns the stored array itself, so changes the caller makes to its elements show up in this
	 * response.
	 */
	public String[] getAppPkgList() {
		return app_pkg_list;
	}

	/**
	 * Never returns null: a missing map is replaced by an empty HashMap and stored, so the
	 * caller's puts persist in this response. As a side effect, toString prints an empty
	 * channel_data block after this call, a block it skips while the field is null.
	 */
	public HashMap<String, String> getChannelData() {
		if (channel_data == null)
			channel_data = new HashMap<String, String>();
		return channel_data;
	}

	public String getE() {
		return e;
	}

	public String getErrorCode() {
		return error;
	}

	public String getErrorDescription() {
		return error_description;
	}

	public String getExpiresIn() {
		return expires_in;
	}

	public String getIdToken() {
		return id_token;
	}

	public String getKid() {
		return kid;
	}

	public String getLocalAutoLoginYN() {
		return local_auto_login_yn;
	}

	public String getN() {
		return n;
	}

	public String getNonce() {
		return nonce;
	}

	public String getSSOCreateDate() {
		return sso_create_date;
	}

	public String getSSOLoginID() {
		return sso_login_id;
	}

	public String getSSORealYN() {
		return sso_real_yn;
	}

	public String getSSOSessionID() {
		return sso_session_id;
	}

	public String getSSOToken() {
		return sso_token;
	}

	public SSOTokenSet getSSOTokenSet() {
		return sso_token_set;
	}

	public String getSecretKey() {
		return secret_key;
	}

	public String getState() {
		return state;
	}

	public String getTokenType() {
		return token_type;
	}

	public String getUnifiedDeviceId() {
		return unified_device_id;
	}

	public String getValidateYN() {
		return validate_yn;
	}

	public String getVisibleType() {
		return visible_type;
	}

	public void setAccessTokenSet(AccessTokenSet access_token_set) {
		this.access_token_set = access_token_set;
	}

	public void setAppPkgList(String[] app_pkg_list) {
		this.app_pkg_list = app_pkg_list;
	}

	/**
	 * Accepts null, in which case the next getChannelData creates a fresh empty map.
	 */
	public void setChannelData(HashMap<String, String> channel_data) {
		this.channel_data = channel_data;
	}

	public void setE(String e) {
		this.e = e;
	}

	public void setErrorCode(String error) {
		this.error = error;
	}

	public void setErrorDescription(String error_description) {
		this.error_description = error_description;
	}

	public void setExpiresIn(String expires_in) {
		this.expires_in = expires_in;
	}

	public void setIdToken(String id_token) {
		this.id_token = id_token;
	}

	public void setKid(String kid) {
		this.kid = kid;
	}

	public void setLocalAutoLoginYN(String local_auto_login_yn) {
		this.local_auto_login_yn = local_auto_login_yn;
	}

	public void setN(String n) {
		this.n = n;
	}

	public void setNonce(String nonce) {
		this.nonce = nonce;
	}

	public void setSSOCreateDate(String sso_create_date) {
		this.sso_create_date = sso_create_date;
	}

	public void setSSOLoginID(String sso_login_id) {
		this.sso_login_id = sso_login_id;
	}

	public void setSSORealYN(String sso_real_yn) {
		this.sso_real_yn = sso_real_yn;
	}

	public void setSSOSessionID(String sso_session_id) {
		this.sso_session_id = sso_session_id;
	}

	public void setSSOToken(String sso_token) {
		this.sso_token = sso_token;
	}

	public void setSSOTokenSet(SSOTokenSet sso_token_set) {
		this.sso_token_set = sso_token_set;
	}

	public void setSecretKey(String secret_key) {
		this.secret_key = secret_key;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setTokenType(String token_type) {
		this.token_type = token_type;
	}

	public void setUnifiedDeviceId(String udid) {
		this.unified_device_id = udid;
	}

	public void setValidateYN(String validate_yn) {
		this.validate_yn = validate_yn;
	}

	public void setVisibleType(String visible_type) {
		this.visible_type = visible_type;
	}

	@Override
	public String toString() {
		// Unset strings print as null. sso_token_set always gets a line, printing null or its own
		// framed block from its toString.
		StringBuffer buf = new StringBuffer();
		buf.append("\nerror:")
				.append(error)
				.append("\n")
				.append("error_description:")
				.append(error_description)
				.append("\n")
				.append("token_type:")
				.append(token_type)
				.append("\n")
				.append("id_token:")
				.append(id_token)
				.append("\n")
				.append("state:")
				.append(state)
				.append("\n")
				.append("nonce:")
				.append(nonce)
				.append("\n")
				.append("sso_login_id:")
				.append(sso_login_id)
				.append("\n")
				.append("sso_session_id:")
				.append(sso_session_id)
				.append("\n")
				.append("sso_token:")
				.append(sso_token)
				.append("\n")
				.append("sso_create_date:")
				.append(sso_create_date)
				.append("\n")
				.append("kid:")
				.append(kid)
				.append("\n")
				.append("expires_in:")
				.append(expires_in)
				.append("\n")
				.append("secret_key:")
				.append(secret_key)
				.append("\n")
				.append("e:").append(e).append("\n").append("n:").append(n)
				.append("\n").append("validate_yn:").append(validate_yn)
				.append("\n").append("visible_type:").append(visible_type)
				.append("\n").append("sso_real_yn:").append(sso_real_yn)
				.append("\n").append("local_auto_login_yn:")
				.append(local_auto_login_yn).append("\n").append("sso_token_set:")
				.append(sso_token_set).append("\n")
				.append("unified_device_id:").append(unified_device_id)
				.append("\n");

		// Each package name is followed by a newline, so the first sits right after the opening [
		// marker. An empty array prints just the two markers back to back.
		if (app_pkg_list != null) {
			buf.append("app_pkg_list:\n");
			buf.append("======================[");
			for (int i = 0; i < app_pkg_list.length; i++) {
				buf.append(app_pkg_list[i]);
				buf.append("\n");
			}
			buf.append("======================]\n");
		}

		// HashMap.toString gives {key=value, ...} in hash order rather than insertion order.
		if (channel_data != null) {
			buf.append("channel_data:\n");
			buf.append("======================\n");
			buf.append(channel_data);
			buf.append("\n======================\n");
		}

		// Appended only when present, unlike sso_token_set above, which prints a line even when
		// null.
		if (access_token_set != null) {
			buf.append("accessTokenSet:");
			buf.append(access_token_set);
		}
		
		return buf.toString();
	}
}
