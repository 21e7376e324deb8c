/*
 * Configures the inherited invitation member list request with the club API URL, "club" and the
 * GetInvitationMemberList name.
 */
package app.club.api;

import e.a.a.a.config.AppConfig;

import app.cloud.api.request.BaseInvitationMemberListApi;

// 초대목록
public class InvitationMemberListApi extends BaseInvitationMemberListApi {
    public InvitationMemberListApi() {
        super(AppConfig.getClubApiUrl(), "club", "GetInvitationMemberList");
    }
}
