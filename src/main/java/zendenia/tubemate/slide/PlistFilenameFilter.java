/*
 * Accepts only names ending in ".plist" and rejects null names, whatever the directory.
 */
package zendenia.tubemate.slide;

import java.io.File;
import java.io.FilenameFilter;

final class PlistFilenameFilter implements FilenameFilter {
	final DownloadService service;

	PlistFilenameFilter(DownloadService service) {
		this.service = service;
	}

	@Override
	public final boolean accept(File dir, String name) {
		return (name != null) && (name.endsWith(".plist"));
	}
}
