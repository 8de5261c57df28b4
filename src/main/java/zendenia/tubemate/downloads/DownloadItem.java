/*
 * Holds one row of the download list: its file location, source site and video id, byte counts,
 * state and display flags. setFilePath splits a path into folder and file name, and the accessors
 * rebuild names and thumbnail locations from those two parts. Items compare by the shared static
 * sortMode, so changing that field changes the order every later sort produces. Kind -1 is an
 * unset row, which the list adapter also uses as its search-keyword row, and kind -2 is the ad
 * row.
 */
package zendenia.tubemate.downloads;

import android.os.Environment;
import android.webkit.JavascriptInterface;

import zendenia.tubemate.AppSettings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 다운로드 항목을 표현하는 모델 클래스
 */
public final class DownloadItem implements Comparable {

	public String thumbnailUrl;
	public String fileName; // 파일명
	public String folder; // 저장 폴더 경로
	public int type; // 비디오 사이트 ID
	public String url; // videoId
	public int quality;
	public long downloadedBytes; // 다운로드된 크기
	public long totalBytes; // 전체 크기

	public String statusText; // 다운로드 목록에서 보여지는 상태 메시지
	public String dateText;
	public int state; // 다운로드 상태
	public int kind; // 항목 종류, -1: 지정 안됨, -2: 광고 항목
	public boolean hasCaptions = false; // 자막 표시 여부
	public boolean playing = false; // 재생중 여부, 썸네일 표시 방식을 지정한다.
	public long[][] segmentProgress; // 분할 다운로드 진행상황
	public zendenia.media.FileInfo fileInfo;

	public boolean highlighted = false; // 강조 표시
	public boolean visible = true;

	/**
	 * Thumbnails are cached as name.jpg in this hidden folder under external storage. The value is
	 * fixed when the class loads.
	 */
	public static String thumbnailDir = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/.tubemate/img";

	/** 기본 생성자, 종류 지정 안됨 */
	public DownloadItem() {
		kind = -1;
	}

	/** 전체 경로로 생성 */
	public DownloadItem(String fullPath) {
		setFilePath(fullPath);
	}

	private DownloadItem(String fullPath, int type, String videoId, int quality,
			String thumbnailUrl, String dateText) {
		setFilePath(fullPath);
		this.kind = 0;
		this.totalBytes = 0;
		this.type = type;
		this.url = videoId;
		this.quality = quality;
		// Site 1 keeps no stored URL, so getThumbnailUrl always builds one through the site
		// catalog for it.
		if (type == 1)
			this.thumbnailUrl = null;
		else
			this.thumbnailUrl = thumbnailUrl;
		this.dateText = dateText;
	}

	private DownloadItem(String fullPath, int type, String videoId, int quality,
			String thumbnailUrl) {
		// Stamps the current time in the yyyy-MM-dd HH:mm form. Date sorting compares this as
		// text, and this form makes text order match time order.
		this(fullPath, type, videoId, quality, thumbnailUrl, //
				new SimpleDateFormat("yyyy-MM-dd HH:mm",
						AppSettings.localeDefault).format(System
						.currentTimeMillis()));
	}

	public DownloadItem(VideoInfo video, String fullPath, int quality) {
		this(fullPath, video.siteId, video.videoId, quality,
				video.getThumbnailUrl());
	}

	public static void init() {
	}

	public final String getBaseName() {
		// A name without a dot is its own base name: "clip" stays "clip", while "a.b.mp4" gives
		// "a.b".
		int offset = fileName.lastIndexOf('.');
		if (offset == -1)
			offset = fileName.length();
		return fileName.substring(0, offset);
	}

	public final String getExtension() {
		// With no dot, lastIndexOf gives -1, so the whole name comes back as the extension.
		return fileName.substring(fileName.lastIndexOf('.') + 1);
	}

	public final void setFilePath(String fullPath) {
		// Splits at the last separator, e.g. "/sdcard/Video/a.mp4" gives folder "/sdcard/Video"
		// and name "a.mp4". The path must contain a separator, because an offset of -1 makes
		// substring(0, -1) throw.
		int offset = fullPath.lastIndexOf(File.separatorChar);
		folder = fullPath.substring(0, offset);
		fileName = fullPath.substring(offset + 1);
	}

