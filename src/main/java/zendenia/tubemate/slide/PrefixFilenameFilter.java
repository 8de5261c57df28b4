/*
 * Accepts file names that start with the given prefix, which DownloadCleanupThread uses to find
 * temp files; an empty prefix accepts every name.
 */
package zendenia.tubemate.slide;

import java.io.File;
import java.io.FilenameFilter;

final class PrefixFilenameFilter implements FilenameFilter {
	final DownloadCleanupThread owner;
	private final String prefix;

	PrefixFilenameFilter(DownloadCleanupThread owner, String prefix) {
		this.owner = owner;
		this.prefix = prefix;
	}

	@Override
	public final boolean accept(File dir, String name) {
		return name.startsWith(prefix);
	}
}
