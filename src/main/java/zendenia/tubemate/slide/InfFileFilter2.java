package zendenia.tubemate.slide;

import java.io.File;
import java.io.FilenameFilter;

final class InfFileFilter2 implements FilenameFilter {
  final CleanupThread owner;

  InfFileFilter2(CleanupThread owner) {
    this.owner = owner;
  }

  @Override
  public final boolean accept(File dir, String name) {
    return name.endsWith(".inf");
  }
}
