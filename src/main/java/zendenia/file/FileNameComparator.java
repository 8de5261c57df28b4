package zendenia.file;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by their names with the given name comparator.
 */
public final class FileNameComparator implements Comparator<File> {
	private final Comparator<String> nameComparator;

	public FileNameComparator(Comparator<String> nameComparator) {
		this.nameComparator = nameComparator;
	}

	@Override
	public final int compare(File first, File second) {
		return nameComparator.compare(first.getName(), second.getName());
	}
}
