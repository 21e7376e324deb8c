/*
 * Sends usage and result reports to a JSON web API by HTTP POST. Each report type is a BaseRslt
 * subclass that writes its own command-specific body in putRequestBody. requestRslt gathers those
 * fields plus the common ones, posts them to the base URL joined with the command name set during
 * that step, and copies the response's command, error code, result code and message back into the
 * same object. The base URL is a mutable static shared by every request, so the two-argument
 * requestRslt redirects all later calls. Requests run synchronously on the calling thread, with
 * 10-second connect and read timeouts.
 */
package com.cysanix.clink.communication;

import android.text.TextUtils;

import com.cysanix.clink.libraries.utils.Base64;
import com.cysanix.clink.libraries.utils.FileUtil;
import com.cysanix.clink.libraries.utils.MLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebApi {
	public static String API_BASE_URL = "https://api.example/interfaceIF/arApp/";

	public static String RESULT_OK = "1000";
	public static String RESULT_NOK = "0001";
	
	public static String ERROR_NORMAL = "0000";
	public static String ERROR_INVALID_ID = "0001";
	public static String ERROR_INVALID_USER = "0003";
	public static String ERROR_INVALID_REQ = "0021";
	public static String ERROR_INVALID_PARM = "0026";
	public static String ERROR_INVALID_CONTENTS = "0030";
	public static String ERROR_INTERNAL_SERVER = "0041";
	public static String ERROR_INTERNAL_SSL = "0042";
	public static String ERROR_ALREADY_CONFIRMED = "0048";
	public static String ERROR_INVALID_RECOMMEND = "0046";
	public static String ERROR_ALREADY_RECOMMEND = "0052";
	
	public static String CONFIRM_TYPE_BACKUP = "1";
	public static String CONFIRM_TYPE_BACKUP_TSERVICE = "2";
	public static String CONFIRM_TYPE_ALL = "3";
	
	public static String APP_RESTORE = "0";
	public static String APP_RCMD = "1";
	
	public static String APP_POP = "2";
	public static String APP_STORE_ONE = "O";
	public static String APP_STORE_GOOGLE = "P";

	/**
	 * @param time
	 *            milli second
	 */
	public static String changeLongToApiTimeformat(long time) {
		Date formattedDate = new Date(time);

		// Formats in the device's default time zone as a 14-digit string ordered year, month, day,
		// 24-hour hour, minute, second. A new formatter is built on each call because
		// SimpleDateFormat instances are not thread-safe.
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdfNow.format(formattedDate);
	}
	
	/**
	 * Copies each argument into rslt only when it is non-null, non-empty and not the literal text
	 * "null" in any letter case. For example, "NULL" or "" leaves the field's earlier value
	 * untouched.
	 */
	public static void fillStoreInfoWithValidation(BaseRslt rslt, String reqUserId, String reqStoreCode, String reqStaffMdn, String reqStaffOcb) {
		if(reqUserId != null && reqUserId.length() > 0 && !reqUserId.equalsIgnoreCase("null")) {
			rslt.reqUserId = reqUserId;
		}
		
		if(reqStoreCode != null && reqStoreCode.length() > 0 && !reqStoreCode.equalsIgnoreCase("null")) {
			rslt.reqStoreCode = reqStoreCode;
		}

		if(reqStaffMdn != null && reqStaffMdn.length() > 0 && !reqStaffMdn.equalsIgnoreCase("null")) {
			rslt.reqStaffMdn = reqStaffMdn;
		}
		
		if(reqStaffMdn != null && reqStaffMdn.length() > 0 && !reqStaffMdn.equalsIgnoreCase("null")) {
			rslt.reqStaffMdn = reqStaffMdn;
		}

		if(reqStaffOcb != null && reqStaffOcb.length() > 0 && !reqStaffOcb.equalsIgnoreCase("null")) {
			rslt.reqStaffOcb = reqStaffOcb;
		}
	}
	
	// A non-empty base_url replaces the base URL for this and all later requests
	public static void requestRslt(BaseRslt rslt, String base_url) {
		if(base_url != null && base_url.length() > 0) {
			API_BASE_URL = base_url;
		}
		
		requestRslt(rslt);
	}

	public static void requestRslt(BaseRslt rslt) {
		// putCommonFields calls getBytes on this value, so a null or empty number is replaced with
		// "-" first to keep serialization from failing.
		if (TextUtils.isEmpty(rslt.reqCustomerMdn)) {
			rslt.reqCustomerMdn = "-";
		}

		BufferedReader br = null;
		OutputStream os = null;
		HttpURLConnection conn = null;
		try {
			JSONObject jsonObject = new JSONObject();
			// Runs the subclass's putRequestBody, which assigns reqCmd. The URL on the next step
			// is built from reqCmd, so it must come after this call.
			rslt.putCommonFields(jsonObject);

			URL u = new URL(API_BASE_URL + rslt.reqCmd);
			conn = (HttpURLConnection) u.openConnection();

			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");

			String body = jsonObject.toString();
			if (MLog.isDebugEnabled()) {
				MLog.d("WebApi", "WebApi request : " + body);
			}
			os = conn.getOutputStream();
			// Encodes the body with the platform default charset.
			os.write(body.getBytes());
			os.flush();
			os.close();

			// Response lines are joined without separators. A status code of 400 or above makes
			// getInputStream throw, which lands in the catch below.
			br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line = null;

			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

			String responseText = sb.toString();

			if (MLog.isDebugEnabled()) {
				MLog.d("WebApi", "WebApi response : " + responseText);
			}

			jsonObject = new JSONObject(responseText);
			// optString returns an empty string for an absent key, so missing response fields
			// become "" rather than null.
			rslt.resCmd = jsonObject.optString("CMD");
			rslt.resErrorCode = jsonObject.optString("ERROR_CODE");
			rslt.resResultCode = jsonObject.optString("RESULT_CODE");
			rslt.resErrorMsg = jsonObject.optString("ERROR_MSG");
		} catch (Exception e) {
			// Any failure, such as a bad URL, a network error, a timeout, malformed JSON or a
			// list-length mismatch in a subclass body, is only logged. The response fields then
			// keep their earlier values, which are null on a fresh object.
			MLog.e(e);
		} finally {
			FileUtil.closeQuietly(br);
			FileUtil.closeQuietly(os);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Holds one request's inputs and, after requestRslt returns, the parsed response, all written
	 * in place on the same instance with no synchronization.
	 */
	public static abstract class BaseRslt {
		// NOTE Request
		public String reqCmd;
		public String reqUserId;
		public String reqCustomerMdn;
		public String reqStaffMdn;
		public String reqStaffOcb;
		public String reqStoreCode;

		// NOTE Response
		public String resCmd;
		public String resErrorCode;
		public String resResultCode;
		public String resErrorMsg;

		public void putCommonFields(JSONObject jsonObject) throws JSONException {
			// The subclass body is written first, so a common key below with the same name would
			// overwrite the subclass's value.
			putRequestBody(jsonObject);

			// putOpt skips null values, so these three keys are left out when unset.
			jsonObject.putOpt("USER_ID", reqUserId);
			jsonObject.putOpt("STAFF_MDN", reqStaffMdn);
			jsonObject.putOpt("STAFF_OCB", reqStaffOcb);
			// reqCustomerMdn must be non-null here. requestRslt guarantees this by substituting
			// "-".
			jsonObject.put("CUSTOMER_MDN", Base64.encode(reqCustomerMdn.getBytes()));
			jsonObject.put("STORE_CODE", reqStoreCode);
		}

		/**
		 * Implementations must assign reqCmd, because requestRslt builds the URL from it, and must
		 * put CMD along with their own keys.
		 */
		public abstract void putRequestBody(JSONObject jsonObject) throws JSONException;
	}

	/**
	 * Reports a confirmation type and time under the ARAPP_AGREEMENT_RSLT_REQ command.
	 */
	public static class AgreementRslt extends BaseRslt {
		// NOTE Request
		public String reqConfirmType;
		public String reqConfirmTime;

		@Override
		public void putRequestBody(JSONObject jsonObject) throws JSONException {
			reqCmd = "ARAPP_AGREEMENT_RSLT_REQ";

			jsonObject.put("CMD", reqCmd);
			jsonObject.put("CONFIRM_TYPE", reqConfirmType);
			jsonObject.put("CONFIRM_TIME", reqConfirmTime);
		}
	}

	/**
	 * Reports a single shortcut result. RCMD_CONTENTS_LIST here always holds exactly one entry
	 * built from the scalar fields, and reqResultCode is sent both at the top level and as that
	 * entry's RESULT.
	 */
	public static class ShortcutInstallRslt extends BaseRslt {
		// NOTE Request
		public String reqResultCode;
		public String reqModelName;
		public String reqSerial;
		
		public String title;
        public String cid;
        public String type;
        public String time;
        public String comCode;
        public String com2Code;
        public String cpCode;
        public String adId;

		@Override
		public void putRequestBody(JSONObject jsonObject) throws JSONException {
			reqCmd = "TCLOUD_RCMD_SHORTCUT_RSLT_REQ";

			jsonObject.put("CMD", reqCmd);

			putAppActionCommonBody(jsonObject);
			
			JSONArray jsonArrayCreateList = new JSONArray();
			JSONObject jsonObjectShortCutInfo = new JSONObject();
			jsonObjectShortCutInfo.put("NAME", title);
			jsonObjectShortCutInfo.put("CID", cid);
			jsonObjectShortCutInfo.put("TYPE", type);
			jsonObjectShortCutInfo.put("PROCESS_TIME", time);
			jsonObjectShortCutInfo.put("RESULT", reqResultCode);
			jsonObjectShortCutInfo.put("CP_CODE", cpCode);
			jsonObjectShortCutInfo.put("COM_CODE", comCode);
			jsonObjectShortCutInfo.put("COM2_CODE", com2Code);
			jsonObjectShortCutInfo.put("G_AD_ID", adId);
			jsonArrayCreateList.put(jsonObjectShortCutInfo);
			jsonObject.put("RCMD_CONTENTS_LIST", jsonArrayCreateList);
		}

		public void putAppActionCommonBody(JSONObject jsonObject) throws JSONException {
			jsonObject.put("RESULT_CODE", reqResultCode);
			jsonObject.put("MODEL_NAME", reqModelName);
			jsonObject.put("SERIAL", reqSerial);
		}
	}

	/**
	 * The lists are parallel: index i in each list describes the same app. Subclasses loop over
	 * reqAppListName's size, so every list a subclass reads needs at least that many entries. A
	 * shorter list makes get throw IndexOutOfBoundsException, which requestRslt catches and logs
	 * before anything is sent.
	 */
	public static abstract class AppActionRslt extends BaseRslt {
		// NOTE Request
		public String reqResultCode;
		public String reqModelName;
		public String reqSerial;

		public String reqActionTime;

		// App list
		public List<String> reqAppListName = new ArrayList<String>();
		public List<String> reqAppListPid = new ArrayList<String>();
		public List<String> reqAppListPkgName = new ArrayList<String>();
		public List<String> reqAppListActionResult = new ArrayList<String>();
		
		public List<String> reqAppStore = new ArrayList<String>();
		
		public List<String> reqAppListCpCode = new ArrayList<String>();
		public List<String> reqAppListComCode = new ArrayList<String>();
		public List<String> reqAppListCom2Code = new ArrayList<String>();
		public List<String> adId = new ArrayList<String>();

		public void putAppActionCommonBody(JSONObject jsonObject) throws JSONException {
			jsonObject.put("RESULT_CODE", reqResultCode);
			jsonObject.put("MODEL_NAME", reqModelName);
			jsonObject.put("SERIAL", reqSerial);
		}
	}

	public static class AppInstalledRslt extends AppActionRslt {
		// NOTE Request
		public String reqAppType;

		@Override
		public void putRequestBody(JSONObject jsonObject) throws JSONException {
			reqCmd = "ARAPP_INSTALL_RSLT_REQ";

			jsonObject.put("CMD", reqCmd);

			putAppActionCommonBody(jsonObject);

			jsonObject.put("APP_TYPE", reqAppType);
			jsonObject.put("INSTALL_TIME", reqActionTime);
			JSONArray jsonArrayCreateList = new JSONArray();
			// Reads five of the parallel lists, including reqAppStore. For example, with two names
			// but only one store entry, the loop throws at i = 1.
			for (int i = 0; i < reqAppListName.size(); i++) {
				JSONObject jsonObjectShortCutInfo = new JSONObject();
				jsonObjectShortCutInfo.put("NAME", reqAppListName.get(i));
				jsonObjectShortCutInfo.put("PID", reqAppListPid.get(i));
				jsonObjectShortCutInfo.put("PKG_NAME", reqAppListPkgName.get(i));
				jsonObjectShortCutInfo.put("INSTALL_RESULT", reqAppListActionResult.get(i));
				jsonObjectShortCutInfo.put("STORE_TYPE", reqAppStore.get(i));
				jsonArrayCreateList.put(jsonObjectShortCutInfo);
			}
			jsonObject.put("APP_LIST", jsonArrayCreateList);
		}

	}

	public static class AppInvokedRslt extends AppActionRslt {
		public String type;

		@Override
		public void putRequestBody(JSONObject jsonObject) throws JSONException {
			reqCmd = "TCLOUD_LINK_INVOKE_RSLT_REQ";

			jsonObject.put("CMD", reqCmd);

			putAppActionCommonBody(jsonObject);

			jsonObject.put("INVOKE_TIME", reqActionTime);
			jsonObject.put("TYPE", type);
			JSONArray jsonArrayCreateList = new JSONArray();
			// Reads eight parallel lists, adding the CP, COM and COM2 codes and adId to the name,
			// PID, package and result lists. Each must be at least as long as reqAppListName.
			for (int i = 0; i < reqAppListName.size(); i++) {
				JSONObject jsonObjectShortCutInfo = new JSONObject();
				jsonObjectShortCutInfo.put("NAME", reqAppListName.get(i));
				jsonObjectShortCutInfo.put("PID", reqAppListPid.get(i));
				jsonObjectShortCutInfo.put("PKG_NAME", reqAppListPkgName.get(i));
				jsonObjectShortCutInfo.put("INVOKE_RESULT", reqAppListActionResult.get(i));
				jsonObjectShortCutInfo.put("CP_CODE", reqAppListCpCode.get(i));
				jsonObjectShortCutInfo.put("COM_CODE", reqAppListComCode.get(i));
				jsonObjectShortCutInfo.put("COM2_CODE", reqAppListCom2Code.get(i));
				jsonObjectShortCutInfo.put("G_AD_ID", adId.get(i));
				jsonArrayCreateList.put(jsonObjectShortCutInfo);
			}
			jsonObject.put("APP_LIST", jsonArrayCreateList);
		}
	}

	public static class BannerRslt extends BaseRslt {
		// NOTE Request
		public String reqModelName;
		public String reqSerial;
		public List<String> reqBannerListName = new ArrayList<String>();
		public List<String> reqBannerListId = new ArrayList<String>();
		public List<String> reqBannerListCnt = new ArrayList<String>();

		@Override
		public void putRequestBody(JSONObject jsonObject) throws JSONException {
			reqCmd = "ARAPP_BANNER_RSLT_REQ";
			jsonObject.put("CMD", reqCmd);
			jsonObject.put("MODEL_NAME", reqModelName);
			jsonObject.put("SERIAL", reqSerial);

			JSONArray jsonArrayCreateList = new JSONArray();
			// The three banner lists are parallel and indexed by reqBannerListName's size. Shorter
			// ID or count lists fail the request in the same way as the app lists.
			for (int i = 0; i < reqBannerListName.size(); i++) {
				JSONObject jsonObjectShortCutInfo = new JSONObject();
				jsonObjectShortCutInfo.put("NAME", reqBannerListName.get(i));
				jsonObjectShortCutInfo.put("BANNER_ID", reqBannerListId.get(i));
				jsonObjectShortCutInfo.put("CNT", reqBannerListCnt.get(i));

				jsonArrayCreateList.put(jsonObjectShortCutInfo);
			}
			jsonObject.put("BANNER_LIST", jsonArrayCreateList);

		}
	}

	/**
	 * Page-view counts are sent as strings, and putOpt leaves out any count that is still null.
	 */
	public static class MenuPvRslt extends BaseRslt {
		// NOTE Request
		public String reqAgreementCnt;
		public String reqRestoreAppCnt;
		public String reqRecommendAppCnt;
		public String reqPopAppCnt;
		public String reqMemoCnt;
		public String reqSettingCnt;

		@Override
		public void putRequestBody(JSONObject jsonObject) throws JSONException {
			reqCmd = "ARAPP_MENU_PV_RSLT_REQ";

			jsonObject.put("CMD", reqCmd);
			jsonObject.putOpt("AGREEMENT_CNT", reqAgreementCnt);
			jsonObject.putOpt("RESTORE_APP_CNT", reqRestoreAppCnt);
			jsonObject.putOpt("RCMD_APP_CNT", reqRecommendAppCnt);
			jsonObject.putOpt("POP_APP_CNT", reqPopAppCnt);
			jsonObject.putOpt("MEMO_CNT", reqMemoCnt);
			jsonObject.putOpt("SETTING_CNT", reqSettingCnt);
		}
	}
}