	public final String getFullPath() {
		return String.format("%s/%s", folder, fileName);
	}

	public final String getDisplayFileName() {
		return fileName.endsWith(".mp4") ? getBaseName() : fileName;
	}

	public final String getThumbnailPath() {
		// Local items, items without an id and items whose id is an http URL are keyed by base
		// name. Any other item is keyed by its id, e.g. url "abc" gives thumbnailDir/abc.jpg.
		String baseName = url == null || "local".equals(url)
				|| url.startsWith("http") ? getBaseName() : url;
		return String.format("%s/%s.jpg", thumbnailDir, baseName);
	}

	public final String getThumbnailUrl() {
		// Without a stored URL, the site catalog builds one from the site id and the video id.
		return thumbnailUrl != null ? thumbnailUrl : SiteCatalog.getSiteUrl(type,
				4, url);
	}

	/** 확장자가 오디오 형식인지 확인한다. */
	public static boolean isAudioExtension(String extension) {
		return "mp3".equals(extension) || "m4a".equals(extension) || "aac".equals(extension);
	}

	public final void setDateText(long millis) {
		dateText = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				AppSettings.localeDefault).format(new Date(millis));
	}

	@JavascriptInterface
	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public final boolean equals(Object o) {
		// Equality uses only folder and file name, so two objects for the same file are equal. The
		// adapter's indexOf lookups rely on this.
		if (o instanceof DownloadItem
				&& fileName.equals(((DownloadItem) o).fileName)
				&& folder.equals(((DownloadItem) o).folder)) {
			return true;
		}
		return false;
	}

	/**
	 * Shared by all items; compareWith reads it. Values 0 to 6 pick an order, and any other value
	 * makes every pair compare equal.
	 */
	public static int sortMode = 0;

	/**
	 * Sets both byte counts to the file length, so the row reads as complete. Site 0 and a null
	 * url make getThumbnailPath use the base name.
	 */
	public final void loadFromFile(int kind, File file) {
		this.kind = kind;
		setFilePath(file.getAbsolutePath());
		downloadedBytes = file.length();
		totalBytes = file.length();
		type = 0;
		url = null;
		dateText = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				AppSettings.localeDefault).format(System.currentTimeMillis());
	}

	@Override
	public final int compareTo(Object another) {
		return compareWith((DownloadItem) another);
	}

	/** sortMode에 따라 두 항목을 비교한다. */
	public final int compareWith(DownloadItem another) {
		final DownloadItem f1 = this;
		final DownloadItem f2 = another;
		int result = 0;
		// Date modes compare dateText as text. A null dateText throws, the catch swallows it, and
		// the pair counts as equal (0).
		switch (sortMode) {
		case 0: // 이름 오름차순
			result = f1.fileName.compareTo(f2.fileName);
			break;
		case 1: // 이름 내림차순
			result = -f1.fileName.compareTo(f2.fileName);
			break;
		case 2: // 날짜 오름차순
			try {
				result = f1.dateText.compareTo(f2.dateText);
			} catch (Exception e) {
			}
			break;
		case 3: // 날짜 내림차순
			try {
				result = -f1.dateText.compareTo(f2.dateText);
			} catch (Exception e) {
			}
			break;
		case 4: // 크기 오름차순
			// Boxed Long.compareTo is used here instead of subtracting, so large sizes cannot
			// overflow into the wrong sign.
			Long l1 = f1.totalBytes;
			Long l2 = f2.totalBytes;
			result = l1.compareTo(l2);
			break;
		case 5: // 크기 내림차순
			l1 = f1.totalBytes;
			l2 = f2.totalBytes;
			result = -l1.compareTo(l2);
			break;
		case 6: // 상태 내림차순, 같으면 날짜 내림차순
			try {
				Integer i1 = f1.state;
				Integer i2 = f2.state;
				result = -i1.compareTo(i2);
				// Ties on state fall back to newest-first date. If the date comparison throws,
				// result is still 0 because the assignment never happens.
				if (result == 0) {
					result = -f1.dateText.compareTo(f2.dateText);
				}
			} catch (Exception e) {
			}
			break;
		}
		return result;
	}

}
