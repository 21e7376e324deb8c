package app.media.gallery;

import android.view.View;

public class PrimaryActionClickListener implements View.OnClickListener {

	public final PrimaryAction owner;

	public PrimaryActionClickListener(PrimaryAction owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		// Starts playback of owner.target in owner.host, the same call the secondary action makes.
		MediaDataImageView.playMediaOf(owner.host, owner.target);
	}
}
