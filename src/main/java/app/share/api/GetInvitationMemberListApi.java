/*
 * Requests the invitation member list at the share API URL, leaving all behaviour to the base
 * class.
 */
package app.share.api;

import app.cloud.api.request.BaseInvitationMemberListApi;
import e.a.a.a.config.AppConfig;

public class GetInvitationMemberListApi extends BaseInvitationMemberListApi {

    public GetInvitationMemberListApi() {
        super(AppConfig.getShareApiUrl(), "share", "GetInvitationMemberList");
    }
}
