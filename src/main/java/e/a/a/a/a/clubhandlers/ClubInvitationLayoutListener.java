package e.a.a.a.a.clubhandlers;

import android.view.ViewTreeObserver;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.club.ClubCreateActivity;

import app.util.Utilities;
import shared.util.text.builder.FloatMath;
import app.common.CollectionUtil;

import java.util.List;

/**
 * 클럽초대 리스트를 생성하 후에, 레이아웃 시에 호출되는 콜백.
 */
public class ClubInvitationLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	public final List invitees;
	public final ClubCreateActivity owner;
	
	/**
	 * An empty list leaves collapsing disabled, whatever height the list has.
	 */
	public ClubInvitationLayoutListener(ClubCreateActivity owner, List inviteOrCreator){
		this.owner = owner;
		this.invitees = inviteOrCreator;
	}
	
	/**
	 * 초대된 사람이 목록에 꽉차서 스크롤이 가능할때만, 앱바 스크롤 처리를 한다.
	 */
	@Override
	public void onGlobalLayout() {
		// 한 번만 처리하도록 리스너를 삭제함.
		CollectionUtil.removeGlobalLayoutListener(this.owner.inviteList, this);
		// 초대된 사람이 목록에 차서 스크롤이 즉, 필요한 개수가 실제로 보여지는 개수보다 크면 true
		boolean inviteScrollable = false;
		// 유효한 데이타인 경우
		if(!CollectionUtil.isEmpty(this.invitees)){
			// 각 초대된 사람의 리스트항목의 높이
			int itemHeight = this.owner.getResources().getDimensionPixelSize(R.dimen.club_create_invitation_list_item_height);
			// Example: 10 invitees at 72 px need 720 px. With a 600 px list and a 200 px app bar
			// over a 56 px action bar, 720 > 600 - 144 = 456, so collapsing is enabled.
			final int appBarHeight = FloatMath.getDimenPx(R.dimen.club_app_bar_height);
			final int actionBarHeight = this.owner.getResources().getDimensionPixelSize(R.dimen.actionbar_height);
			int offset = appBarHeight -actionBarHeight;
			inviteScrollable = (CollectionUtil.size(invitees) * itemHeight) > (this.owner.inviteList.getHeight() - offset);
		}
		// 스크롤을 필요하면, 앱바 스크롤 enabled
		Utilities.setCollapsingEnabled(this.owner.appBar, this.owner.collapsingToolbar, inviteScrollable);
	}

}
