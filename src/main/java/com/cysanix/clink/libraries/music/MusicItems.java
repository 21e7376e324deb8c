package com.cysanix.clink.libraries.music;

import com.cysanix.clink.libraries.ComponentItems;

import java.util.ArrayList;
import java.util.List;

public class MusicItems extends ComponentItems {

	public List<MusicItem> musicItems = new ArrayList<MusicItem>();

	public List<MusicItem> getMusicItems() {
		return musicItems;
	}

	public void setMusicItems(List<MusicItem> musicItems) {
		this.musicItems = musicItems;
	}
}
