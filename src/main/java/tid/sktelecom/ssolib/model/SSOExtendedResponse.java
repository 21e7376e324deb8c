/*
 * Holds an SSO server response: error code and description, a validate flag, one SSOTokenSet, and
 * a loosely typed channel_data map from which the token set list is read. channel_data is created
 * empty on first access through getChannelData. getSsoTokenSetList reads through that getter, so
 * calling it also leaves a non-null map behind. toString renders the scalar fields and the single
 * token set, and prints the channel_data block only once that map exists.
 */
package tid.sktelecom.ssolib.model;

import java.util.ArrayList;
import java.util.HashMap;

public class SSOExtendedResponse extends SSOBaseModel {
    public String error;
    public String error_description;
    public String validate_yn;

    public SSOTokenSet sso_token_set;

    public ArrayList<SSOTokenSet> sso_token_set_list;

    /**
     * Free-form map; besides its other entries, the value under key "sso_token_set_list" is where
     * getSsoTokenSetList looks for the token list.
     */
    public HashMap<String, Object> channel_data;

    /**
     * Creates and keeps an empty map when none is set, so callers can put into the result
     * directly; as a side effect toString afterwards prints an empty channel_data block.
     */
    public HashMap<String, Object> getChannelData() {
        if(channel_data == null) {
            channel_data = new HashMap<String, Object>() ;
        }
        return channel_data;
    }

    public String getErrorCode() {
        return error;
    }

    public String getErrorDescription() {
        return error_description;
    }

    public SSOTokenSet getSsoTokenSet() {
        return sso_token_set;
    }

    @SuppressWarnings("unchecked")
    public ArrayList<SSOTokenSet> getSsoTokenSetList() {
        // The field is reassigned from channel_data on every call, so a list stored through
        // setSsoTokenSetList is replaced by whatever the map holds under "sso_token_set_list", or
        // by an empty list. The cast is unchecked: a value of another type fails here with
        // ClassCastException, while wrong element types only fail when elements are read.
        sso_token_set_list = (ArrayList<SSOTokenSet>) getChannelData().get("sso_token_set_list");
        // A missing key yields a fresh empty list, never null; it is kept in the field but not put
        // into channel_data, so the next call builds another new list.
        if(sso_token_set_list == null) {
            sso_token_set_list  = new ArrayList<SSOTokenSet>();
        }
        return sso_token_set_list;
    }

    public String getValidateYn(){
        return validate_yn;
    }

    public void setChannelData(HashMap<String, Object> channel_data) {
        this.channel_data = channel_data;
    }

    public void setErrorCode(String error) {
        this.error = error;
    }

    public void setErrorDescription(String error_description) {
        this.error_description = error_description;
    }

    public void setSsoTokenSet(SSOTokenSet sso_token_set) {
        this.sso_token_set = sso_token_set;
    }

    public void setSsoTokenSetList(ArrayList<SSOTokenSet> sso_token_set_list) {
        this.sso_token_set_list = sso_token_set_list;
    }

    public void setValidateYn(String validate_yn) {
        this.validate_yn = validate_yn;
    }

    @Override
    public String toString() {
        // sso_token_set goes through StringBuffer.append(Object), so a null set prints as "null"
        // and a non-null one embeds its own multi-line toString; sso_token_set_list is not printed
        // at all.
        StringBuffer sb = new StringBuffer();
        sb.append("\n")
          .append("error:")
              .append(error)
          .append("\n")
          .append("error_description:")
              .append(error_description)
          .append("\n")
          .append("sso_token_set:")
              .append(sso_token_set)
          .append("\n");
        // Reads the field directly rather than through getChannelData, so printing never creates
        // the map.
        if(channel_data != null) {
            sb.append("channel_data:\n")
              .append("======================\n")
              .append(channel_data)
              .append("\n")
              .append("======================\n");
        }
        sb.append("validate_yn:")
            .append(validate_yn)
            .append("\n");

        return sb.toString();
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing SSOExtendedResponse; every
     * value, including yes/no flags and dates, is kept as a plain string and setters store it as
     * given.
     */
    public class SSOTokenSet {
        public String sso_login_id;
        public String sso_session_id;
        public String sso_token;
        public String sso_real_yn;
        public String sso_create_date;
        public String sso_refresh_yn;
        public String local_auto_login_yn;

        public String create_date;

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

        public void setLocalAutoLoginYN(String  local_auto_login_yn) {
            this. local_auto_login_yn =  local_auto_login_yn;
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
            // Prints every field, sso_token included, between two separator lines; null fields
            // appear as "null".
            StringBuffer sb = new StringBuffer();
            sb.append("\n")
              .append("======================")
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
              .append("sso_real_yn:")
                  .append(sso_real_yn)
              .append("\n")
              .append("sso_create_date:")
                  .append(sso_create_date)
              .append("\n")
              .append("create_date:")
                  .append(create_date)
              .append("\n")
              .append("sso_refresh_yn:")
                  .append(sso_refresh_yn)
              .append("\n")
              .append("local_auto_login_yn:")
                  .append(local_auto_login_yn)
              .append("\n")
              .append("======================")
              .append("\n");

            return sb.toString();
        }
    }
}
