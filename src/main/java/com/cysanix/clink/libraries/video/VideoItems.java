package com.cysanix.clink.libraries.video;

import com.cysanix.clink.libraries.ComponentItems;

import java.util.ArrayList;
import java.util.List;

public class VideoItems extends ComponentItems {

	public List<VideoItem> videoItems = new ArrayList<VideoItem>();

	public List<VideoItem> getVideoItems() {
		return videoItems;
	}

	public void setVideoItems(List<VideoItem> videoItems) {
		this.videoItems = videoItems;
	}
}
