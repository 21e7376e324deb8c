package app.media.gallery;

import android.view.View;

public class SecondaryActionClickListener implements View.OnClickListener {

	public final SecondaryAction owner;

	public SecondaryActionClickListener(SecondaryAction owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		// Starts playback of owner.target in owner.host, the same call the primary action makes.
		MediaDataImageView.playMediaOf(owner.host, owner.target);
	}
}
