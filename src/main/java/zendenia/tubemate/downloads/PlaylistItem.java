/*
 * Wraps either a local DownloadItem or one format of a remote VideoInfo as a playlist entry. type
 * records which source is used, and each getter reads the matching fields. mediaUrl is the local
 * file path, or the title of the chosen format. Two items are equal when they wrap the same object
 * instance.
 */
package zendenia.tubemate.downloads;

import zendenia.tubemate.format.VideoResolver;

public final class PlaylistItem {
	/**
	 * These are mutable statics, and every constructor and getter compares type against their
	 * current values.
	 */
	public static int TYPE_LOCAL = 0;
	public static int TYPE_REMOTE = 1;

	public int type;
	public DownloadItem video;
	public String videoId;
	public VideoInfo source;
	public int index;
	public int siteId;
	public String siteTitle;
	public String pageUrl;
	public String mediaUrl;
	public int order;

	public PlaylistItem(DownloadItem item) {
		this.video = item;
		this.type = TYPE_LOCAL;
		this.mediaUrl = item.getFullPath();
	}

	public PlaylistItem(VideoInfo item, int index) {
		this.source = item;
		this.siteId = item.siteId;
		this.videoId = item.videoId;
		this.siteTitle = item.title;
		this.index = index;
		this.type = TYPE_REMOTE;
		// VideoResolver.getPageUrl is called once here; local items call it on each getPageUrl
		// call.
		this.pageUrl = VideoResolver.getPageUrl(item);

		// findFormat returns null for an unknown index, which leaves mediaUrl null.
		if (item.findFormat(index) != null)
			this.mediaUrl = item.findFormat(index).title;
	}

	public final String getDescription() {
		return this.type == TYPE_LOCAL ? video.folder : this.pageUrl;
	}

	public final String getTitle() {
		return this.type == TYPE_LOCAL ? video.fileName : this.siteTitle;
	}

	public final String getPageUrl() {
		return this.type == TYPE_LOCAL ? VideoResolver.getPageUrl(video) : this.pageUrl;
	}

	@Override
	public final boolean equals(Object object) {
		if (object instanceof PlaylistItem == false)
			return false;

		// Compares by reference, so two items wrapping equal but separate VideoInfo objects are
		// not equal.
		return this.video != null && ((PlaylistItem) object).video == this.video
				|| this.source != null
				&& ((PlaylistItem) object).source == this.source;
	}
}
