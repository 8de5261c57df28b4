/*
 * Accepts non-null files whose names end in ".tmp"; CleanupThread uses it for the temp folders.
 */
package zendenia.tubemate.slide;

import java.io.File;
import java.io.FileFilter;

final class TmpFileFilter implements FileFilter {
  final CleanupThread owner;

  TmpFileFilter(CleanupThread owner) {
    this.owner = owner;
  }

  @Override
  public final boolean accept(File file) {
    return file != null && file.getName().endsWith(".tmp");
  }
}
