package tid.sktelecom.ssolib.callback;

import android.content.Context;

import app.sso.auth.SsoLog;
import j0.a.a.sso_storage.EncryptedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import tid.sktelecom.ssolib.SSOInterface;
import tid.sktelecom.ssolib.model.SSOToken;

/**
 * Merges API results into extraResult and builds the list of login IDs to show, filtered by
 * real-name status. Subclasses receive the merged map in onCompleted.
 */
public abstract class AddedResultCallback implements SSOInterface.ResultCallback {
    // 계정 기본 키값
    public final String SSO_LOGIN_ID_LIST = "sso_login_id_list";
    public final String SSO_LOGIN_ID = "sso_login_id";
    public final String SSO_REAL_YN  = "sso_real_yn";

    // 실명 노출 타입 여부
    public boolean isRealName;

    public RequestType requestType;

    public Context mContext;

    public HashMap<String, Object> extraResult = new HashMap<String, Object>();

    /**
     * 서버에서 내려받은 토큰 또는 로컬에 설치된 앱에서 가져온 토큰을 SSOToken model에 담는다.
     * @param token 간편 로그인 DB 또는 서버에 저장된 토큰
     * @return sso_login_id, sso_real_yn을 가지고 있는 HashMap
     */
    private HashMap<String,String> addSSOToken(SSOToken token) {
        // Returns null for a null token, and that null would then be added to the list as is.
        HashMap<String,String> result = null;

        if( token != null ) {
            result = new HashMap<String,String>();
            result.put(SSO_LOGIN_ID, token.getLoginID());
            result.put(SSO_REAL_YN, token.getRealYN());

            SsoLog.getTag();
            SsoLog.log( SsoLog.Level.DEBUG, "_SSOLib_", "sso_login_id:" + token.getLoginID() + ", real_name_yn:" + token.getRealYN() );
        }

        return result;
    }

    public List<Map<String,String>> resultTokenList;

    /**
     * 유효한 토큰 목록을 List 형태로 받아서 {@link #resultTokenList}에 담는다.
     * @param tokens 간편 로그인 DB 또는 서버에 저장된 토큰 목록
     * @param ynFilter 실명 또는 가명 여부를 구분
     */
    private void addAccount( List<SSOToken> tokens, String ynFilter ) {
        // Token order is kept. Each token that matches the filter adds a map with sso_login_id and
        // sso_real_yn.
        for( SSOToken st : tokens ) {
            if( ynFilter.equalsIgnoreCase(st.getRealYN()) ) resultTokenList.add( addSSOToken(st) );
        }
    }

    public abstract void onCompleted(HashMap<String,Object> results);

    public AddedResultCallback() {}

    /**
     * SSO API 성공한 결과값을 받아 유효성 체크한다.
     */
    @Override
    public void onResult(HashMap<String, String> result) {
        // Entries from result overwrite keys of the same name already in extraResult.
        if( extraResult == null ) {
            extraResult = new HashMap<String, Object>();
        }
        Iterator it = result.keySet().iterator();
        while( it.hasNext() ) {
            String key = (String) it.next();
            extraResult.put(key, result.get(key));
        }

        // Without mContext no list is built, and extraResult holds only the copied entries.
        if( mContext != null ) {
            resultTokenList = new ArrayList<Map<String, String>>();
            List<SSOToken> allTokens = null;
            String visible_type = (new EncryptedPreferences(mContext)).getEncrypted("PREF_VISIBLE_TYPE","");
            int real = 0; // 실명 계정
            int unreal = 0; // 가명 계정

            if( RequestType.SERVER_SSO_LOGIN_ID_LIST == requestType ) {
                // This entry must hold a List of SSOToken for the counting below to work.
                allTokens = (List<SSOToken>) extraResult.get(SSO_LOGIN_ID_LIST); // 서버 토큰
            }
            else {
                allTokens = SSOInterface.getDBHandler(mContext).getSsoTokens(); // DB 토큰
            }

            if( allTokens != null ) {
                // A realYN other than "Y", compared case-insensitively, counts as pseudonymous.
                // For example, tokens Y, y, N give real 2 and unreal 1, which is a mixed set.
                for(int i = 0 ; i < allTokens.size() ; i++) {
                    SSOToken st1 = allTokens.get(i);
                    if(  st1.getRealYN().equalsIgnoreCase("Y") ) real++;
                    else unreal++;
                }

                // Real accounts always come before pseudonymous ones in the list. When only one
                // kind exists, every token is listed whatever the mode.
                if( real == 0 || unreal == 0 ) { // 실계정 또는 가계정이 없나 검사
                    if( real > 0 ) addAccount(allTokens, "Y"); // 실계정 추출
                    if( unreal > 0 ) addAccount(allTokens, "N"); // 가계정 추출
                } else if( this.isRealName && visible_type.equalsIgnoreCase("S2") ) { // 실명 출력모드, 실명 가명 혼합 출력 모드
                    if( real > 0 ) addAccount(allTokens, "Y"); // 실계정 추출
                    if( unreal > 0 ) addAccount(allTokens, "N"); // 가계정 추출
                } else if( this.isRealName && visible_type.equalsIgnoreCase("S1") ) { // 실명 출력모드, 실명 모드 전용 출력 모드 : 가계정은 출력하지 않아야 한다.
                    if( real > 0 ) addAccount(allTokens, "Y"); // 실계정 추출
                } else if( !this.isRealName ) { // 일반 서비스 앱 이면서 실계정, 가계정이 동시에 있는경우
                    if( real > 0 ) addAccount(allTokens, "Y"); // 실계정 추출
                    if( unreal > 0 ) addAccount(allTokens, "N"); // 가계정 추출
                }

                // Replaces the incoming sso_login_id_list with the filtered maps. In real-name
                // mode with mixed accounts and a visible type other than S1 or S2, the list is
                // empty.
                extraResult.put(SSO_LOGIN_ID_LIST, resultTokenList);
            }
        }

        onCompleted(extraResult);
    }
    public enum RequestType { SSO_LOGIN_ID_LIST, SERVER_SSO_LOGIN_ID_LIST };
}
