package e.a.a.a.a.clubhandlers;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.skt.prod.cloud.model.ClubJoinedClubData;

import e.a.a.a.a.h.clubimage.JoinedClubImageTask;

/**
 * 클럽 수정 커버 관련 이미지 로더
 */
public class ClubEditCoverImageTask extends JoinedClubImageTask {

	public final ClubEditLoadTask owner;
	
	public ClubEditCoverImageTask(ClubEditLoadTask owner, ImageView imageView, ClubJoinedClubData joinedClub){
		super(imageView, joinedClub);
		this.owner = owner;
	}
	
	@Override
	public void onPostExecute(Bitmap result) {
		// The cover view becomes visible after every load attempt, even one that returned null.
		super.onPostExecute(result);
		// 커버 이미지 로드 후 커버 뷰를 보여줌.
		this.owner.activity.coverView.setVisibility(View.VISIBLE);
	}
}
