/*
 * Accepts only directories whose names do not start with a dot, dropping dot-prefixed folders from
 * a listing.
 */
package zendenia.tubemate.slide;

import java.io.File;
import java.io.FileFilter;

final class VisibleDirectoryFilter implements FileFilter {
	final DownloadService service;

	VisibleDirectoryFilter(DownloadService service) {
		this.service = service;
	}

	@Override
	public final boolean accept(File pathname) {
		// Non-short-circuit & still evaluates the name test for plain files; a directory named
		// ".cache" is rejected.
		return (pathname.isDirectory()) & (!pathname.getName().startsWith("."));
	}
}
