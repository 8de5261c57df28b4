/*
 * Holds what is known about one video on a site: ids, title, URLs, and a SparseArray of ImageItem
 * formats keyed by format id. The getOrPut methods create a format on first use and, on later
 * calls, overwrite only the fields given as non-null. After clear, the lookups treat the formats
 * map as empty. Equality uses site id and video id. getThumbnailUrl prefers the cached URL, and
 * for site 1 otherwise builds the YouTube default thumbnail.
 */
package zendenia.tubemate.downloads;

import android.util.SparseArray;

import java.util.ArrayList;

public final class VideoInfo {
	public int siteId;
	public String url;
	public String videoId;
	public ArrayList<VideoInfo> entries = null;
	public long size;
	public String title;
	public SparseArray formats;
	public String streamUrl;
	public String token;
	public String cachedThumbUrl;
	public boolean enabled;
	public boolean playable;

	@Override
	public final Object clone() {
		// The copy shares the entries list and the formats map with this object, so a format
		// changed through the clone also changes here.
		VideoInfo info = new VideoInfo(this.siteId, this.videoId);
		info.url = this.url;
		info.streamUrl = this.streamUrl;
		info.token = this.token;
		info.cachedThumbUrl = this.cachedThumbUrl;
		info.enabled = this.enabled;
		info.entries = this.entries;
		info.playable = this.playable;
		info.size = this.size;
		info.title = this.title;
		info.formats = this.formats;
		return info;
	}

	public VideoInfo() {
		reset();
	}

	public VideoInfo(int site, String videoId) {
		reset();
		this.siteId = site;
		this.videoId = videoId;
	}

	public VideoInfo(int site, String videoId, String title, String url) {
		reset();
		this.siteId = site;
		this.videoId = videoId;
		this.title = title;
		this.url = url;
	}

	/**
	 * reset clears only formats, streamUrl and videoId; siteId, title, url and token are kept.
	 */
	public void reset() {
		this.formats = new SparseArray();
		this.streamUrl = null;
		this.videoId = null;
	}

	public final ImageItem getOrPutFormat(int id, String url, String label, boolean isSearch) {
		ImageItem format;

		// After clear() the map is null, so this returns null and stores nothing.
		if (this.formats == null) {
			format = null;
		} else {
			format = (ImageItem) this.formats.get(id);

			if (format == null) {
				format = new ImageItem(id, url, label);
				this.formats.put(id, format);
			} else {
				// Only non-null arguments overwrite: an existing (22, "u1", "720p") updated with
				// "u2" and a null label becomes (22, "u2", "720p").
				if (url != null)
					format.title = url;
				if (label != null)
					format.desc = label;
			}

			// The prefix goes on the stored label, so a second isSearch call with a null label
			// turns "720p" into "* * 720p".
			if (isSearch && format.desc != null)
				format.desc = String.format("* %s", format.desc);
		}

		return format;
	}

	public final void clear() {
		this.title = null;
		this.videoId = null;
		this.cachedThumbUrl = null;

		if (this.formats != null)
			this.formats.clear();

		// With formats null, getOrPutFormat returns null and setFormatLabel throws until reset
		// creates a new map.
		this.formats = null;
		this.token = null;
	}

	@Override
	public final boolean equals(Object obj) {
		// Returns false whenever the other object's videoId is null, even if this one's is null
		// too.
		return obj != null && obj instanceof VideoInfo
				&& ((VideoInfo) obj).siteId == this.siteId
				&& ((VideoInfo) obj).videoId != null
				&& ((VideoInfo) obj).videoId.equals(this.videoId);
	}

	public final ImageItem getOrPutFormatById(String id, String url, boolean isSearch) {
		// The id must be numeric: "22" gives 22, and other text throws NumberFormatException.
		return getOrPutFormat(Integer.valueOf(id).intValue(), url,
				null, isSearch);
	}

	public final ImageItem getFormat(int id, String url, String name) {
		return getOrPutFormat(id, url, name, false);
	}

	public final boolean hasFormat(int id) {
		return this.formats != null
				&& this.formats.indexOfKey(id) >= 0;
	}

	public final ImageItem findFormat(int id) {
		return this.formats != null ? (ImageItem) this.formats
				.get(id) : null;
	}

	public final void setFormatLabel(String id, String label) {
		// Needs a non-null formats map; a missing format is created with a null url.
		int fmtId = Integer.valueOf(id);
		ImageItem format = (ImageItem) this.formats.get(fmtId);

		if (format != null)
			format.desc = label;
		else
			this.formats.put(fmtId, new ImageItem(fmtId, null, label));
	}

	public final int formatCount() {
		return this.formats != null ? this.formats.size() : 0;

	}

	/**
	 * For any site other than 1, the result is null unless cachedThumbUrl is set.
	 */
	public final String getThumbnailUrl() {
		String url;

		if (this.cachedThumbUrl != null) {
			url = this.cachedThumbUrl;
		} else {
			switch (this.siteId) {
			case 1:
				url = new StringBuffer("http://i4.ytimg.com/vi/")
						.append(this.videoId).append("/default.jpg").toString();
				break;

			default:
				url = this.cachedThumbUrl;
				break;
			}
		}

		return url;
	}
}
