/*
 * Loads a user media image into a view for the club settings screen and, once the bitmap comes
 * back valid, stores the given profile image key on the activity as its profile image URL.
 */
package e.a.a.a.a.clubhandlers;

import android.widget.ImageView;

import com.skt.prod.cloud.activities.club.ClubSettingActivity;

import app.animation.BitmapData;
import e.a.a.a.a.h.clubimage.UserMediaImageTask;

/**
 * 클럽 설정관련 이미지 로더.
 */
public class ClubSettingImageLoader extends UserMediaImageTask{

	public final String imageKey;
	public final ClubSettingActivity activity;
	
	public ClubSettingImageLoader(ClubSettingActivity activity, ImageView imageView, long clubId, long fileUid, String path, int thumbnailSize, String profileImageIdKey){
		super(imageView, clubId, fileUid, path, thumbnailSize, null);
		this.activity = activity;
		this.imageKey = profileImageIdKey;
	}
	
	@Override
	public void onPostExecute(BitmapData result) {
		super.onPostExecute(result);
		// 이미지가 정상 로드된 경우에만 프로필이미지 키 값 설정
		if(result!=null && result.isValid()){
			this.activity.profileImageUrl = this.imageKey;
		}
	}

}
