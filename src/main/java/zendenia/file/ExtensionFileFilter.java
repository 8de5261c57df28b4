package zendenia.file;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts names ending in one of the given extensions (without the dot). The match is
 * case-sensitive, so "jpg" does not take ".JPG".
 */
public final class ExtensionFileFilter implements FileFilter {
	private final String[] extensions;

	public ExtensionFileFilter(String[] extensions) {
		this.extensions = extensions;
	}

	@Override
	public final boolean accept(File file) {
		String name = file.getName();
		for (String extension : extensions) {
			if (name.endsWith("." + extension)) {
				return true;
			}
		}
		return false;
	}
}
