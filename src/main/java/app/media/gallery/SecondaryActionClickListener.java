package app.media.gallery;

import android.view.View;

import com.skt.prod.cloud.model.MediaData;

public class SecondaryActionClickListener implements View.OnClickListener {

	public final MediaDataImageView host;
	public final MediaData target;

	public SecondaryActionClickListener(MediaDataImageView host, MediaData target) {
		this.host = host;
		this.target = target;
	}

	@Override
	public void onClick(View view) {
		// Starts playback of target in host, the same call the primary action makes.
		host.playMedia(target);
	}
}
