/*
 * Accepts only file names ending in .inf, case-sensitively, so X.INF is rejected; the directory
 * and the owner field play no part.
 */
package zendenia.tubemate.slide;

import java.io.File;
import java.io.FilenameFilter;

final class InfFilenameFilter implements FilenameFilter {
  final CleanupThread owner;

  InfFilenameFilter(CleanupThread owner) {
    this.owner = owner;
  }

  @Override
  public final boolean accept(File dir, String name) {
    return name.endsWith(".inf");
  }
}
