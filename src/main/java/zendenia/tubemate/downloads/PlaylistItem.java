package zendenia.tubemate.downloads;

import zendenia.tubemate.format.VideoResolver;

/**
 * Wraps either a local DownloadItem (video set, TYPE_LOCAL) or a remote VideoInfo (source set,
 * TYPE_REMOTE). The getters branch on type.
 */
public final class PlaylistItem {
	public static int TYPE_LOCAL = 0;
	public static int TYPE_REMOTE = 1;

	public int type;
	public DownloadItem video;
	public String videoId;
	public VideoInfo source;
	public int index;
	public int siteId;
	public String siteTitle;
	public String siteThumbUrl;
	public String thumbUrl;
	public int order;

	public PlaylistItem(DownloadItem item) {
		this.video = item;
		this.type = TYPE_LOCAL;
		this.thumbUrl = item.getFullPath();
	}

	public PlaylistItem(VideoInfo item, int index) {
		this.source = item;
		this.siteId = item.siteId;
		this.videoId = item.videoId;
		this.siteTitle = item.title;
		this.index = index;
		this.type = TYPE_REMOTE;
		this.siteThumbUrl = VideoResolver.getPageUrl(item);

		// findFormat returns null for an unknown index, which leaves thumbUrl null.
		if (item.findFormat(index) != null)
			this.thumbUrl = item.findFormat(index).title;
	}

	public final String getTitle() {
		return this.type == TYPE_LOCAL ? video.folder : this.siteThumbUrl;
	}

	public final String getSubtitle() {
		return this.type == TYPE_LOCAL ? video.fileName : this.siteTitle;
	}

	public final String getThumbnailUrl() {
		return this.type == TYPE_LOCAL ? VideoResolver.getPageUrl(video) : this.siteThumbUrl;
	}

	/**
	 * Two items are equal only if they wrap the very same DownloadItem or VideoInfo instance, not
	 * equal content.
	 */
	@Override
	public final boolean equals(Object object) {
		if (object instanceof PlaylistItem == false)
			return false;

		return this.video != null && ((PlaylistItem) object).video == this.video
				|| this.source != null
				&& ((PlaylistItem) object).source == this.source;
	}
}
